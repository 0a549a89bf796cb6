/*
 * Serializable response wrapping a list of TurnGoodsData entries.
 */
package com.evritro.bean;

import info.response.BaseResponse;

import java.io.Serializable;
import java.util.List;

public class TrunImage extends BaseResponse  implements Serializable{
	
	public List<TurnGoodsData> data;
	
}
