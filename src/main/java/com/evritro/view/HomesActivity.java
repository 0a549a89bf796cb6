/*
 * Hosts the app's five-tab home screen and keeps the shared location state behind it. onCreate
 * starts Baidu location updates, a reverse geocoder, background table creation and area loading,
 * and a version check, then builds the tabs from the layout. Each location fix flows through
 * updateDistance, reverseGeocode and the geocoder callbacks, which write address, city,
 * coordinates and cityId into DemoApplication and the static cityId field. The city list is
 * fetched once if missing and is then used to map the city name to an id. Static fields let other
 * screens read the current tab, the badge view and the location result, and switch tabs through
 * them.
 */
package com.evritro.view;

import com.alibaba.fastjson.JSON;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import cn.jallano.sidepurchase.R;
import cn.jallano.sidepurchase.database.LocalStore;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.evritro.application.DemoApplication;
import com.evritro.application.SysApplication;
import com.evritro.bean.CityMassage;

import common.http.NetworkTaskStarter;
import common.http.RequestParams;
import common.http.ResultCallback;
import common.util.ApkUpdater;
import common.util.AreaDataLoader;
import common.util.CommonUtils;
import common.util.GlobalSettings;
import common.util.LoadingDialog;
import common.util.NetworkChecker;

import info.response.ResponseM_PC_VersionUpdate;

import java.util.HashMap;
import java.util.List;

public class HomesActivity extends TabActivity implements OnGetGeoCoderResultListener {

	/**
	 * Static so other screens can read them; both stay null until something assigns them.
	 */
	public static String currentCity,currentAddress;
	/**
	 * Assigned in setupMessageView; refreshMessageBadge only touches it when CommonUtils.isDebug
	 * is true, so in other builds it is never dereferenced.
	 */
	public static TextView personMessageView;
	public static float distanceMeters = 0.0f;//两点距离
	public static LocationClientOption locationOption;
	public static LocationClient locationClient;//百度定位客户端
	/**
	 * Written together with currentView by setCurrentTab whenever the user picks a radio button.
	 */
	public static int currentTab = 0;//全局变量记录当前标签位置
	/**
	 * Starts at -1, so switchTab(-1) in onRestart falls to the default branch and changes nothing
	 * until a tab has been picked.
	 */
	public static int currentView = -1;
	/**
	 * Cleared at the end of onCreate; when something sets it true, the next onRestart restores the
	 * tab stored in currentView.
	 */
	public static boolean restartFlag = false;
	/**
	 * Fallback city id, used by the geocoder error paths and by findCityId when no city name
	 * matches.
	 */
	public static String cityId = "35";
	public static boolean pendingTabReset = false;
	public static CityMassage cityData = null; // 查询城市
	public static int savedTabIndex = -1;
	/**
	 * Static so the static checkRadioButton can reach the group; it must be assigned by
	 * initRadioGroup before any tab switch.
	 */
	private static RadioGroup tabRadioGroup;
	private static TabHost tabHost; 

	private Intent nearStoreIntent,nearGoodsIntent,firstIntent,centerIntent,commentIntent;
	/**
	 * Never assigned here, so the Home_Center tab always gets its default value of 0 as "index".
	 */
	int tabIndex;
	private String versionState;// 版本更新状态
	private Handler updateHandler;
	private LocalStore databaseInitializer;//本地数据库初始化
	Bundle tabArgs = new Bundle();
	private DemoApplication app;
	private BaiduLocationListener locationListener; // 百度定位监听器
	private double latitude,longitude;// 纬度和经度
	/**
	 * Counts successful reverse geocodes that set the address; only the first one writes it.
	 */
	private int addressSet;
	GeoCoder geoCoder = null;
	int searchMode = 1;
	private Object lock = new Object();
	private volatile int loadCount = 1;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//在使用SDK各组件之前初始化context信息，传入ApplicationContext
		//注意该方法要再setContentView方法之前实现
		SDKInitializer.initialize(getApplicationContext());

		// 获取Application
		app = (DemoApplication) this.getApplication();
		
		// 清空城市列表
		app.setCityList(null);

		// 初始化百度定位
		initLocation();

