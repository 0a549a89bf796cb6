/*
 * Serializable store order with ids, state and amounts as strings, plus its PC_Goods list, which
 * is null until assigned.
 */
package com.evritro.bean;

import java.io.Serializable;
import java.util.List;

public class PC_Shops implements Serializable {
	public String isComment, goodsCount, freightAmt;
	public String storeName;
	public String orderId, orderSn, orderState, orderAmt, storeId;
	public List<PC_Goods> goodsList = null;
}
