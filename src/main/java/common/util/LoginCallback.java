/*
 * Single-method callback that AppState.checkLogin runs directly when already logged in.
 */
package common.util;

/**
 * 登录成功（或用户确认）后要执行的操作
 */
public interface LoginCallback {
	void onSuccess();
}
