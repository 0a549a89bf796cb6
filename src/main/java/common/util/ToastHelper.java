/*
 * Shows short toasts centred on screen and offset 70 pixels on the y axis. showToast does nothing
 * for a null context, but showNoDataToast has no such check, so it needs a non-null context.
 */
package common.util;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

/**
 * Toast提示工具类
 */
public class ToastHelper {
    
    /**
     * 显示自定义Toast
     * @param context 上下文
     * @param text 提示文字
     */
    public static void showToast(Context context, String text) {
        if (context != null) {
            Toast toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 70);
            toast.show();
        }
    }
    
    /**
     * 显示无数据提示
     * @param context 上下文
     */
    public static void showNoDataToast(Context context) {
        Toast toast = Toast.makeText(context, "未能获取到数据", Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 70);
        toast.show();
    }
}
