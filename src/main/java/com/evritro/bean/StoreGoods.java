/*
 * Response listing a store's promotions, each with a time range, type names, a buy limit and its
 * goods with prices as strings.
 */
package com.evritro.bean;

import info.response.BaseResponse;

import java.io.Serializable;
import java.util.List;

public class StoreGoods extends BaseResponse implements Serializable{
	public List<storePlist> storePlist;
	/**
	 * The class name matches the field name storePlist; Java keeps types and fields in separate
	 * namespaces, so both resolve.
	 */
	public class storePlist{
	public  String pName;
	public String pTypeId;
	public String typeName;
	public  String startTime;
	public  String endTime;
	public  String pId;
	public  String remark;
	public  String liteTypeName;
	public String buyLimit;
	public List<StoreGoodsList> goodsList;
	
	/**
	 * Prices are strings here while goodsBelit and goodsPraise are ints.
	 */
	public class StoreGoodsList {
			public  String goodsImage;
			public  String goodsName;
			public  String nowPrice;
			public int goodsBelit;
			public String goodsId;
			public String price;
			public String jdPrice;
			public String yhdPrice;
			public int goodsPraise;
			
	 }
    }
}
