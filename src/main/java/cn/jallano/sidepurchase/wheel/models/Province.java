/*
 * Top level: a province whose child list holds its cities.
 */
package cn.jallano.sidepurchase.wheel.models;

import java.util.List;

/**
 * 省份及其下属城市
 */
public class Province {
	public String id;
	public String name;
	public List<City> child;
}
