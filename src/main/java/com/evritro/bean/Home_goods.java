/*
 * Holds one goods item's store location, prices, vote counts and names, all as strings.
 */
package com.evritro.bean;

public class Home_goods {

	public String yhdPrice, jdPrice, storeLng, storeLat, pStoreName;
	public String goodsName, goodsPrice, goodsBelit, goodsPraise, goodsOldPrice;
	public String storeName, goodsPic, goodsId;

}
