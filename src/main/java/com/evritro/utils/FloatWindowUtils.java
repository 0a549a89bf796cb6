/*
 * Shows and removes a floating overlay view through the system WindowManager. Both show methods
 * store the window manager in a shared static field. They build one static set of layout params on
 * the first call, and later calls reuse them, so the first show method to run fixes the type,
 * gravity and offsets. hideView removes the view through the stored manager and also ends any
 * pending request by dismissing the loading indicator.
 */
package com.evritro.utils;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageView;

import common.util.ShopActionHelper;
import common.util.CommonUtils;

public class FloatWindowUtils {

	private static WindowManager windowManager;

	public static LayoutParams layoutParams;

	public static void showView(Context ctx, ImageView view) {
		windowManager = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
		if (view != null) {
			// Params are built only while the field is null, so a later showViewAt call keeps
			// these offsets and ignores its own topY.
			if (layoutParams == null) {
				layoutParams = new LayoutParams();

				layoutParams.type = LayoutParams.TYPE_PHONE;
				layoutParams.format = PixelFormat.RGBA_8888;
				layoutParams.flags = LayoutParams.FLAG_NOT_FOCUSABLE; //不可聚焦
				// With bottom-right gravity, x and y are offsets from the right and bottom edges,
				// so y of 150dp lifts the view above the bottom.
				layoutParams.gravity = Gravity.BOTTOM | Gravity.RIGHT; 
				layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
				layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
				layoutParams.x = CommonUtils.dipToPx(ctx, 25);
				layoutParams.y = CommonUtils.dipToPx(ctx, 150);
			}

		}
		windowManager.addView(view, layoutParams);
	}

	public static void hideView(View view) {
		if (view != null && windowManager != null) {
			windowManager.removeView(view);
		}
		// The loading indicator is dismissed and the flag cleared whenever a request is still
		// marked active, even if no view was removed.
		if (ShopActionHelper.isRequesting) {
			CommonUtils.dismissLoading();
			ShopActionHelper.isRequesting = false;
		}
		
	}

	public static void showViewAt(Context ctx, View view, int topY) {
		windowManager = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
		if (view != null) {
			if (layoutParams == null) {
				layoutParams = new LayoutParams();

				layoutParams.type = LayoutParams.TYPE_PHONE;
				layoutParams.format = PixelFormat.RGBA_8888;
				layoutParams.flags = LayoutParams.FLAG_NOT_FOCUSABLE; //不可聚焦
				layoutParams.gravity = Gravity.BOTTOM | Gravity.RIGHT; 
				layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
				layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
				layoutParams.x = CommonUtils.dipToPx(ctx, 10);
				// topY is used as raw pixels and, under bottom gravity, is measured up from the
				// bottom edge.
				layoutParams.y = topY;
			}

		}
		windowManager.addView(view, layoutParams);
	}

}
