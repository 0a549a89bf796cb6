/*
 * Root of the address tree: provinces that hold cities, which hold areas.
 */
package cn.jallano.sidepurchase.wheel.models;

import java.util.List;

/**
 * 省市区数据（assets/area1.json）
 */
public class AddressModel {
	public List<Province> data;
}
