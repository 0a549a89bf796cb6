/*
 * Response with type names, ids, a start and end time as longs, and a goods list; each
 * DetailGoodsList item keeps all its prices and vote counts as strings.
 */
package com.evritro.bean;

import info.response.BaseResponse;

import java.util.List;

public class Detail extends BaseResponse {
	public String typeName;
	public String pId, storeId, pTypeId, pName;
	public String liteTypeName;
	public long startTime, endTime;
	public List<DetailGoodsList> goodsList;

	public class DetailGoodsList {
		public String goodsId;
		public String goodsName;
		public String price;
		public String goodsImage;
		public String yhdPrice;
		public String jdPrice;
		public String nowPrice;
		public String goodsPraise, goodsBelit;
	}
}
