/*
 * Serializable order line with ids, name, quantity, picture, spec and prices, all as strings.
 */
package com.evritro.bean;

import java.io.Serializable;

public class PC_Goods implements Serializable {



	public String countPrice, goodsId, goodsName, goodsNum, goodsPic,
			specInfo, goodsPrice, orderGoodsId;
}
