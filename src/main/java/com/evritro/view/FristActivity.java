/*
 * Acts as the launch screen: it initialises the map, push and analytics SDKs, fills static
 * request-header values, starts a background auto-login, and then decides where to go. A launch
 * carrying a STORID extra, such as one from a desktop shortcut this class builds, is forwarded
 * straight to NearShopActivity. Otherwise the first launch shows GuidingActivity after 4 s, and
 * later launches go through welcome, which after 2 s more routes push extras in welcome1. It also
 * publishes the static mCollectShopHandler, through which other screens add or remove store
 * shortcuts on the launcher.
 */
package com.evritro.view;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import cn.jallano.sidepurchase.R;

import com.alibaba.fastjson.JSON;
import com.baidu.mapapi.SDKInitializer;
import com.evritro.application.SysApplication;
import com.evritro.bean.ShopInfo;
import com.evritro.bean.UmengEvent;
import com.evritro.utils.DataSubmitListener;
import com.evritro.utils.PreferenceUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import common.http.NetworkTaskStarter;
import common.http.RequestParams;
import common.http.ResultCallback;
import common.util.AppState;
import common.util.CommonUtils;
import common.util.KeyCombiner;
import common.util.SessionUtil;

import info.response.ResponseLogin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.android.agoo.client.BaseRegistrar;

public class FristActivity extends BaseActivity {
	private SharedPreferences sp;
	private Intent intent;

	/**
	 * Set true by welcome1 when it routes a push of type 1 to 5; this class never resets it.
	 */
	public static boolean ISPush = false;
	/**
	 * Starts at -1; the shortcut listener sets it to 1 before adding a shortcut.
	 */
	public static int RETURN = -1;

	/**
	 * Created with the activity on the main thread, so welcome1 runs on the UI thread even though
	 * welcome sends the message from a worker thread.
	 */
	Handler logHandler = new Handler() {
		public void handleMessage(Message msg) {
			welcome1();
		}
	};

	/**
	 * Runs the 4000 ms delayed step in isShowingHome.
	 */
	private Handler handler = new Handler();

	/**
	 * Holds the last shortcut icon; onResume recycles it.
	 */
	private Bitmap bitmap = null;

	@Override
	public void initView() {
		// 在使用SDK各组件之前初始化context信息，传入ApplicationContext
		SDKInitializer.initialize(getApplicationContext());
		SysApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_first);
		// 推送的sdk接入方式
		PushAgent.getInstance(this).enable();
		// The push registration id is read only so it can be logged.
		String deviceid = BaseRegistrar.getRegistrationId(this);
		CommonUtils.logDebug("设备device_token" + deviceid);
		// The "count" file records whether the app has launched before; sp must be set here
		// because JumpNearShopActivity may call isShowingHome right away.
		sp = getSharedPreferences("count", Context.MODE_PRIVATE);

		// The header statics are filled before autoLogin sends its request.
		initReqHeader();
		autoLogin();
		// 处理附近店铺的跳转
		JumpNearShopActivity();

