// Stand-in for the Baidu Map SDK's distance helper: great-circle distance by the haversine formula.
package com.baidu.mapapi.utils;

import com.baidu.mapapi.model.LatLng;

public class DistanceUtil {
	private static final double EARTH_RADIUS = 6378137.0;

	/** Distance between the two points in metres. */
	public static double getDistance(LatLng a, LatLng b) {
		double lat1 = Math.toRadians(a.latitude), lat2 = Math.toRadians(b.latitude);
		double sinLat = Math.sin((lat1 - lat2) / 2);
		double sinLng = Math.sin(Math.toRadians(a.longitude - b.longitude) / 2);
		double h = sinLat * sinLat + Math.cos(lat1) * Math.cos(lat2) * sinLng * sinLng;
		return 2 * EARTH_RADIUS * Math.asin(Math.sqrt(h));
	}
}
