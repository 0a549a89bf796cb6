/*
 * Paged, serializable search result of stores, each with flags held as strings, goods previews and
 * a string list pList. Unlike Search_Goods, recordCount here is an int.
 */
package com.evritro.bean;

import info.response.BaseResponse;

import java.io.Serializable;
import java.util.List;

public class Search_Shops extends BaseResponse implements Serializable{
 public List<Data> data;
 public int pageNo;
 public int recordCount;
 public int pageSize;
 public int pageCount;
 public class Data implements Serializable{
	public String distance;
	public String storeId;
	public String storeAdress;
	public String isExpress;
	public String isPickedUp;
	public String storeName;
	public String storeLogo;
	public String isDtu;
	public String major;
	public List<GoodsPic> goodsList;
	/**
	 * Starts as null until filled, so readers must check it before iterating.
	 */
	public List<String> pList=null;
	/**
	 * Nested two levels deep: each GoodsPic references its Data, which references the
	 * Search_Shops, so serializing one entry writes the whole chain.
	 */
	public class GoodsPic implements Serializable{
		
		public String goodsName;
		public String goodsId;
		public String nowPrice;
		public String marketPrice;
		public String goodsPic;
	 }
 }
}
