/*
 * Registration reply adding token and user id strings to code and msg.
 */
package info.response;

public class ResponseRegister_wrz extends BaseResponse {
	public String token, userId;
}
