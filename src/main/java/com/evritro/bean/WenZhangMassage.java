/*
 * Single article with title, content, description, author, times and view count as strings, plus
 * an int code.
 */
package com.evritro.bean;

import info.response.BaseResponse;

public class WenZhangMassage extends BaseResponse {
	public String articleId;
	public String artTitle;
	public String artContent;
	public String artDescript;
	public String author;
	public String createTime;
	public String updateTime;
	public String viewCount;
	public int code;
}
