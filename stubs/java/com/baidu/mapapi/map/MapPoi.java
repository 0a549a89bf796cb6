// Stand-in for the Baidu Map SDK's tapped point of interest: the map draws no POIs, so none is ever made.
package com.baidu.mapapi.map;

public final class MapPoi {

	private MapPoi() {
	}
}
