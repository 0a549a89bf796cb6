// Stand-in for the Baidu map demo's overlay manager: puts a set of overlays on the map model, takes exactly those off again, and fits the map to them.
package com.baidu.mapapi.overlayutil;

import java.util.ArrayList;
import java.util.List;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BaiduMap.OnMarkerClickListener;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;

public abstract class OverlayManager implements OnMarkerClickListener {
	final BaiduMap baiduMap;
	private final List<Overlay> overlays = new ArrayList<Overlay>();

	public OverlayManager(BaiduMap baiduMap) {
		this.baiduMap = baiduMap;
	}

	public abstract List<OverlayOptions> getOverlayOptions();

	public final void addToMap() {
		removeFromMap();
		for (OverlayOptions options : getOverlayOptions()) {
			overlays.add(baiduMap.addOverlay(options));
		}
	}

	public final void removeFromMap() {
		for (Overlay overlay : overlays) {
			overlay.remove();
		}
		overlays.clear();
	}

	/** Centres the map on the overlays' markers, zoomed so that their span fits (level 18 shows about 500 m). */
	public void zoomToSpan() {
		if (overlays.isEmpty()) {
			return;
		}
		double south = 90, north = -90, west = 180, east = -180;
		for (Overlay overlay : overlays) {
			LatLng p = ((Marker) overlay).getPosition();
			south = Math.min(south, p.latitude);
			north = Math.max(north, p.latitude);
			west = Math.min(west, p.longitude);
			east = Math.max(east, p.longitude);
		}
		double span = DistanceUtil.getDistance(new LatLng(south, west), new LatLng(north, east));
		float zoom = (float) Math.max(3, Math.min(21, 18 - Math.log(Math.max(span, 1) / 500) / Math.log(2)));
		baiduMap.setMapStatus(MapStatusUpdateFactory.newLatLngZoom(
				new LatLng((south + north) / 2, (west + east) / 2), zoom));
	}

	/** Route nodes do nothing when tapped. */
	@Override
	public boolean onMarkerClick(Marker marker) {
		return false;
	}
}
