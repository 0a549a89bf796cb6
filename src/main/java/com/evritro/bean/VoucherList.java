/*
 * Voucher entry with price as a String, unlike the int price in StoreInfo's inner VoucherList.
 */
package com.evritro.bean;

public class VoucherList {
public String styleImg;
public String voucherTitle;
public String voucherPrice;
public String storeId;
public int voucherCount;
public String storeName;
}
