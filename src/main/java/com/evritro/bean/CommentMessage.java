/*
 * Paged list of comments that declares its own code field instead of extending BaseResponse; each
 * CommentData entry holds author, scores, spec and content.
 */
package com.evritro.bean;

import java.util.List;

public class CommentMessage {
	public int pageCount, pageNo;
	public int code;
	public int recordCount;
	public int pageSize;
	public List<CommentData> data;

	public class CommentData {
		public int isAnonymous;
		public String commentId, fromUser, explain;
		public int fromUserId;
		public String createTime, orderTime, gevalScores;
		public String specinfo, content;
	}
}
