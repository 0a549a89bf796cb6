/*
 * Response carrying lists of shipping, freight and pay type entries, plus an address id.
 */
package com.evritro.bean;

import info.response.BaseResponse;

import java.util.List;

public class Cart_Indent extends BaseResponse {


	public List<Cart_Shipping> shippingList;
	public List<Cart_FreightAmt> freightAmtList;
	public List<Cart_PayType> payTypeList;
	public String addressId;

}
