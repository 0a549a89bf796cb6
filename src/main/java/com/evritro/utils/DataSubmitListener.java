package com.evritro.utils;

/**
 * 店铺收藏数据通知监听
 */
public interface DataSubmitListener {
	/**
	 * @param isAdd true表示添加收藏，false表示删除收藏
	 */
	void onSubmit(String storeId, String storeName, String logoUrl, boolean isAdd);
}
