/*
 * Serializable response with two TurnGoodsData lists; turnImgs is set to null explicitly, which is
 * also its default value.
 */
package com.evritro.bean;

import info.response.BaseResponse;

import java.io.Serializable;
import java.util.List;

public class IndexInfo extends BaseResponse implements Serializable {
	public List<TurnGoodsData> turnImgs=null;
	public List<TurnGoodsData> goods;

}
