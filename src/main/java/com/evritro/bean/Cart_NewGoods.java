/*
 * Holds a cart id and a goods count, both as strings.
 */
package com.evritro.bean;

public class Cart_NewGoods {


	public String cartId, goodsNum;

}
