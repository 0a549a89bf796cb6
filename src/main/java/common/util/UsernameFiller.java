/*
 * Pre-fills the login field from stored preferences, preferring the saved mobile number over the
 * saved account name.
 */
package common.util;

import android.content.Context;
import android.widget.EditText;

import com.evritro.utils.PreferenceUtils;

public class UsernameFiller {
    public static void fillLoginName(Context mContext, EditText usernameField) {
        String usernames2 = PreferenceUtils.getConfig(mContext, "USERNAME", ""); // 登陆账号
        String moile = PreferenceUtils.getConfig(mContext, "MOBILE", ""); // 登陆手机号
        CommonUtils.logDebug("登录要给输入框moile:" + moile);
        CommonUtils.logDebug("登录要给输入框usename:" + usernames2);
        // 手机号不为空则读手机号，否则读账号
        if ((moile == null) || ("".equals(moile.trim()))) {
            // Reached when the mobile is null, empty or only spaces. If the account name is unset
            // too, the field receives the empty default.
            usernameField.setText(usernames2);
        } else {
            usernameField.setText(moile);
        }
    }
}
