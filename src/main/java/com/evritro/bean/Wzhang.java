/*
 * Paged, serializable article list; each WData repeats the article fields of WenZhangMassage, and
 * recordCount is a String while the other paging fields are ints.
 */
package com.evritro.bean;

import info.response.BaseResponse;

import java.io.Serializable;
import java.util.List;

public class Wzhang extends BaseResponse implements Serializable{
public String recordCount;
public int pageNo;
public int pageSize;
public int pageCount;
public List<WData> data;
/**
 * Non-static inner class, so serializing a WData also writes its enclosing Wzhang.
 */
public class WData implements Serializable{
	public String articleId;
	public String artTitle;
	public String artContent;
	public String artDescript;
	public String createTime;
	public String author;
	public String updateTime;
	public String viewCount;
}
}
