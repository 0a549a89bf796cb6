package info.response;

/**
 * Online-payment reply adding a single order string to code and msg.
 */
public class ResponseG_ShoppingCart_onlinepay extends BaseResponse {
	/** 支付宝订单串 */
	public String alipaydata;
}
