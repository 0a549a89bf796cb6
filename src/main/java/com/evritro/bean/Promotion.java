/*
 * Paged response carrying article entries, each tied to a store by id, name and logo, with paging
 * counters beside the list.
 */
package com.evritro.bean;

import info.response.BaseResponse;

import java.util.List;

public class Promotion extends BaseResponse {
public String recordCount;
public int pageNo;
public int pageSize;
public int pageCount;
public List<ArticleList> data; 

/**
 * Non-static inner class, so an ArticleList can only be created through an enclosing Promotion
 * instance.
 */
public class ArticleList {
	public String pDescr;
	public String pId;
	public String storeId;
	public String storeLogo;
	public String storeName;
	public String publicTime;
}

}
