/*
 * Three-level sort tree shaped like CateData but not Serializable; SortId2 is package-private, and
 * sortId is an int on the top two levels and a string on the third.
 */
package com.evritro.bean;

import java.util.List;

public class GetSortInfo {
	public List<Data> data;

	public class Data {
		public int sortId;
		public String sortName;
		public String sortUrl;
		public List<SortId2> sortId2List;

		class SortId2 {
			public int sortId;
			public String sortName;
			public String sortUrl;
			public List<SortId3> sortId3List;

			public class SortId3 {
				public String sortId;
				public String sortName;
				public String sortUrl;
			}
		}
	}
}
