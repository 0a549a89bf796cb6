/*
 * Serializable store entry with fee, totals, count and state as strings, plus its list of
 * Cart_Goods.
 */
package com.evritro.bean;

import java.io.Serializable;
import java.util.List;

public class Cart_Shops implements Serializable {


	public String storeId;
	public String storeName;
	public String shippingFee;
	public String goodsAllamt;
	public String goodsCount;
	public String storeState;
	public List<Cart_Goods> goodsList;

}
