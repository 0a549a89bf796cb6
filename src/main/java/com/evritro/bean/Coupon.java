/*
 * Paged response of vouchers; recordCount is a string while the other page fields are ints.
 * VoucherList is static, so it can be created without a Coupon instance.
 */
package com.evritro.bean;

import info.response.BaseResponse;

import java.util.List;

public class Coupon extends BaseResponse {
	public int pageCount, pageNo;
	public String recordCount;
	public int pageSize;
	public List<VoucherList> voucherList;

	public static class VoucherList {
		public String voucherPrice, storeId, voucherTitle, storeName,
				styleImg;
		public int voucherCount;
	}

}
