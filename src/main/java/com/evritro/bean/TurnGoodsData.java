/*
 * Serializable entry with image URL, goods and store ids, old and current price strings, and an
 * int type.
 */
package com.evritro.bean;

import java.io.Serializable;

public class TurnGoodsData implements Serializable{

	public String imgUrl;
	public String goodsName;
	public String goodsId;
	public String storeId;
	public String goodsOldPrice;
	public String goodsPrice;
	public int type;
}
