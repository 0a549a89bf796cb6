/*
 * Holds the ids, commetL and commentMsg strings of one goods comment.
 */
package com.evritro.bean;

public class PC_GoodsComments {
	public String goodsId, commetL, orderGoodsId, commentMsg;

}
