/*
 * Serializable order summary with pay type, freight, total, state, ids and comment flag, all held
 * as strings.
 */
package com.evritro.bean;

import java.io.Serializable;

public class SuccessIndent implements Serializable {
	public String payType;
	public String freightAmt; 
	public String totalPay;
	public String orderState;
	public String orderId;
	public String shippingType;//which for get goods
	public String orderSn;
	public String isComment;
}
