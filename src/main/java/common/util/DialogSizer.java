/*
 * Sets an existing dialog's window width from the current display width, keeping the last measured
 * screen size in static fields.
 */
package common.util;

import android.app.Dialog;
import android.content.Context;
import android.view.WindowManager;

public class DialogSizer {
	static int screenWidth;
	static int screenHeight;
	static WindowManager windowManager;
	public static void setDialogWidthSixSevenths(Context context, Dialog dialog) {
		windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		screenWidth = windowManager.getDefaultDisplay().getWidth();
		screenHeight = windowManager.getDefaultDisplay().getHeight();
		WindowManager.LayoutParams p = dialog.getWindow().getAttributes();  // 获取对话框当前的参数值
		// Integer division runs first: a 1080 px screen gives 154 × 6 = 924 px, and the full-width
		// version gives 154 × 7 = 1078 px.
		p.width = (int) (screenWidth /7)*6; // 宽度设置为屏幕的6/7
		dialog.getWindow().setAttributes(p);     //设置生效
	}

	public static void setDialogFullWidth(Context context, Dialog dialog) {
		windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		screenWidth = windowManager.getDefaultDisplay().getWidth();
		screenHeight = windowManager.getDefaultDisplay().getHeight();
		WindowManager.LayoutParams p = dialog.getWindow().getAttributes();  // 获取对话框当前的参数值
		p.width = (int) (screenWidth /7)*7; // 宽度设置为全屏
		dialog.getWindow().setAttributes(p);     //设置生效
	}

}
