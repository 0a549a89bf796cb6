// Stand-in for the Baidu Location SDK's fix: a bd09ll point with its accuracy radius.
package com.baidu.location;

public class BDLocation {
	private final double latitude, longitude;
	private final float radius;

	BDLocation(double latitude, double longitude, float radius) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.radius = radius;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	/** Accuracy in metres. */
	public float getRadius() {
		return radius;
	}
}
