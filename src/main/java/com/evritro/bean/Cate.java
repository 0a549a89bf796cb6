/*
 * Serializable response whose data is a list of CateData categories.
 */
package com.evritro.bean;

import info.response.BaseResponse;

import java.io.Serializable;
import java.util.List;

public class Cate extends BaseResponse implements Serializable {
	public List<CateData> data;
}
