/*
 * Holds a cart store header with ids and goods count as ints, and fee and price total as strings.
 */
package com.evritro.bean;

public class Cart_Head_Shops {

	public int cartId;
	public int storeId;
	public int goodsCount;
	public String storeName;
	public String shippingFee;
	public String priceCount;
}
