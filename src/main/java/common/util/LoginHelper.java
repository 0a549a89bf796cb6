/*
 * Logs in with credentials stored in preferences and, on success, publishes the session. Token,
 * avatar, combined key and cart count go into static fields of M_LoginActivity, counts and session
 * go into SessionUtil, and points go into preferences. AppState.isLoggedIn is set before the
 * caller's LoginCallback runs. autoLogin stores the activity and callback in static fields that
 * login's response handler reads, so login depends on an earlier autoLogin call. Failures dismiss
 * the loading dialog and show an alert instead of calling back.
 */
package common.util;

import android.app.Activity;

import com.evritro.utils.PreferenceUtils;
import com.evritro.view.M_LoginActivity;
import com.alibaba.fastjson.JSON;

import common.http.NetworkTaskStarter;
import common.http.RequestParams;
import common.http.ResultCallback;

import info.response.ResponseLogin;

import java.util.HashMap;

/**
 * 调用autoLogin方法，成功登陆后会在参数LoginCallback的onSuccess()方法里处理后续流程
 */
public class LoginHelper {
	
	private static Activity activity;
	
	private static LoginCallback listener;
	
	public static void autoLogin(Activity activity, LoginCallback callback) {
		LoginHelper.listener = callback;
		LoginHelper.activity = activity;
		
		initDeviceInfo(activity);
		String username, password;
		username = PreferenceUtils.getConfig(activity, "USERNAME", null);
		password = PreferenceUtils.getConfig(activity, "PWD", null);
		CommonUtils.logDebug("自动登录前取出的用户："+username+"--密码："+(password != null ? "******" : null));
		// Without a stored password nothing is sent and the callback never fires. Without a stored
		// username the MOBILE entry is sent, even if it is also null.
		if (password != null) {
			if (username != null) {
				login(username, password);
			}else{
				username = PreferenceUtils.getConfig(activity, "MOBILE", null);
				CommonUtils.logDebug("自动登录前取出的用户MOBILE："+username);
				login(username, password);
			}
		}
	}
	private static void initDeviceInfo(Activity activity) {
		//获取手机信息
		CommonUtils.platform = "ANDROID";
		CommonUtils.deviceId = CommonUtils.getDeviceId(activity);
		CommonUtils.versionName = CommonUtils.getVersionName(activity);
	}
	/**
	 * The password is sent exactly as stored and saved back into the session on success.
	 */
	public static void login(final String username, final String md5Password) {
		RequestParams params = new RequestParams();
		params.url = "https://www.jallano.cn/webapi/user/login";
		params.useEncryption = false;
		params.params = new HashMap<String, Object>();
		params.params.put("userName", username);
		params.params.put("pwd", md5Password);
		ResultCallback callback = new ResultCallback() {
			@Override
			public void onResult(String result) {
				CommonUtils.logDebug("response = " + result);
				//如果成功登录就执行LoginCallback里的onSuccess
				if (!CommonUtils.isEmptyValue(result)) {
					ResponseLogin responseLogin = JSON.parseObject(result, ResponseLogin.class);
					if ((responseLogin.code) == 200) {
						CommonUtils.dismissLoading();
						//保存服务器返回的Token
						M_LoginActivity.token = responseLogin.token;
						M_LoginActivity.avatarUrl = responseLogin.avatar;

						//由Token和randCode组合成密钥
						String randCode = responseLogin.randCode;
						M_LoginActivity.combinedKey = KeyCombiner.combineKey(M_LoginActivity.token, randCode);
						CommonUtils.logDebug("Dialog组合成的key:" + (M_LoginActivity.combinedKey != null ? "******" : null));

						// A missing cart count becomes "0" before it is stored in both
						// M_LoginActivity and the session.
						if(responseLogin.cartGoodsNum == null)
							responseLogin.cartGoodsNum = "0";

						M_LoginActivity.cartGoodsNum = responseLogin.cartGoodsNum;
						SessionUtil.saveCounts(responseLogin);
						//App状态「已经登陆」
						AppState.isLoggedIn = true;
						SessionUtil.saveSession(activity, responseLogin.userId, responseLogin.userName, responseLogin.mobile, responseLogin.cartGoodsNum, md5Password);

						//保存积分
						PreferenceUtils.saveConfig(activity, "POINTS", responseLogin.points);
						listener.onSuccess();
					} else {
						CommonUtils.dismissLoading();
						CommonUtils.showAlertDialog(activity, responseLogin.msg);
					}
				} else {
					CommonUtils.dismissLoading();
					CommonUtils.showAlertDialog(activity, "加载数据失败，请重新再试");
				}	
			}			
		};
		NetworkTaskStarter.execute(activity, params, callback, 1);
	}	
}
