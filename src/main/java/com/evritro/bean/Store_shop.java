/*
 * Two-level category tree shaped like StoreShops but not extending BaseResponse; the child list is
 * named sortId2 and the child sortId is an int.
 */
package com.evritro.bean;

import java.util.List;

public class Store_shop {
	public List<Data> data;
  public class Data{
    public int sortId;
    public String sortName;
    public String sortUrl;
    public List<Sort> sortId2;
    public class Sort{
      public String sortName;
      public String sortUrl;
      public int sortId;
      
    }
  }
}
