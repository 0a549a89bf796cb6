/*
 * Writes and clears login details in preferences via PreferenceUtils under USERID, USERNAME,
 * MOBILE and PWD. It also copies the two counts from a ResponseLogin into ShopActionHelper's
 * static counters.
 */
package common.util;

import android.content.Context;

import com.evritro.utils.PreferenceUtils;

import info.response.ResponseLogin;

/**
 * 保存和清除登录信息（自动登录用的用户名、手机号和MD5密码）
 */
public class SessionUtil {

	public static void saveSession(Context context, String userId, String userName, String mobile, String cartGoodsNum, String md5Password) {
		PreferenceUtils.saveConfig(context, "USERID", userId);
		PreferenceUtils.saveConfig(context, "USERNAME", userName);
		PreferenceUtils.saveConfig(context, "MOBILE", mobile);
		PreferenceUtils.saveConfig(context, "PWD", md5Password);
	}

	/** 登录返回的省钱宝和现金券数量 */
	public static void saveCounts(ResponseLogin responseLogin) {
		ShopActionHelper.pigCount = responseLogin.saveGoodsNum;
		ShopActionHelper.voucherCount = responseLogin.vocherNum;
	}

	/** 退出登录或token失效：不再自动登录 */
	public static void clearSession(Context context) {
		AppState.isLoggedIn = false;
		// Only USERID and PWD are cleared; USERNAME and MOBILE are left in place.
		PreferenceUtils.saveConfig(context, "USERID", null);
		PreferenceUtils.saveConfig(context, "PWD", null);
	}
}
