/*
 * Password-change reply adding user id, randCode and cart goods count strings.
 */
package info.response;

public class ResponseChangePwd_wrz extends BaseResponse {
	public String userId, randCode, cartGoodsNum;
}
