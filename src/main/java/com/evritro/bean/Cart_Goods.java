/*
 * Serializable cart item carrying price, quantity, spec, storage and state flags; every field
 * except goodsNum is a string.
 */
package com.evritro.bean;

import java.io.Serializable;

public class Cart_Goods implements Serializable {


	public String goodsId;
	public String goodsPic;
	public String goodsPrice;
	public String cartId;
	public String goodsName;
	public int goodsNum;
	public String specInfo;
	public String specId;
	public String storage;
	public String goodsState, goodsShow, onlyShow, limitNum;

}
