/*
 * Serializable response with its own code field and a list of titled sections; each section holds
 * goods whose current and old prices are strings.
 */
package com.evritro.bean;

import java.io.Serializable;
import java.util.List;

public class FirstInfo implements Serializable{

	public int code;
	public List<Data> data;
	public class Data implements Serializable {
		public String id;
		public String title;
		public List<Goods> goodsList;
		public class Goods implements Serializable {
			public String goodsId;
			public String price;
			public String oldPrice;
			public String imgUrl;
			public String goodsName;
		}

	}
}
