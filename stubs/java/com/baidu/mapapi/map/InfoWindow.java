// Stand-in for the Baidu Map SDK's info window: keeps its view; draws nothing, so it is never tapped.
package com.baidu.mapapi.map;

import android.view.View;

import com.baidu.mapapi.model.LatLng;

public class InfoWindow {
	private final View view;

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick();
	}

	public InfoWindow(BitmapDescriptor bitmap, LatLng position, int yOffset,
			OnInfoWindowClickListener listener) {
		view = bitmap.view;
	}

	public InfoWindow(View view, LatLng position, int yOffset) {
		this.view = view;
	}

	/** For tests: the view shown (for a bitmap window, the view the bitmap was made from). */
	public View getView() {
		return view;
	}
}
