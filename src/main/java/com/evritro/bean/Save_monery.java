/*
 * Response with per-store groups of goods; each good carries a count and three prices (nowPrice,
 * jdPrice, yhdPrice), and each store carries its own summary figures.
 */
package com.evritro.bean;

import info.response.BaseResponse;

import java.util.List;

public class Save_monery extends BaseResponse{
   public List<SaveList> saveList;
   public String allHistory;
   public String historyCountNum;
   /**
    * Static nested classes, so SaveList and GoodsList can be created on their own. Store figures
    * mix types: goods count and overall price are strings, while the jd and yhd figures are
    * doubles.
    */
   public static class SaveList {
   public String storeId;
   public String storeName;
   public String storeAllGoodsNum;
   public String storeAllPrice;
   public double storejdAllPrice;
   public double storeyhdAllPrice;
   public List<GoodsList> goodsList;
   public static class GoodsList{
    public String goodsId;
    public String goodsName;
    public int goodsNum;
    public double jdPrice;
    public double yhdPrice;
    public String goodsImage;
    public double nowPrice;
    public String saveId;
    public String commonGid;
   }
  }
}
