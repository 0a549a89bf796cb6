/*
 * Provides one lazily created instance that reports whether mobile data or Wi-Fi is connected.
 */
package common.util;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 检查网络连接状态
 */
public class NetworkChecker {
	
	private static NetworkChecker instance = null;
	private NetworkChecker() { }
	public static NetworkChecker getInstance() {
		if (instance == null) {
			instance = new NetworkChecker();
		}
		return instance;
	}
	
	/**
	 * A null activity reports false, and connections other than mobile and Wi-Fi are not checked,
	 * so a device using only those also reports false.
	 */
	public boolean isNetworkConnected(Activity activity) {
		boolean connected = false;
		if (activity != null) {
			ConnectivityManager connectivityManager = (ConnectivityManager) activity.
					getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mobileNetworkInfo = connectivityManager.
					getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			NetworkInfo wifiNetworkInfo = connectivityManager.
					getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			if ((mobileNetworkInfo != null && mobileNetworkInfo.isConnected())
					|| (wifiNetworkInfo != null && wifiNetworkInfo.isConnected())) {
				connected = true;
				CommonUtils.logDebug("-----------------联网成功-----------------------");
			} else {
				CommonUtils.logDebug("-----------------未联网-----------------------");
				connected = false;
			}
		}
		return connected;
	}
}
