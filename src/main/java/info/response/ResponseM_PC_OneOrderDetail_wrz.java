/*
 * Single order detail reply: amounts and state as strings, store, buyer contact, shipping and
 * payment names, and the list of goods in the order.
 */
package info.response;

import com.evritro.bean.PC_Goods;

import java.util.List;

public class ResponseM_PC_OneOrderDetail_wrz extends BaseResponse {
	public String orderId, orderSn, orderState, orderAmt, goodsAmt, freightAmt, storeName, storeId, isComment, goodsCount;
	public String userName, mobile, userAddr, shippingName, shippingCode, payTypeName;
	public List<PC_Goods> goodsList;
}
