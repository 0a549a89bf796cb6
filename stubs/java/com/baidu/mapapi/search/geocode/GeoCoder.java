// Stand-in for the Baidu geocoding service: answers from a small table of places, each answer posted to the main looper in the order asked.
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

public class GeoCoder {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private OnGetGeoCoderResultListener listener;
	private boolean destroyed;

	private GeoCoder() {
	}

	public static GeoCoder newInstance() {
		return new GeoCoder();
	}

	public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
		this.listener = listener;
	}

	/** The point of the most specific place that city + address names; else RESULT_NOT_FOUND. */
	public boolean geocode(GeoCodeOption option) {
		final GeoCodeResult result = new GeoCodeResult(Gazetteer.find(
				(option.city == null ? "" : option.city)
						+ (option.address == null ? "" : option.address)));
		post(() -> listener.onGetGeoCodeResult(result));
		return true;
	}

	/** The address of the known place nearest to the point. */
	public boolean reverseGeoCode(ReverseGeoCodeOption option) {
		final ReverseGeoCodeResult result = new ReverseGeoCodeResult(option.location);
		post(() -> listener.onGetReverseGeoCodeResult(result));
		return true;
	}

	/** Answers not yet delivered are dropped. */
	public void destroy() {
		destroyed = true;
	}

	private void post(final Runnable delivery) {
		handler.post(() -> {
			if (listener != null && !destroyed) {
				delivery.run();
			}
		});
	}
}
