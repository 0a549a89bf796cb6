// Stand-in for the Baidu Map SDK's marker image: keeps the resource id or view it was made from; nothing is rendered.
package com.baidu.mapapi.map;

import android.view.View;

public final class BitmapDescriptor {
	final int resourceId;
	View view;

	BitmapDescriptor(int resourceId, View view) {
		this.resourceId = resourceId;
		this.view = view;
	}

	public void recycle() {
		view = null;
	}
}
