/*
 * Validation reply adding only a randCode string to code and msg.
 */
package info.response;

public class ResponseValidate_wrz extends BaseResponse {
	public String randCode;
}
