/*
 * Reads the platform status_bar_height dimension in pixels, or 0 when the resource is not found.
 */
package com.evritro.create;

import android.content.Context;

public class StatusBarUtils {
	/** 状态栏高度（像素） */
	public static int getStatusBarHeight(Context context) {
		int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
	}
}