		// The listener is registered even when this activity has already finished on the STORID
		// path.
		CreateShortCutUtil();
	}

	@Override
	public void initData() {

	}

	/**
	 * 处理附近店铺的跳转
	 */
	private void JumpNearShopActivity() {
		// The launch intent itself is reused, so after setClass it still carries every original
		// extra to the store page.
		Intent intent = getIntent();// 获得Intent

		if (null != intent) {
			Bundle bundle = intent.getExtras();
			if (null != bundle) {
				String storId = bundle.getString("STORID");
				// Only a STORID extra triggers the forward; any other extras, including push
				// ext_type, go through isShowingHome and later welcome1.
				if (null != storId) {
					// 跳转前关闭仍在运行的店铺商品搜索页面
					if (C_NearShopGoodsActivity_search.instance != null
							&& !C_NearShopGoodsActivity_search.instance
									.isFinishing())
						C_NearShopGoodsActivity_search.instance.finish();
					// 绑定目标Activity
					intent.setClass(this, NearShopActivity.class);
					// RETURN 1 matches what storeShortcutIntent writes, so both entry paths look
					// the same to NearShopActivity.
					intent.putExtra("STORID", storId);
					intent.putExtra("RETURN", 1);
					startActivity(intent);
					// This path skips isShowingHome and its delay entirely.
					finish();// 销毁当前activity
				} else {
					// 当不是跳到指定的页面时
					isShowingHome();
				}

			} else {
				// 当不是跳到指定的页面时,如果是第一次启动，则显示引导界面，否则显示主页
				isShowingHome();
			}
		} else {
			// 当不是跳到指定的页面时,如果是第一次启动，则显示引导界面，否则显示主页
			isShowingHome();
		}

	}

	/**
	 * 店铺收藏数据通知监听
	 */
	public static DataSubmitListener mCollectShopHandler;

	/**
	 * Replaces the static listener on every initView, so it calls into the most recent
	 * FristActivity.
	 */
	private void CreateShortCutUtil() {
		/**
		 * 店铺收藏数据通知监听
		 * 
		 * @param storeId
		 *            收藏的店铺id
		 * @param storeName
		 *            收藏的店铺名
		 * @param logoUrl
		 *            店铺图片路径
		 * @param isAdd
		 *            是否添加收藏，true表示添加收藏，false 表示删除收藏
		 */
		mCollectShopHandler = new DataSubmitListener() {

			@Override
			public void onSubmit(String storeId, String storeName,
					String logoUrl, boolean isAdd) {
				// Example: onSubmit("12", "Shop", url, true) sets RETURN to 1 and installs a
				// shortcut named Shop that reopens this activity with STORID 12; with false, the
				// same name and intent are used to remove it.
				if (isAdd) {
					FristActivity.RETURN = 1;
					addShortcut(storeId, storeName, logoUrl);
				} else {
					delShortCut(storeId, storeName);
				}

			}
		};
	}

	/**
	 * Builds 15 spec entries in a local list: spec i, for i from 1 to 5, gets i values numbered 1
	 * to i.
	 */
	final void test() {
		List<ShopInfo.SpecData2> datas = new ArrayList<ShopInfo.SpecData2>();
		for (int i = 1; i < 6; i++) {
			String specId = String.valueOf(i);
			String specName = "specName" + String.valueOf(i);
			// 一个规格下面有多个规格值
			for (int j = 0; j < i; j++) {
				String specValueId = String.valueOf(j + 1);
				String specValueName = "valueName" + String.valueOf(j + 1);
				ShopInfo shopInfo = new ShopInfo();
				// SpecData2 is an inner class, so each entry needs an enclosing ShopInfo instance.
				ShopInfo.SpecData2 data = shopInfo.new SpecData2();
				data.specId = specId;
				data.specName = specName;
				data.specValueId = specValueId;
				data.specValueName = specValueName;
				datas.add(data);
			}

		}
	}

	// 线程休眠
	public void welcome() {
		// The 2000 ms pause runs on a worker thread so the UI stays responsive; with the 4000 ms
		// post in isShowingHome, a returning user waits about 6 s before welcome1.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(2000);
					// The message carries no data; its arrival alone triggers welcome1.
					Message msg = new Message();
					logHandler.sendMessage(msg);// 发送消息
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
			}
		}).start();
	}

	public void welcome1() {
		// No extras means a plain launch, which goes to HomesActivity without an analytics event.
		Bundle bundle = this.getIntent().getExtras();
		Intent goodIntent = new Intent();
		if (bundle == null) {
			goodIntent.setClass(FristActivity.this, HomesActivity.class);
			startActivity(goodIntent);
		} else {
			// ext_type picks the target: 1 and 5 open goods detail with the id extra, 2 and 4 open
			// the store page, 3 opens the browser with ext_url, and any other or missing value
			// opens the home screen.
			String type = bundle.getString("ext_type");
			// 商品
			if ("1".equals(type)) {
				goodIntent.putExtra("GOODSID", bundle.getString("id"));
				goodIntent.setClass(getApplicationContext(),
						GoodDerailActivity.class);
				startActivity(goodIntent);
				// 标识推送跳转
				ISPush = true;
				// Event flags reported: 1 for goods, 2 for stores, 4 for web pages and also for
				// unknown types.
				onEventByFlag(1);
			}
			// 店铺
			else if ("2".equals(type)) {
				// 标识推送跳转
				ISPush = true;
				goodIntent.putExtra("STORID", bundle.getString("id"));
				goodIntent.setClass(getApplicationContext(), NearShopActivity.class);
				startActivity(goodIntent);
				onEventByFlag(2);
			}
			// WEB
			else if ("3".equals(type)) {
				// 标识推送跳转
				ISPush = true;
				String url = bundle.getString("ext_url");
				goodIntent.putExtra("ACTIVITYURL", url);
				goodIntent.setClass(getApplicationContext(), BrowserActivity.class);
				startActivity(goodIntent);
				onEventByFlag(4);
			}
			// 店铺
			else if ("4".equals(type)) {
				String storId = bundle.getString("id");
				// 标识推送跳转
				ISPush = true;
				goodIntent.putExtra("STORID", storId);
				goodIntent.setClass(getApplicationContext(), NearShopActivity.class);
				startActivity(goodIntent);
				onEventByFlag(2);
			}
			// 商品
			else if ("5".equals(type)) {
				String goodId = bundle.getString("id");
				goodIntent.putExtra("GOODSID", goodId);
				goodIntent.setClass(getApplicationContext(), GoodDerailActivity.class);
				startActivity(goodIntent);
				// 标识推送跳转
				ISPush = true;
				onEventByFlag(1);
			}
			else {
				// Unknown types land on home, report flag 4, and leave ISPush unchanged.
				goodIntent.setClass(getApplicationContext(), HomesActivity.class);
				startActivity(goodIntent);
				onEventByFlag(4);
			}
		}
		// Every branch ends here, so this screen leaves the back stack after routing.
		finish();
	}

	/**
	 * 判断是否显示主页
	 */
	private void isShowingHome() {
		// Any stored non-zero value counts as a repeat launch; the first launch writes 2, and only
		// the zero test is ever made.
		if (sp.getInt("count", 0) == 0) {// 第一次启动
			SharedPreferences.Editor editor = sp.edit();
			editor.putInt("count", 2);
			// commit writes synchronously, so the flag is stored before the 4 s wait begins.
			editor.commit();
			// Both branches wait 4000 ms, which is how long the first-screen layout stays visible.
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					enterSplash();
				}
			}, 4000);
		} else {
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					welcome();
				}
			}, 4000);
		}
	}

	/**
	 * 跳转到引导界面
	 */
	private void enterSplash() {
		intent = new Intent(this, GuidingActivity.class);
		startActivity(intent);
		finish();
	}

	/**
	 * 创建桌面快捷方式
	 */
	public void addShortcut(String storeId, String storeName, String logoUrl) {

		CommonUtils.logDebug("创建桌面快捷方式：storeId：" + storeId + "--storename:" + storeName);
		CommonUtils.logDebug("创建桌面快捷方式店铺图片的logourl+：" + logoUrl);
		/**
		 * 同步加载店铺图片
		 */
		bitmap = ImageLoader.getInstance().loadImageSync(logoUrl);
		// The launcher needs the shortcut name, icon and target intent as extras of this
		// broadcast.
		Intent addShortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");

		addShortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, storeName);
		// duplicate false asks the launcher not to add a second icon with the same name.
		addShortcut.putExtra("duplicate", false);

		if (null != bitmap) {
			addShortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON, bitmap);
		} else {
			// 图片加载失败时使用默认图标
			BitmapDrawable bd = (BitmapDrawable) getResources().getDrawable(R.drawable.icon3);
			bitmap = bd.getBitmap();
			addShortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON, bitmap);
		}
		// Built by storeShortcutIntent so that delShortCut can later produce an equal intent.
		addShortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, storeShortcutIntent(storeId));
		sendBroadcast(addShortcut);
	}

	/*
	 * 删除店铺收藏图标
	 */
	private void delShortCut(String storeId, String storeName) {
		CommonUtils.logDebug("删除桌面快捷方式：storeId：" + storeId + "--storename:" + storeName);
		// The launcher finds the shortcut to remove by name and intent, so both must match what
		// addShortcut sent.
		Intent delIntent = new Intent("com.android.launcher.action.UNINSTALL_SHORTCUT");
		delIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, storeName);
		delIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, storeShortcutIntent(storeId));
		sendBroadcast(delIntent);
	}

	/** The intent a store's desktop shortcut opens: this screen, with the store to show. */
	private Intent storeShortcutIntent(String storeId) {
		Intent shortcutIntent = new Intent();
		shortcutIntent.setAction(Intent.ACTION_MAIN);
		// Targets this class, so tapping the shortcut reopens FristActivity, where
		// JumpNearShopActivity sees STORID and forwards to the store page.
		shortcutIntent.setClassName(this, this.getClass().getName());
		shortcutIntent.putExtra("STORID", storeId);
		shortcutIntent.putExtra("RETURN", 1);
		return shortcutIntent;
	}

	/**
	 * Fills the static platform, device id and version name fields in CommonUtils.
	 */
	private void initReqHeader() {
		CommonUtils.platform = "ANDROID";
		CommonUtils.deviceId = CommonUtils.getDeviceId(getApplicationContext());
		CommonUtils.versionName = CommonUtils
				.getVersionName(getApplicationContext());
	}

	/**
	 * A stored PWD is required, or no login is attempted; USERNAME is preferred, with MOBILE as
	 * the account otherwise, and if both are absent login receives null.
	 */
	private void autoLogin() {
		String userName = PreferenceUtils.getConfig(getApplicationContext(),
				"USERNAME", null);
		String pwd = PreferenceUtils.getConfig(getApplicationContext(), "PWD",
				null);
		CommonUtils.logDebug("自动登录前取出的用户：" + userName);

		if (pwd != null) {
			// 支持两种方式登录
			if (userName != null) {
				login(userName, pwd);
			} else {
				String mobile = PreferenceUtils.getConfig(
						getApplicationContext(), "MOBILE", null);
				CommonUtils.logDebug("自动登录前取出的用户MOBILE：" + mobile);
				login(mobile, pwd);
			}
		}
	}

	/**
	 * On code 200, stores the session in static fields and preferences; an empty response or any
	 * other code leaves the user logged out and shows nothing.
	 */
	public void login(String userName, String pwd) {

		RequestParams params = new RequestParams();

		params.url = "https://api.nearby.example/webapi/user/login";
		params.useEncryption = false;
		params.params = new HashMap<String, Object>();
		params.params.put("userName", userName);
		params.params.put("pwd", pwd);

		NetworkTaskStarter.execute(this, params, new ResultCallback() {

			@Override
			public void onResult(String response) {
				CommonUtils.logDebug("登录界面返回");
				if (!CommonUtils.isEmptyValue(response)) {

					ResponseLogin responseLogin = JSON.parseObject(response,
							ResponseLogin.class);

					if (responseLogin.code == 200) {
						CommonUtils.dismissLoading();
						CommonUtils
								.logDebug("自动登录：界面返回：cartGoodsNum = "
										+ responseLogin.cartGoodsNum);
						// 保存到购物车图标旁的小黑点
						M_LoginActivity.cartGoodsNum = responseLogin.cartGoodsNum;
						// 保存头像
						M_LoginActivity.avatarUrl = responseLogin.avatar;

						SessionUtil.saveCounts(responseLogin);
						// 将token保存为全局变量，方便调用
						M_LoginActivity.token = responseLogin.token;
						// The combined key is derived from both the token and the randCode of the
						// same response.
						M_LoginActivity.combinedKey = KeyCombiner.combineKey(
								responseLogin.token, responseLogin.randCode);
						// 保存积分
						PreferenceUtils.saveConfig(getApplicationContext(),
								"POINTS", responseLogin.points);

						// Set last, after every session value has been stored.
						AppState.isLoggedIn = true;

					}
				}
			}
		}, 1);

	}

	/**
	 * 上报推送跳转类型的统计事件
	 */
	private void onEventByFlag(int flag) {
		UmengEvent.getInstance().pushType(this, flag);
	}

	/**
	 * MobclickAgent onResume and onPause are paired so analytics can time visits to this screen.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);

		if (null != bitmap) {
			bitmap.recycle();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);

	}

}
