/*
 * Groups one header, one body item and one bottom part; each field is null until assigned.
 */
package com.evritro.bean;

public class Cart_Object {

	public Cart_Head_Shops cart_Head_Shops;
	public Cart_Body_Goods cart_Body_Goods;
	public Cart_Bottom cart_Bottom;

}
