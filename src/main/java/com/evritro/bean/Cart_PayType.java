/*
 * Holds a pay type with its shipping type and a name, all as strings.
 */
package com.evritro.bean;

public class Cart_PayType {


	public String payType;
	public String shippingType;
	public String payTypeName;

}
