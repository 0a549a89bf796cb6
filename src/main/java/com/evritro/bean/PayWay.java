/*
 * Serializable holder for one payment method's code, id and display name, with no behavior of its
 * own.
 */
package com.evritro.bean;

import java.io.Serializable;

public class PayWay implements Serializable{
	public String paymentCode;
	public String paymentId;
	public String paymentName;
}
