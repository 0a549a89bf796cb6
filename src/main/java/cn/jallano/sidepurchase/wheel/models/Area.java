/*
 * Leaf of the address tree: one district's id and name.
 */
package cn.jallano.sidepurchase.wheel.models;

/**
 * 区县
 */
public class Area {
	public String id;
	public String name;
}