		// 创建反地理编码器
		geoCoder = GeoCoder.newInstance();
		// Both forward and reverse geocode results come back to this activity's two callback
		// methods.
		geoCoder.setOnGetGeoCodeResultListener(this);

		// 初始化本地数据库
		databaseInitializer = new LocalStore(HomesActivity.this);

		// 初始化所有全局配置
		initAppState();

		// 初始化版本更新handler
		initUpdateHandler();

		// 获取版本更新的信息
		checkVersionUpdate();

		SysApplication.getInstance().addActivity(this);

		// The layout must be inflated before the three setup calls below, because they look up
		// views by id.
		setContentView(R.layout.activity_home);

		initRadioGroup();
		setupMessageView();
		initTabs();

		// Resets the shared back-navigation state to the value used for the main tab, which is the
		// tab shown first.
		LoadingDialog.backHomeState = -1;
		restartFlag = false;
	}

	private void setupMessageView() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels;

		if (!CommonUtils.isDebug) {
			personMessageView = (TextView) findViewById(R.id.message_person);
		} else {
			personMessageView = (TextView) findViewById(R.id.message_person);
			FrameLayout.LayoutParams layoutParams = (android.widget.FrameLayout.LayoutParams) personMessageView
					.getLayoutParams();
			// Moves the badge over the fifth button: on a 1080 px wide screen, 1080 * 18 / 25 =
			// 19440 / 25 = 777 px with integer division.
			layoutParams.leftMargin = width * 18 / 25;
			personMessageView.setLayoutParams(layoutParams);
			// Shows the initial count only in debug builds, matching the isDebug checks in
			// refreshMessageBadge.
			refreshMessageBadge();
		}
	}

	/**
	 * Sets the message badge.
	 */
	public static void refreshMessageBadge() {
		// Null, empty and "0" all hide the badge; any other string is shown as written.
		String cartGoodsNum = M_LoginActivity.cartGoodsNum;
		if (null == cartGoodsNum || "".equals(cartGoodsNum) || cartGoodsNum.equals("0")) {
			if (CommonUtils.isDebug) {
				personMessageView.setVisibility(View.INVISIBLE);
			}
		} else {
			if (CommonUtils.isDebug) {
				personMessageView.setVisibility(View.VISIBLE);
				personMessageView.setText(cartGoodsNum);
			}
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();

		CommonUtils.logDebug("home----IS_ONRESTART:" + restartFlag);
		CommonUtils.logDebug("home----CURRENT_VIEW:" + currentView);

		if (restartFlag) {
			// Only when restartFlag is set: restores the stored tab and radio button.
			switchTab(currentView);
		}

		// Refreshed on each restart because another screen may have changed
		// M_LoginActivity.cartGoodsNum while this one was stopped.
		refreshMessageBadge();
	}

	/**
	 * Initializes the radio group.
	 */
	private void initRadioGroup() {
		tabRadioGroup = (RadioGroup) findViewById(R.id.home_radio_button_group);
	}

	/**
	 * Initializes the tabs.
	 */
	private void initTabs() {
		tabHost = this.getTabHost(); //获得Tab选项卡对象
	
		firstIntent = new Intent(this, Home_First.class);
		nearGoodsIntent = new Intent(this, Home_NearGoods.class);
		nearStoreIntent = new Intent(this, Home_NearStore.class);
		commentIntent = new Intent(this, Home_Comment.class);
		centerIntent = new Intent(this, Home_Center.class);
		// tabArgs holds only this index and is attached to the personal-center intent only.
		tabArgs.putInt("index", tabIndex);
		centerIntent.putExtras(tabArgs);
		
		// The tag strings added here are the keys that the listener and switchTab pass to
		// setCurrentTabByTag; they must stay in step.
		tabHost.addTab(tabHost.newTabSpec("MAIN_ACTIVITY").setIndicator("MAIN_ACTIVITY").setContent(firstIntent));
		tabHost.addTab(tabHost.newTabSpec("NEARGOODS_ACTIVITY").setIndicator("NEARGOODS_ACTIVITY").setContent(nearGoodsIntent));
		tabHost.addTab(tabHost.newTabSpec("CATEGORY_ACTIVITY").setIndicator("CATEGORY_ACTIVITY").setContent(nearStoreIntent));
		tabHost.addTab(tabHost.newTabSpec("TAB_COMMENT").setIndicator("TAB_COMMENT").setContent(commentIntent));
		tabHost.addTab(tabHost.newTabSpec("TAB_MYHOME").setIndicator("TAB_MYHOME").setContent(centerIntent));
		
		// The first tab is selected in code; the radio group is not changed here.
		tabHost.setCurrentTabByTag("MAIN_ACTIVITY");
		
		//设置RadioRoup的监听
		tabRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.home_samecity://同城特价
					LoadingDialog.backHomeState = -1;
					CommonUtils.logDebug("home页面的：设置当前选中书签：TAB_MAIN");
					// Records the index before switching, so onRestart can restore this tab later.
					setCurrentTab(0);
					tabHost.setCurrentTabByTag("MAIN_ACTIVITY");
					break;
				case R.id.home_neargoods://附近商品
					LoadingDialog.backHomeState = 1;
					CommonUtils.logDebug("home页面的：设置当前选中书签：TAB_NEARGOODS");
					setCurrentTab(1);
					tabHost.setCurrentTabByTag("NEARGOODS_ACTIVITY");
					break;
				case R.id.home_nearstore:
					LoadingDialog.backHomeState = 1;
					CommonUtils.logDebug("home页面的：设置当前选中书签：TAB_CATEGORY");
					setCurrentTab(2);
					tabHost.setCurrentTabByTag("CATEGORY_ACTIVITY");
					break;
				case R.id.home_tab_comment:
					LoadingDialog.backHomeState = -1;
					setCurrentTab(3);
					tabHost.setCurrentTabByTag("TAB_COMMENT");
					break;
				case R.id.home_tab_personal:
					LoadingDialog.backHomeState = -1;
					setCurrentTab(4);
					tabHost.setCurrentTabByTag("TAB_MYHOME");
					break;
				default:
					break;
				}
			}
		});
	}

	/**
	 * Keeps currentTab and currentView the same; only this listener path calls it.
	 */
	private void setCurrentTab(int index) {
		currentTab = index;
		currentView = index;
	}

	/**
	 * Switch tab.
	 */
	public void switchTab(int index) {
		// Switches both the hosted tab and the radio button, but does not call setCurrentTab
		// itself.
		CommonUtils.logDebug("home页面的：设置当前选中书签位置："+index);
		switch (index) {
		case 0://同城特价
			LoadingDialog.backHomeState = -1;
			CommonUtils.logDebug("home页面的：设置当前选中书签：0");
			tabHost.setCurrentTabByTag("MAIN_ACTIVITY");
			checkRadioButton(0);
			// Only clears the flag when tab 0 is shown; nothing else here reads it.
			if (pendingTabReset) {
				pendingTabReset = false;
			}
			break;
		case 1:
			LoadingDialog.backHomeState = -1;
			CommonUtils.logDebug("home页面的：设置当前选中书签：0");
			tabHost.setCurrentTabByTag("NEARGOODS_ACTIVITY");
			checkRadioButton(1);
			break;
		case 2:
			LoadingDialog.backHomeState = 1;
			CommonUtils.logDebug("home页面的：设置当前选中书签：TAB_INDEX2");
			tabHost.setCurrentTabByTag("CATEGORY_ACTIVITY");
			checkRadioButton(2);
			break;
		case 3:
			LoadingDialog.backHomeState = 1;
			CommonUtils.logDebug("home页面的：设置当前选中书签：TAB_INDEX3");
			tabHost.setCurrentTabByTag("TAB_COMMENT");
			checkRadioButton(3);
			break;
		case 4:
			LoadingDialog.backHomeState = -1;
			CommonUtils.logDebug("home页面的：设置当前选中书签：TAB_INDEX4");
			tabHost.setCurrentTabByTag("TAB_MYHOME");
			checkRadioButton(4);
			break;
		default:
			break;
		}

	}

	/**
	 * Check radio button.
	 */
	public  static void checkRadioButton(int index) {
		// Assumes the group's first five children are RadioButtons in tab order; another kind of
		// view at those positions would fail the cast.
		for (int i = 0; i < 5; ++i) {
			RadioButton rb = (RadioButton) tabRadioGroup.getChildAt(i);
			if (i == index) {
				rb.setChecked(true);
			} else {
				rb.setChecked(false);
			}
		}
	}

	private void initAppState() {

		// 创建表
		createDatabase();

		// 加载本地数据
		loadLocalData();

		// Stores a 5 dp swipe threshold converted to pixels for the current screen density, for
		// other screens to read.
		GlobalSettings.minSwipeDistance = CommonUtils.dipToPx(
				getApplicationContext(), 5.0f);
		CommonUtils.logDebug("-------------TextActivity:屏幕滑动scrollY:"
				+ GlobalSettings.minSwipeDistance);
	}

	/**
	 * 在后台线程加载地区数据
	 */
	private void loadLocalData() {
		// Runs on its own thread so loading area data does not block onCreate; nothing here waits
		// for it to finish.
		Thread thread = new Thread(new Runnable() {

			public void run() {
				AreaDataLoader.loadAreaData(getApplicationContext());
			}
		});

		thread.start();
	}

	/**
	 * 启动时创建数据库
	 */
	private void createDatabase() {

		CommonUtils.logDebug("启动时创建数据库");
		// 创建本地数据库
		new Thread(new Runnable() {
			public void run() {

				databaseInitializer.createNearGoodsTable();// 创建附近商品表
				databaseInitializer.createNearShopTable();// 创建附近商家表
				databaseInitializer.createCategoryTable();// 创建分类表
				databaseInitializer.createCaptureTable();// 创建闪购表
				databaseInitializer.createSearchGoodsTable();// 创建搜索商品表
				databaseInitializer.createSearchShopsTable();// 创建搜索商户表
				databaseInitializer.createAddressTable();// 创建地址表
			}

		}).start();
	}

	/**
	 * Create Handler instance
	 */
	private void initUpdateHandler() {
		// Made on the main thread in onCreate, so messages sent from the network callback are
		// handled on the UI thread, where dialogs and toasts can be shown.
		updateHandler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				switch (msg.what) {

				// Sent by notifyVersionUpdate for any state other than "0"; the dialog appears
				// only for "2" (code -3) or "1" (code -2), while other states only dismiss the
				// loading view.
				case -1:
					CommonUtils.dismissLoading();
					ResponseM_PC_VersionUpdate info = (ResponseM_PC_VersionUpdate) msg.obj;
					String apkurl = info.data.newDownloadUrl;
					CommonUtils.logDebug("apkurl:" + info.data.newDownloadUrl);
					CommonUtils.logDebug("接受的oldState:" + versionState);
					CommonUtils.logDebug("版本信息提示的info.data.newVersionInfo:"+info.data.newVersionInfo);
					ApkUpdater updater = ApkUpdater.getInstance();
					updater.init(HomesActivity.this, "DealsApp.apk","DealsApp", apkurl);
					// Reads versionState, which notifyVersionUpdate sets before sending this
					// message.
					if (versionState.equals("2")) {
						info.data.newVersionInfo = "检测到新版本,旧版本已过期";
						updater.showUpdateDialog(-3, info.data.newVersionInfo);
					} else if (versionState.equals("1")) {
						info.data.newVersionInfo = "检测到新版本";
						updater.showUpdateDialog(-2, info.data.newVersionInfo);
					}

					break;

				case -5:
					Toast.makeText(HomesActivity.this, "JSON解析出错",Toast.LENGTH_SHORT).show();
					break;
				case -3:
					Toast.makeText(getApplicationContext(), "URL错误",Toast.LENGTH_SHORT).show();
					break;
				case -4:
					Toast.makeText(HomesActivity.this, "网络异常",Toast.LENGTH_SHORT).show();
					break;
				}

			}
		};

	}

	/**
	 * Check version update.
	 */
	public void checkVersionUpdate() {
		RequestParams params = new RequestParams();
		params.url = "https://www.store.example/webapi/system/versionInfo";
		params.useEncryption = false;
		params.params = new HashMap<String, String>();
		// Only the platform type is sent; the server's reply decides whether an update is offered.
		params.params.put("type", "ANDROID");

		NetworkTaskStarter.execute(HomesActivity.this, params,
				new ResultCallback() {

					@Override
					public void onResult(String response) {

						CommonUtils.logDebug("版本更新：response = " + response);

						// An empty reply is ignored and a code other than 200 is only logged, so
						// neither shows anything to the user.
						if (!CommonUtils.isEmptyValue(response)) {
							ResponseM_PC_VersionUpdate update = JSON
									.parseObject(response,
											ResponseM_PC_VersionUpdate.class);
							if (update.code == 200) {
								notifyVersionUpdate(update);

							} else {
								CommonUtils.logDebug("---------------版本更新：update.msg："
										+ update.msg);
							}

						}

					}
				}, 1);
	}

	/**
	 * For state "0" the message keeps what = 0, which matches no case in the handler, so nothing
	 * happens.
	 */
	private void notifyVersionUpdate(ResponseM_PC_VersionUpdate info) {

		Message message = Message.obtain();

		// Set before sendMessage so the handler can read it when it runs.
		versionState = info.data.state;

		if (!versionState.equals("0")) {
			message.what = -1;

			message.obj = info;
		}
		updateHandler.sendMessage(message);

	}

	/**
	 * 初始化百度定位
	 */
	public void initLocation() {
		// 定位到自己的位置
		locationListener = new BaiduLocationListener();
		locationClient = new LocationClient(this);
		locationClient.registerLocationListener(locationListener);
		locationOption = new LocationClientOption();
		// 打开gps
		locationOption.setOpenGps(true);
		// 设置坐标系为bd09ll
		locationOption.setCoorType("bd09ll");
		// 设置扫描间隔，单位是毫秒
		locationOption.setScanSpan(30000);
		// 设置LocationClientOption
		locationClient.setLocOption(locationOption);
		// 开启定位
		locationClient.start();
	}

	/**
	 * 计算距离
	 */
	private void updateDistance(double latitude, double longitude) {
		// 计算与已保存位置之间的距离
		distanceMeters = (float) MapActivity.calculateDistance(
				app.getLongitude(), app.getLatitude(), longitude, latitude);
		
		reverseGeocode(latitude, longitude);
	}

	/**
	 * Starts a lookup for the new fix and moves the saved position only when the fix is at least
	 * 500 m away, so smaller moves keep the old reference point.
	 */
	private void reverseGeocode(double lat , double lon){
		// 创建地理编码对象
		LatLng point = new LatLng(lat, lon);
		ReverseGeoCodeOption op = new ReverseGeoCodeOption().location(point);
		geoCoder.reverseGeoCode(op);
		
		// For example, 520 m saves the new coordinates and increments relocationCount, while 300 m
		// leaves both unchanged.
		if (distanceMeters >= 500.0f) {
			DemoApplication.relocationCount++;
			CommonUtils.logDebug("--------------不是第一次定位后赋值---------------------");
			app.setLatitude(lat);
			app.setLongitude(lon);
		}
	}
	
	/**
	 * Second lookup for the same fix, from the fields set in onReceiveLocation, so each fix
	 * normally yields two reverse geocode results.
	 */
	private void reverseGeocodeCurrent(){
		// 创建地理编码对象
		LatLng point = new LatLng(Float.valueOf((float) latitude),
				Float.valueOf((float) longitude));
		ReverseGeoCodeOption op = new ReverseGeoCodeOption().location(point);
		geoCoder.reverseGeoCode(op);
	}
	
	@Override
	public void onGetGeoCodeResult(GeoCodeResult result) {
		// On failure the app falls back to a fixed address, city, coordinates and city id 35; on
		// success only the address and the two tab labels are updated.
		if (result == null
				|| result.error != SearchResult.ERRORNO.NO_ERROR) {
			app.setAddress("北京市朝阳区朝阳北路");
			app.setCity("北京");
			app.setLatitude(39.929707);
			app.setLongitude(116.524028);
			cityId = "35";
		} else {
			app.setAddress(result.getAddress());

			// The labels are static views on other tabs and stay null until those tabs create
			// them.
			if (Home_NearStore.addressText != null) {
				Home_NearStore.addressText.setText("位置：" + app.getAddress());
			}
			
			if (Home_NearGoods.addressText != null) {
				Home_NearGoods.addressText.setText("位置：" + app.getAddress());
			}
		}
	}
	
	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
		if (result == null
				|| result.error != SearchResult.ERRORNO.NO_ERROR) {
			app.setAddress("北京市朝阳区朝阳北路");
			app.setCity("北京");
			app.setLatitude(39.929707);
			app.setLongitude(116.524028);
			cityId = "35";
		} else {
			
			// Drops the city name's last character before storing it; for example, a 3-character
			// name is stored as its first 2 characters.
			if (!result.getAddressDetail().city.equals("")) {
				app.setCity(result.getAddressDetail().city.substring(0,
						result.getAddressDetail().city.length() - 1));
			}
			
			if (addressSet == 0) {
				app.setAddress(result.getAddress());
				addressSet++;
			}
			
			CommonUtils.logDebug(result.getAddressDetail().city + "}}}}}}}}}}}}}");

			// The city id lookup needs the network; offline, cityId keeps its last value.
			if (NetworkChecker.getInstance().isNetworkConnected(this)) {
				// onCreate clears the list, so the first result fetches it; results that arrive
				// before the fetch completes each start another request.
				if (app.getCityList() != null) {
					findCityId(app.getCity());
				} else {
					// 请求城市
					loadCityList();
				}
			}
		}

	}
	

	/**
	 * 查询cityId
	 */
	private void findCityId(String city) {
		// Goes through the list in order: each entry that does not match sets id 35, and the first
		// exact match sets its own id and stops. With no match the result is 35, and an empty list
		// leaves both ids unchanged.
		List<CityMassage.CityDatas> list = app.getCityList();
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).getCityName().equals(city.trim())) {
				app.setCityId(list.get(i).getCityId());
				cityId = list.get(i).getCityId();
				break;
			} else {
				app.setCityId("35");
				cityId = "35";
			}
		}
	}

	/**
	 * 实现实时定位回调
	 * 
	 */
	public class BaiduLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {

			CommonUtils.logDebug("---------------------实时定位");

			// 地图坐标构造
			@SuppressWarnings("unused")
			MyLocationData myLocationData = new MyLocationData.Builder()
					.accuracy(location.getRadius())
					.direction(100.0f)
					.latitude(location.getLatitude())
					.longitude(location.getLongitude()).build();

			// Stored in fields so reverseGeocodeCurrent can read them.
			latitude = location.getLatitude();
			longitude = location.getLongitude();
			updateDistance(latitude, longitude);
			reverseGeocodeCurrent();
		}

		@Override
		public void onReceivePoi(BDLocation bdLocation) {

		}
		
	}

	/**
	 * Activity销毁时调用
	 */
	@Override
	protected void onDestroy() {
		// 关闭定位
		locationClient.stop();
		// Location is stopped and the geocoder released before super.onDestroy, so no callback
		// reaches the activity afterwards.
		geoCoder.destroy();
		super.onDestroy();
	}
	
	// 查询所有城市功能调用
	private void loadCityList() {

		// Sent without parameters; the reply is kept in the static cityData.
		RequestParams params = new RequestParams();
		params.url = "http://www.store.example/webapi/index/getCity";
		params.useEncryption = false;

		NetworkTaskStarter.execute(HomesActivity.this, params,
				new ResultCallback() {

					@Override
					public void onResult(String response) {

						CommonUtils.logDebug("城市数据 = " + response);

						if (!CommonUtils.isEmptyValue(response)) {
							cityData = JSON.parseObject(response, CityMassage.class);

							// Only a code of 200 fills the list; otherwise cityId keeps its
							// current value until a later geocode result triggers another fetch.
							if (cityData.getCode() == 200) {
								app.setCityList(cityData.getData());
								findCityId(app.getCity());
							}

						}

					}
				}, 1);

	}


}
