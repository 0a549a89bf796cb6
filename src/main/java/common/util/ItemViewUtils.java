/*
 * Sizes a cell of a two-column grid from the display width, with a square image.
 */
package common.util;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

/**
 * 两列商品格子：格子宽为屏幕的一半，图片为正方形
 */
public class ItemViewUtils {
	public static void bindItemViews(Activity activity, RelativeLayout itemLayout, ImageView image) {
		// A 1080-pixel display gives a 540-pixel square image and a 540 minimum cell width.
		// Integer division drops an odd pixel, so 1081 also gives 540.
		int width = activity.getWindowManager().getDefaultDisplay().getWidth() / 2;
		ViewGroup.LayoutParams params = image.getLayoutParams();
		params.width = width;
		params.height = width;
		image.setLayoutParams(params);
		itemLayout.setMinimumWidth(width);
	}
}
