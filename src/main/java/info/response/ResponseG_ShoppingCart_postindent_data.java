/*
 * Reply adding a single data string to code and msg.
 */
package info.response;

public class ResponseG_ShoppingCart_postindent_data extends BaseResponse {
	/** 加密的返回数据，用SecretKeyDecryptor解密 */
	public String data;
}
