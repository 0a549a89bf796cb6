/*
 * City list response: code comes from BaseResponse, and each CityDatas entry pairs a city id with
 * its name.
 */
package com.evritro.bean;

import info.response.BaseResponse;

import java.util.List;

/**
 * 城市列表
 */
public class CityMassage extends BaseResponse {
	public List<CityDatas> data;

	public int getCode() {
		return code;
	}

	public List<CityDatas> getData() {
		return data;
	}

	public static class CityDatas {
		public String cityId;
		public String cityName;

		public String getCityId() {
			return cityId;
		}

		public String getCityName() {
			return cityName;
		}
	}
}
