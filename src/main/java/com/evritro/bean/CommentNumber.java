/*
 * Response holding bad, good, middle and total comment counts as ints.
 */
package com.evritro.bean;

import info.response.BaseResponse;

public class CommentNumber extends BaseResponse {
	public int badNum, goodNum, middleNum;
	public int totalNum;
}
