// Stand-in for the Baidu map demo's route overlays: a start marker, a marker at each further step's entrance, and a terminal marker.
package com.baidu.mapapi.overlayutil;

import java.util.ArrayList;
import java.util.List;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.RouteStep;

public abstract class RouteOverlay extends OverlayManager {
	RouteLine<? extends RouteStep> line;

	RouteOverlay(BaiduMap baiduMap) {
		super(baiduMap);
	}

	@Override
	public final List<OverlayOptions> getOverlayOptions() {
		List<OverlayOptions> options = new ArrayList<OverlayOptions>();
		if (line == null || line.getAllStep().isEmpty()) {
			return options;
		}
		List<? extends RouteStep> steps = line.getAllStep();
		for (int i = 0; i < steps.size(); i++) {
			options.add(new MarkerOptions().position(steps.get(i).getEntrace().getLocation())
					.icon(i == 0 ? getStartMarker() : null));
		}
		options.add(new MarkerOptions().position(steps.get(steps.size() - 1).getExit().getLocation())
				.icon(getTerminalMarker()));
		return options;
	}

	/** The start icon; there is no default image (null), subclasses give one. */
	public BitmapDescriptor getStartMarker() {
		return null;
	}

	public BitmapDescriptor getTerminalMarker() {
		return null;
	}
}
