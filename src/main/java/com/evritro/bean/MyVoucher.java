/*
 * Response listing vouchers; each Data entry holds code, dates, store, title, description, limit
 * and price, all as strings.
 */
package com.evritro.bean;

import info.response.BaseResponse;

import java.util.List;

public class MyVoucher extends BaseResponse {

	public List<Data> data;

	public class Data {
		public String code, pageCount;
		public String endDate, storeName;
		public String startDate;
		public String storeId;
		public String title, desc;
		public String voucherLimit, voucherPrice;
	}

}
