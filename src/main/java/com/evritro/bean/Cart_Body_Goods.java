/*
 * Holds one cart line's item, price, quantity and spec; goodsNum is the only int field.
 */
package com.evritro.bean;

public class Cart_Body_Goods {


	public String goodsId;
	public String goodsPic;
	public String goodsPrice;
	public String cartId;
	public String goodsName;
	public int goodsNum;
	public String specInfo;
	public String specId;

}
