/*
 * Middle level: a city whose child list holds its areas.
 */
package cn.jallano.sidepurchase.wheel.models;

import java.util.List;

/**
 * 城市及其下属区县
 */
public class City {
	public String id;
	public String name;
	public List<Area> child;
}
