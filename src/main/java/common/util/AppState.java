/*
 * isLoggedIn decides whether checkLogin runs the callback directly or passes it to
 * LoginDialog.show with the prompt. SessionUtil.clearSession resets the flag to false.
 * setLoginCallback, requireLogin and checkAndRun all delegate to checkLogin with their arguments
 * unchanged.
 */
package common.util;

import android.app.Activity;

/**
 * App的登录状态
 */
public class AppState {
	/** 是否已经登录 */
	public static boolean isLoggedIn;
	/** 登录成功后要执行的操作 */
	public static LoginCallback pendingAction;

	/**
	 * 已登录就立即执行callback，否则弹出登录框，登录成功后再执行
	 */
	public static void checkLogin(Activity activity, int loginPrompt, LoginCallback callback) {
		if (isLoggedIn) {
			callback.onSuccess();
		} else {
			LoginDialog.show(activity, loginPrompt, callback);
		}
	}

	public static void setLoginCallback(Activity activity, int loginPrompt, LoginCallback callback) {
		checkLogin(activity, loginPrompt, callback);
	}

	public static void requireLogin(Activity activity, int loginPrompt, LoginCallback callback) {
		checkLogin(activity, loginPrompt, callback);
	}

	public static void checkAndRun(Activity activity, int loginPrompt, LoginCallback callback) {
		checkLogin(activity, loginPrompt, callback);
	}
}
