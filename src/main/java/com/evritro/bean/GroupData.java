/*
 * Pairs a name with an int image value.
 */
package com.evritro.bean;

public class GroupData {

	public String name;
	public int imgv;
}
