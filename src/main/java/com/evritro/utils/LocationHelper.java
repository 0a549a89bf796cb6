/*
 * Gets the device position from the Baidu location client, turns it into a street address by
 * reverse geocoding, and hands the result to a caller-supplied callback. getInstance must run
 * first: it initialises the map SDK and stores the context and callback in static fields that the
 * singleton shares. startLocation replaces any previous client and geocoder with a fresh pair.
 * Each location fix records its coordinates and starts a reverse lookup, whose result fills the
 * shared LocationAddress before it goes to the callback. A failed lookup shows a toast, and the
 * callback still receives the address with zero coordinates.
 */
package com.evritro.utils;

import android.content.Context;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.evritro.bean.LocationAddress;

import common.util.LocationCallback;
import common.util.CommonUtils;

public class LocationHelper implements OnGetGeoCoderResultListener {

	public static LocationHelper instance;

	public static Context context;

	static LocationClient locationClient;

	public static LocationCallback callback;

	private static MyLocationListener locationListener;

	private static double latitude, longitude; // 地理位置坐标

	/**
	 * Written by the location listener and read both when building the lookup point and when
	 * filling the final result.
	 */
	private static double currentLatitude, currentLongitude;// 当前地理位置坐标

	/**
	 * Recreated by each startLocation; both geocode handlers change and pass along this one
	 * object.
	 */
	private static LocationAddress locationAddress;

	static GeoCoder geoCoder = null; // 搜索模块

	/**
	 * Every call replaces the stored context and callback, so results go to the most recent caller
	 * even though the instance is reused.
	 */
	public static LocationHelper getInstance(Context ctx, LocationCallback cb) {
		SDKInitializer.initialize(ctx);
		context = ctx;
		callback = cb;
		if (instance == null) {
			instance = new LocationHelper();
		}
		return instance;
	}

	/**
	 * A repeat call unregisters and stops the old client and destroys the old geocoder first, so
	 * only the new listener receives fixes.
	 */
	public void startLocation() {
		if (locationClient != null) {
			locationClient.unRegisterLocationListener(locationListener);
			locationClient.stop();
		}
		if (geoCoder != null) {
			geoCoder.destroy();
		}
		locationAddress = new LocationAddress();
		locationListener = new MyLocationListener();
		locationClient = new LocationClient(context);
		locationClient.registerLocationListener(locationListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		// Requests coordinates in the bd09ll system, so all stored latitudes and longitudes are in
		// that system.
		option.setCoorType("bd09ll"); // 设置坐标类型
		locationClient.setLocOption(option);
		locationClient.start();

		// 初始化搜索模块，注册事件监听
		geoCoder = GeoCoder.newInstance();
		// Routes lookup results back to this instance's two handler methods.
		geoCoder.setOnGetGeoCodeResultListener(this);

	}

	@Override
	public void onGetGeoCodeResult(GeoCodeResult result) {

		// A failed forward lookup reports a 0,0 position; a successful one only records the
		// coordinates and does not invoke the callback.
		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
			Toast.makeText(context, "抱歉，未能找到结果", Toast.LENGTH_LONG).show();

			locationAddress.myLatitude = 0;
			locationAddress.myLongitude = 0;
			callback.onLocated(locationAddress);
			return;
		}
		latitude = result.getLocation().latitude;
		longitude = result.getLocation().longitude;
		locationAddress.myLatitude = result.getLocation().latitude;
		locationAddress.myLongitude = result.getLocation().longitude;

		String strInfo = String.format("纬度：%f 经度：%f", latitude, longitude);

	}

	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
		// On failure both coordinates are set to zero, while the address and city may keep values
		// from an earlier success in the same session.
		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
			Toast.makeText(context, "抱歉，未能找到结果", Toast.LENGTH_LONG).show();

			locationAddress.myLatitude = 0;
			locationAddress.myLongitude = 0;
			callback.onLocated(locationAddress);
			return;
		}
		CommonUtils.logDebug("我的位置：" + result.getAddress());
		CommonUtils.logDebug(result.getAddressDetail().city + "");

		CommonUtils.logDebug("locationAddress.address：" + result.getAddress());
		CommonUtils.logDebug("result.getAddressDetail().city:"
				+ result.getAddressDetail().city);

		locationAddress.address = result.getAddress();
		locationAddress.city = result.getAddressDetail().city;
		// Coordinates come from the latest fix rather than the lookup, so they keep full double
		// precision instead of the float-rounded query point.
		locationAddress.myLatitude = currentLatitude;
		locationAddress.myLongitude = currentLongitude;
		callback.onLocated(locationAddress);
	}

	public class MyLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location != null) {// 设置定位数据
				MyLocationData data = new MyLocationData.Builder()
						.accuracy(location.getRadius())
						.direction(100)
						.latitude(location.getLatitude())
						.longitude(location.getLongitude()).build();

				// 获取用户当前位置的坐标
				currentLatitude = location.getLatitude();
				// Each fix starts a new reverse lookup, so repeated fixes lead to repeated
				// callbacks.
				currentLongitude = location.getLongitude();
				requestAddress();
			}

		}

		@Override
		public void onReceivePoi(BDLocation location) {

		}

	}

	/**
	 * The coordinates are cast to float before the query, which keeps about seven significant
	 * digits; a latitude of 39.915123456 is sent as about 39.915123.
	 */
	private void requestAddress() {
		// 获取地理坐标
		LatLng ptCenter = new LatLng(
				Float.valueOf((float) currentLatitude),
				Float.valueOf((float) currentLongitude));
		// 反Geo搜索
		geoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(ptCenter));
	}

}
