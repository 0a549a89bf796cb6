/*
 * Response listing stores, each with its own list of chain stores that carry the same id and name
 * fields.
 */
package com.evritro.bean;

import info.response.BaseResponse;

import java.util.List;

public class AllStore extends BaseResponse {

	public List<AllData> data;


	public static class AllData {
		public String storeId;
		public String storeName;
		public List<ChainList> chainList;

		public static class ChainList {
			public String storeId;
			public String storeName;
		}
	}

}
