/*
 * Serializable store detail response: contact and location fields, delivery and pickup flags and
 * times, ratings, and lists of promotions, vouchers, articles and send addresses. Most fields are
 * public and read directly; away and from also have getter/setter pairs that touch the same
 * fields.
 */
package com.evritro.bean;

import info.response.BaseResponse;

import java.io.Serializable;
import java.util.List;

public class StoreInfo extends BaseResponse implements Serializable {
	public String storeName;
	public String storeId;
	public String qCode;
	public String storeTel;
	public String storeAdress;
	public String storeBanner;
	public String storeLogo;
	public String isExpress;
	public String isPickedUp;
	public String goodsCount;
	public String major;
	public String isDtu;
	public String sendTime;
	public String away;

	public String from;

	/**
	 * These accessors only wrap the public fields, so setAway and direct assignment are
	 * interchangeable.
	 */
	public String getAway() {
		return away;
	}
	public void setAway(String away) {
		this.away = away;
	}
	public String getFrom() {
		return from;
	}
	public void setFrom(String from) {
		this.from = from;
}

	public String dtuBeginTime;
	public String dtuEndTime;
	public String freeTransportDtu;
	public String transportMoneyDtu;
	public List<PList> pList;
	public List<VoucherList> voucherList;
	public List<ArticleList> articleList;
	public List<SendAddrInfo> sendAddrInfo;
	public String praiseRate;
	/**
	 * The three ratings are floats, while praiseRate is kept as a string.
	 */
	public float deliverRate;
	public float descripRate;
	public float servierRate;
	public String storeLevelName;// 店铺称号
	public String storeLat;//纬度
	public String storeLng;// 经度

	public String nowState;
	public String storeQ;
	public String userAuth;
	public String captureTime;
	public String workTime;
	public String lastLoginTime;
	public String createTIme;
	public String flagPrice;
	public String storeAuth;
	public String storeGap;
	
	/**
	 * Inside StoreInfo this inner VoucherList shadows the top-level com.evritro.bean.VoucherList;
	 * here the price is an int and the time a long, whereas the top-level class holds price as a
	 * String.
	 */
	public class VoucherList implements Serializable{   
		public int voucherCount;
		public String voucherTitle;
		public long voucherTime;
		public int voucherPrice;
	}

	/**
	 * Promotion summary by id, name, type id and type label; the full goods lists come from other
	 * responses.
	 */
	public class PList implements Serializable {
		public String liteTypeName;
		public String pId;
		public String pName;
		public String pTypeId;
	}
	
	/**
	 * Holds its own storeLat/storeLng strings, separate from the outer fields of the same names.
	 */
	public class SendAddrInfo implements Serializable {
		public String storeLat;
		public String storeLng;
	}
	/**
	 * A different type from Promotion.ArticleList; it holds only an id and a title.
	 */
	public class ArticleList implements Serializable {
		public String pId;
		public String pTitle;
	}
}
