/*
 * Holds a single article with its content; here updateTime and viewCount are strings, while
 * articleId and createTime are ints.
 */
package com.evritro.bean;

public class ArtInfo_massage {
	public int articleId;
	public int createTime;
	public String updateTime;
	public String viewCount;
	public String artDescript;
	public String author;
	public String artTitle;
	public String artContent;


}
