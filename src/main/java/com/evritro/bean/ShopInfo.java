/*
 * Serializable goods detail record: double prices (price, nowPrice, jdPrice, yhdPrice) sit beside
 * string price data (originalPrice, priceInterval), images as an array plus colour images, and
 * spec, attribute and promotion fields. It declares its own code and msg, since it does not extend
 * BaseResponse like its siblings. Inner classes are non-static, so they exist only attached to a
 * ShopInfo and serializing one writes the outer record too.
 */
package com.evritro.bean;

import java.io.Serializable;
import java.util.List;

public class ShopInfo implements Serializable {
	public String goodsId;
	public String typeName;
	public String goodsName;
	public double price;
	public double nowPrice;
	public double jdPrice;
	public double yhdPrice;
	public String image;
	public String saleNum;
	public String storage;
	public String description;
	public String collectNum;
	public int commentNum;
	public String storeId;
	public String goodsState;
	public String goodsShow;
	public String onlyShow;
	public String limitTime;
	public String storeName;
	public String goodsUrl;
	
	public String[] imageList;
	public List<ColorImg> colorImgList;
	public String specOpen;
	public String specId;
	public int code;
	public String msg;
	public String goodsTitle;
	public String originalPrice;
	public String priceInterval;
	public String limitnum;
	public String editTime;
	public String pName;
	public String pStart;
	public String pEnd;
	public int pId;
	
	public int goodsBelit;
	public int goodsPraise;
	
	/**
	 * sysSpecData lists spec ids and names, specData pairs a spec with a value, and each
	 * goodsSpecData entry holds price, saleNum and storage strings plus its own key/value list.
	 */
	public List<SysSpecData> sysSpecData;
	public List<SpecData2> specData;
	public List<GoodsSpecDatas> goodsSpecData;
	public List<AttrData> attrData;

	
	public class AttrData implements Serializable{
		public String attrId;
		public String attrName;
		public String attrValueName;
		public String attrValueId;
	}
	public class ColorImg implements Serializable{
		public String imgUrl;
		public String colorName;
		public String colorId;
	}
	public class SysSpecData implements Serializable{
		public String specId;
		public String specName;
	}
	public class SpecData2 implements Serializable{
		public String specId;
		public String specName;
		public String specValueId;
		public String specValueName;
	}
	public class GoodsSpecDatas implements Serializable{
		public String specId;
		public String specName;
		public String price;
		public String saleNum;
		public String storage;
		public String goodsColor;
		public String goodsSerial;
		public List<SpecDatass> specData;
		
		/**
		 * The specData field inside GoodsSpecDatas holds these key/value pairs, not the outer
		 * SpecData2 type of the same-named outer field.
		 */
		public class SpecDatass implements Serializable{
			public String value;
			public String key;
		  }
		}
}
