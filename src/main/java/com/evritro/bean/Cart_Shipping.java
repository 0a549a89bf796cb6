/*
 * Holds a shipping type with its name, both as strings.
 */
package com.evritro.bean;

public class Cart_Shipping {


	public String shippingName;
	public String shippingType;

}
