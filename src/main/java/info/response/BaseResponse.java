/*
 * The reply classes that extend it add their own fields to code and msg; isOK checks code only.
 */
package info.response;

import java.io.Serializable;

/**
 * 服务器返回的公共部分：code为200表示成功，401表示token失效
 */
public class BaseResponse implements Serializable {
	public int code;
	public String msg;

	public boolean isOK() {
		return code == 200;
	}
}
