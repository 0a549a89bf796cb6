/*
 * Holds a freight amount together with a pay type and a shipping type, all as strings.
 */
package com.evritro.bean;

public class Cart_FreightAmt {

	public String freightAmt;
	public String payType;
	public String shippingType;

}
