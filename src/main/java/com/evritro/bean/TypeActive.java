/*
 * Response listing promotions, each with store info, a time range, labels and its goods with
 * string prices and int counters.
 */
package com.evritro.bean;

import info.response.BaseResponse;

import java.util.List;

public class TypeActive extends BaseResponse{
 public List<TypeActiveGoods> data;
 public class TypeActiveGoods{
	  public String pId;
	  public String pName;
	  public String startTime;
	  public String endTime;
	  public String storeName;
	  public String storeId;
	  public String storeLogo;
	  public String remark;
	  public String liteTypeName;
	  public String storeLabel;
	  public List<TypeActiveGoodsList> goodsList;
	  /**
	   * Has the same fields as StoreGoods.StoreGoodsList but is a separate type, so values must be
	   * copied to move between them.
	   */
	  public class TypeActiveGoodsList{
		public  String goodsImage;
		public  String goodsName;
		public int goodsBelit;
		public  String nowPrice;
		public int goodsPraise;
		public String goodsId;
		public String price;
		public String jdPrice;
		public String yhdPrice;
		 
	  }
  }
}
