/*
 * Response carrying content text; its own int code field hides the one inherited from
 * BaseResponse.
 */
package com.evritro.bean;

import info.response.BaseResponse;

public class GoodInfo extends BaseResponse {
	public String content;
	public int code;

}
