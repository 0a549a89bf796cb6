/*
 * Password-reset reply adding a token and a data string to code and msg.
 */
package info.response;

public class ResponseResetPwd_wrz extends BaseResponse {
	public String token;
	/** Base64编码的验证码图片 */
	public String data;
}
