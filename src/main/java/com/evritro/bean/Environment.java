/*
 * Paged response listing entries that each hold an id and a URL string.
 */
package com.evritro.bean;

import info.response.BaseResponse;

import java.util.List;

public class Environment extends BaseResponse {
	public List<EnvironmentData> data;
	public int pageCount, pageNo;
	public int pageSize;
	public String recordCount;

	public class EnvironmentData {
		public String envirId, envirUrl;
	}
}
