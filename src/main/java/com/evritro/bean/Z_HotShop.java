/*
 * Paged store list shaped like Z_Hot, with store id, name, address, logo and distance for each
 * entry.
 */
package com.evritro.bean;

import java.util.List;

public class Z_HotShop {
	 public int code;
	 public int pageCount;
	 public int pageNo;
	 public int pageSize;
	 public int recordCount;
	 public List<Data> data;
	 public class Data{
		 public String storeId;
		 public String storeName;
		 public String storeAdress;
		 public String storeLogo;
		 public String distance;
	 }
}
