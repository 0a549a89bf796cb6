// Stand-in for the Baidu geocoding service's forward answer: the point of the address.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

public class GeoCodeResult extends SearchResult {
	private LatLng location;
	private String address;

	GeoCodeResult(int row) {
		if (row < 0) {
			error = ERRORNO.RESULT_NOT_FOUND;
		} else {
			location = Gazetteer.location(row);
			address = Gazetteer.address(row);
		}
	}

	public LatLng getLocation() {
		return location;
	}

	public String getAddress() {
		return address;
	}
}
