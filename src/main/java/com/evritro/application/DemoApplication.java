/*
 * Application object that holds location state shared across screens: coordinates, address, city
 * name and id, whether locating has succeeded, and the loaded city list. Screens read and write
 * these through plain getters and setters with no checks. onCreate initialises the global
 * ImageLoader with a downloader that passes each image URI through NetworkTaskStarter.resolveUrl
 * before fetching it.
 */
package com.evritro.application;

import android.app.Application;

import com.evritro.bean.CityMassage;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import common.http.NetworkTaskStarter;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * 全局数据：当前位置、地址、城市和城市列表
 */
public class DemoApplication extends Application {
	/** 位置移动超过500米的次数 */
	public static int relocationCount;

	private double latitude;
	private double longitude;
	private String address;
	private String city;
	private String cityId;
	private boolean located; // 是否已经定位成功
	/**
	 * Stores the list reference as given; it is null until setCityList is called.
	 */
	private List<CityMassage.CityDatas> cityList;

	@Override
	public void onCreate() {
		super.onCreate();
		// 图片地址与请求地址一样指向shop.server
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
				.imageDownloader(new BaseImageDownloader(this) {
					@Override
					protected InputStream getStreamFromNetwork(String imageUri, Object extra) throws IOException {
						// Every network image fetch goes through resolveUrl first, whatever URI
						// the caller gave ImageLoader.
						return super.getStreamFromNetwork(NetworkTaskStarter.resolveUrl(imageUri), extra);
					}
				}).build();
		// ImageLoader must be initialised before any displayImage call, such as RollViewPager2's.
		// Application.onCreate runs before any activity is created.
		ImageLoader.getInstance().init(config);
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getCityId() {
		return cityId;
	}

	public void setCityId(String cityId) {
		this.cityId = cityId;
	}

	public boolean isLocated() {
		return located;
	}

	public void setLocated(boolean located) {
		this.located = located;
	}

	public List<CityMassage.CityDatas> getCityList() {
		return cityList;
	}

	public void setCityList(List<CityMassage.CityDatas> cityList) {
		this.cityList = cityList;
	}
}
