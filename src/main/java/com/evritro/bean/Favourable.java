/*
 * Response bundling four lists of vouchers, stores, articles and promotions; each promotion
 * carries its own nested goods list.
 */
package com.evritro.bean;

import info.response.BaseResponse;

import java.util.List;

public class Favourable extends BaseResponse {
	public List<VoucherList> voucherList;
	public List<StoreList> storeList;
	public List<ArticleList> articleList;
	public List<PromotionList> promotionList;

	/**
	 * In each voucher entry, voucherTime is a long and voucherCount an int, while prices and ids
	 * are strings.
	 */
	public class VoucherList {
		public String voucherStoreId, voucherTitle, voucherStorename,
				voucherStyleimg, voucherPrice;
		public int voucherCount;
		public long voucherTime;
	}

	public class StoreList {
		public String storeId, storeName;
	}

	public class ArticleList {
		public String pId, pTitle;
		public String storeId, storeName;
	}

	/**
	 * Unlike its sibling classes this one is static, so it can be built without a Favourable, but
	 * its GoodsList is still an inner class tied to a PromotionList.
	 */
	public static class PromotionList {
		public String typeName, imgSrc;
		public int typeId, indexId;
		public List<GoodsList> goodsList;

		public class GoodsList {
			public String goodsId, goodsName;
			public String jdPrice, yhdPrice, nowPrice;
			/**
			 * Vote counts are ints here, while Detail keeps them as strings.
			 */
			public int goodsBelit, goodsPraise;
			public String storeName;
			public String marketPrice, goodsPic;
			public String editTime;
		}
	}

}
