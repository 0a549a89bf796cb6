/*
 * Paged, serializable search result listing goods with prices, store names and counters;
 * recordCount is a String while the other paging fields are ints.
 */
package com.evritro.bean;

import info.response.BaseResponse;

import java.io.Serializable;
import java.util.List;

public class Search_Goods extends BaseResponse implements Serializable{
 public List<Datas> data;
 public int pageNo;
 public String recordCount;
 public int pageSize;
 public int pageCount;
 /**
  * Non-static inner class: serializing a Datas also writes its enclosing Search_Goods, so the
  * outer class must stay Serializable too.
  */
 public class Datas implements Serializable{
	public String distance;
	public String goodsId;
	public String goodsName;
	public String marketPrice;
	public String nowPrice;
	public String goodsPic;
	public String limitTime;
	public String storeName;
	public int goodsBelit;
	public int goodsPraise;
	public String yhdPrice;
	public String jdPrice;
	public String pStoreName;
	public String pName;
	public int pId;
 }
}
