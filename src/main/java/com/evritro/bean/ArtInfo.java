/*
 * Holds paging counters for an article list; the inner data class holds one article's fields, with
 * its times and view count as ints.
 */
package com.evritro.bean;

public class ArtInfo {
	public int pageCount;
	public int pageNo;
	public int pageSize;
	public int recordCount;

	public class data {

		public String artDescript;
		public String artTitle;
		public int articleId;
		public int createTime;
		public String author;
		public int updateTime;
		public int viewCount;

	}
}
