// Stand-in for the Baidu Location SDK's client (a device): after start() it posts to the main looper the fix that the system property stub.location gives ("lat,lng", default 39.929707,116.524028).
package com.baidu.location;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class LocationClient {
	private static final String DEFAULT_LOCATION = "39.929707,116.524028";
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();

	private final Runnable fix = new Runnable() {
		@Override
		public void run() {
			String[] point = System.getProperty("stub.location", DEFAULT_LOCATION).split(",");
			BDLocation location = new BDLocation(Double.parseDouble(point[0].trim()),
					Double.parseDouble(point[1].trim()), 30f);
			for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
				listener.onReceiveLocation(location);
			}
			if (option.scanSpan >= 1000) {
				handler.postDelayed(this, option.scanSpan);
			}
		}
	};

	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void unRegisterLocationListener(BDLocationListener listener) {
		listeners.remove(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	/** Posts a fix (again when already started); the setting is read when it is delivered. */
	public void start() {
		handler.removeCallbacks(fix);
		handler.post(fix);
	}

	/** Fixes not yet delivered are dropped. */
	public void stop() {
		handler.removeCallbacks(fix);
	}
}
