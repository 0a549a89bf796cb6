/*
 * Tag-style TextView for a store name: a white rounded background with an outline, and single-line
 * centred text in the outline's colour.
 */
package com.evritro.utils;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

/**
 * 店铺名标签：圆角描边、单行居中的文字
 */
public class NewsTitleTextView extends TextView {
	private static final int TAG_COLOR = 0xFFE8541E;

	public NewsTitleTextView(Context context) {
		super(context);
		float density = getResources().getDisplayMetrics().density;
		GradientDrawable background = new GradientDrawable();
		background.setColor(0xFFFFFFFF);
		// The stroke is the density truncated to whole pixels, but never below 1; e.g. 1.5 gives 1
		// and 3 gives 3. The corner radius is 12 dp.
		background.setStroke(Math.max(1, (int) density), TAG_COLOR);
		background.setCornerRadius(12 * density);
		setBackgroundDrawable(background);
		setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		setTextColor(TAG_COLOR);
		setGravity(Gravity.CENTER);
		setSingleLine(true);
	}
}
