/*
 * Nested store-to-goods tree holding only names, ids and counts: saveList groups goods per store,
 * and each good carries an int goodsNum.
 */
package com.evritro.bean;

import java.util.List;

public class Savamonery_addGoodsNumber {
  public List <AddGood_SaveList> saveList;
  /**
   * Static nested classes, so entries can be built without an outer instance.
   */
  public static class AddGood_SaveList {
   public String storeName;
   public String storeId;
   public List<AddGood_GoodsList> goodsList;
   public static class AddGood_GoodsList{
    public String goodsId;
    public String goodsName;
    public int goodsNum;
   }
  }
}
