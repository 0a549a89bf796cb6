/*
 * Paged response of shared comments; recordCount is a string, and each ShareList entry holds
 * author, content and time along with int up and down counts.
 */
package com.evritro.bean;

import info.response.BaseResponse;

import java.util.List;

public class Comment extends BaseResponse {
	public int pageCount, pageNo;
	public String recordCount;
	public int pageSize;
	public List<ShareList> shareList;

	public class ShareList {
		public String mId, mName, mPoints;
		public int down;
		public String mavatar, shareId, content, time, sName;
		public int up;
		public String sId;
	}

}
