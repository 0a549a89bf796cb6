/*
 * Holds one goods entry's ids, prices, totals, spec and quantity, all as strings.
 */
package com.evritro.bean;

public class Detail_Goods {
	public String goodsId, goodsPic, countPrice;
	public String goodsPrice, goodsCount, specInfo;
	public String goodsName, goodsNum;

}
