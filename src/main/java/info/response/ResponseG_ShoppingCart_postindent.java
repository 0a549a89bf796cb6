/*
 * Order-posting reply: order id, number, types, amount and state, plus a list of payment ways.
 */
package info.response;

import com.evritro.bean.PayWay;

import java.util.List;

public class ResponseG_ShoppingCart_postindent extends BaseResponse {
	public String orderId, orderSn, shippingType, payType, orderAmt, orderState;
	public List<PayWay> paymentList;
}
