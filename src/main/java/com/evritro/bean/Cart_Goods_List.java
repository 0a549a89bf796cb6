/*
 * Serializable wrapper around a list of string-keyed maps with untyped values.
 */
package com.evritro.bean;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class Cart_Goods_List implements Serializable {


	public List<Map<String, Object>> goods_list;



}
