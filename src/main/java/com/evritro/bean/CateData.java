/*
 * Serializable three-level category tree: the top level has an int sortId and a picture, while the
 * SortId2 and SortId3 levels use string ids. The inner classes are not static, so each keeps a
 * reference to its enclosing object, and Java serialization writes that reference too.
 */
package com.evritro.bean;

import java.io.Serializable;
import java.util.List;

public class CateData implements Serializable {
	public int sortId;
	public String sortName;
	public String sortPic;
	public String sortUrl;
	public List<SortId2> sortId2List;

	public class SortId2 implements Serializable {
		public String sortId;
		public String sortName;
		public List<SortId3> sortId3List;

		public class SortId3 implements Serializable {
			public String sortId;
			public String sortName;
			public String sortUrl;
		}
	}
}
