// Stand-in for the Baidu geocoding service's reverse answer: the address of the nearest known place.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

public class ReverseGeoCodeResult extends SearchResult {
	private final LatLng location;
	private String address;
	private AddressComponent detail;

	ReverseGeoCodeResult(LatLng location) {
		this.location = location;
		if (location == null) {
			error = ERRORNO.RESULT_NOT_FOUND;
		} else {
			int row = Gazetteer.nearest(location);
			address = Gazetteer.address(row);
			detail = new AddressComponent();
			detail.city = Gazetteer.city(row);
		}
	}

	/** The point asked about. */
	public LatLng getLocation() {
		return location;
	}

	public String getAddress() {
		return address;
	}

	public AddressComponent getAddressDetail() {
		return detail;
	}

	public static class AddressComponent {
		/** Ends in 市, e.g. 北京市. */
		public String city;
	}
}
