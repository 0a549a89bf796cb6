/*
 * Response carrying a two-level category tree: each entry has an int sortId, a name, a URL and a
 * child list.
 */
package com.evritro.bean;

import info.response.BaseResponse;

import java.util.List;

public class StoreShops extends BaseResponse{
	public List<StoreShopsData> data;
	public class StoreShopsData{
	public int sortId;
	public String sortName;
	public String sortUrl;
	public List<SortId2List> sortId2List;
		/**
		 * The child sortId is a String, unlike the parent's int.
		 */
		public class SortId2List{
		public String sortId;
		public String sortName;
		public String sortUrl;
		}
	}
}
