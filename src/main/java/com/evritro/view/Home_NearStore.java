/*
 * Shows a paged list of nearby shops for the app's current location, filtered by a row of category
 * tabs. When online, onCreate fetches the categories from the server, caches the raw JSON in a
 * local table and loads the first shop page. When offline, it reads the cached categories on a
 * worker thread and hands them to the main thread through a Handler. Each shop request sends the
 * application object's stored coordinates with sortId, orderBy, sortKey and pageNo; page one
 * replaces the list and adapter, and later pages, requested when the list stops at its last row,
 * are appended. Relocating runs a location fix and then a reverse geocode, which stores the
 * address and city on the application object, maps the city name to an id and reloads page one.
 * The static ShopActionHelper.isRequesting flag is set when the loading dialog is first shown, so
 * overlapping requests share one dialog; shop, city and geocode results clear it again.
 */
package com.evritro.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jallano.sidepurchase.R;
import cn.jallano.sidepurchase.database.LocalStore;

import com.alibaba.fastjson.JSON;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.evritro.adapter.SearchStore_Adapter;
import com.evritro.application.DemoApplication;
import com.evritro.application.SysApplication;
import com.evritro.bean.Cate;
import com.evritro.bean.CateData;
import com.evritro.bean.CityMassage;
import com.evritro.bean.LocationAddress;
import com.evritro.bean.Search_Shops;
import com.evritro.utils.FloatWindowUtils;
import com.evritro.utils.LocationHelper;
import com.umeng.analytics.MobclickAgent;

import common.http.NetworkTaskStarter;
import common.http.RequestParams;
import common.http.ResultCallback;
import common.util.CommonUtils;
import common.util.ListNullChecker;
import common.util.LocationCallback;
import common.util.LoadingDialog;
import common.util.NetworkChecker;
import common.util.ShopActionHelper;
import common.util.ToastHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 身边商铺页面（首页的商铺页面）
 */
public class Home_NearStore extends Activity implements
		GestureDetector.OnGestureListener, View.OnTouchListener,
		OnGetGeoCoderResultListener {
	/**
	 * 当前页数
	 */
	private static int pageNo = 1;
	/**
	 * 是否滑动到底部
	 */
	private boolean isAtBottom;
	
	/**
	 * Delivers both forward and reverse lookup results back to this activity; a forward result is
	 * chained into a reverse lookup.
	 */
	GeoCoder geoCoder = null;
	private ImageView indicatorView;
	private LinearLayout containerLayout;
	// 动画的x轴值
	private float indicatorOffset = 0;
	/**
	 * When true, the next tab change skips the reload and the animation, and the flag is reset to
	 * false.
	 */
	private boolean ignoreCheck;
	private RadioGroup sortGroup;
	private RadioButton checkedButton;
	/**
	 * 分类和列表数据存储
	 */

	List<CateData> cateList;
	/**
	 * 商铺列表的数据
	 * 
	 */
	private List<Search_Shops.Data> shops = new ArrayList<Search_Shops.Data>();

	/**
	 * Copy of the application's city list, used only to turn a city name into a city id.
	 */
	private List<CityMassage.CityDatas> cityList;
	/**
	 * 身边商铺总页数
	 */
	private int pageCount;
	/**
	 * 商铺列表adapter
	 */
	private SearchStore_Adapter<Search_Shops.Data> storeAdapter;
	/**
	 * Non-null only while the floating back-to-top button is shown; each place that hides it also
	 * sets this to null, so toggleFloatButton can tell whether one exists.
	 */
	private ImageView floatButton;
	/**
	 * Together with longitude, the coordinates the current list was loaded for; onResume compares
	 * them with the application's coordinates to decide whether to reload.
	 */
	private double latitude;
	private double longitude;
	private ListView storeListView;
	private RelativeLayout addressLayout;
	public static TextView addressText;
	DemoApplication app;
	/**
	 * SQLite数据库
	 */
	private LocalStore storeCache;
	/**
	 * Created only on the offline path by initHandler; loadCachedSorts posts its parsed categories
	 * here as message 1.
	 */
	private Handler handler;

	private Search_Shops shopsResult;
	/**
	 * Last city response from the server; applyCity reads its data list.
	 */
	public static CityMassage cityMassage;
	// 身边商铺一页数据条数
	private int pageSize = 10;
	/**
	 * 标识是否是首次加载；
	 */
	private boolean firstLoad = false;
	private HorizontalScrollView tabScroll;
	/**
	 * 分类ID，全部是0；
	 */
	private int sortId;
	/**
	 * 排序方式
	 */
	private String orderBy = "";
	/**
	 * Sent as the "key" request parameter; nothing in this class changes it from empty.
	 */
	private String sortKey = "";
	private List<Search_Shops.Data> newShops;
	/**
	 * 手势识别；
	 */
	private GestureDetector gestureDetector;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The geocoder and local store are created before any request is started, because the
		// result callbacks and saveSortCache use them. Online, firstLoad is set to true so that
		// refreshAddressText below loads page one. Offline, firstLoad stays false so onResume
		// tries the full load again once a connection exists.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.nearstore);
		app = (DemoApplication) this.getApplication();
		geoCoder = GeoCoder.newInstance();
		geoCoder.setOnGetGeoCodeResultListener(this);
		storeCache = new LocalStore(getApplicationContext());
		bindViews();
		if (NetworkChecker.getInstance().isNetworkConnected(this)) {
			if (!ShopActionHelper.isRequesting) {
				CommonUtils.showLoading(Home_NearStore.this, false);
				ShopActionHelper.isRequesting = true;
			}
			firstLoad = true;
			loadSortCategories();
		} else {
			firstLoad = false;
			initHandler();
		}
		refreshAddressText();
		bindAddressClick();
		initGestureDetector();
	}

	private void resolveCity() {
		// A false firstLoad drops the application's cached city list, so the list is fetched again
		// rather than reused.
		if (!firstLoad) {
			app.setCityList(null);
			firstLoad = true;
		}
		if (NetworkChecker.getInstance().isNetworkConnected(this)) {
			if (!ShopActionHelper.isRequesting) {
				CommonUtils.showLoading(Home_NearStore.this, false);
				ShopActionHelper.isRequesting = true;
			}
			if (app.getCityList() != null) {
				selectCity(app.getCity());
			} else {
				fetchCities();
			}
		} else {
			ToastHelper.showToast(this, "  当前网络不可用，请检查网络后再试~  ");
		}

	}

	/**
	 * 选择城市；
	 * 
	 * @param city
	 */
	private void selectCity(String city) {
		// 获取城市Id
		cityList = app.getCityList();
		// Each entry that does not match writes the fallback id, and a match overwrites it and
		// stops the loop. For example, with names [A, B] and city "B ", the first pass sets the
		// fallback and the second sets B's id. With an empty list the loop never runs and the
		// previous id stays.
		for (int i = 0; i < cityList.size(); i++) {
			if (cityList.get(i).getCityName().equals(city.trim())) {
				app.setCityId(cityList.get(i).getCityId());
				HomesActivity.cityId = cityList.get(i).getCityId();
				break;
			} else {
				app.setCityId("35");
				HomesActivity.cityId = "35";
			}
		}
		pageNo = 1;
		shops.clear();
		reloadShops();
	}

	private void reloadShops() {
		// Offline, this falls back to the cached categories and closes any loading dialog, so the
		// flag cannot stay set.
		if (NetworkChecker.getInstance().isNetworkConnected(this)) {
			if (!ShopActionHelper.isRequesting) {
				CommonUtils.showLoading(Home_NearStore.this, false);
				ShopActionHelper.isRequesting = true;
			}
			loadShops(true);
		} else {
			initHandler();
			CommonUtils.dismissLoading();
			ShopActionHelper.isRequesting = false;
		}
	}

	/**
	 * 创建悬浮按钮
	 * 
	 */
	private void createFloatButton() {
		// Clicking the button hides it and jumps the list back to its first row.
		floatButton = new ImageView(getApplicationContext());
		floatButton.setImageResource(R.drawable.xuanfu);
		floatButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				toggleFloatButton(false);
				storeListView.setSelection(0);
			}
		});
	}

	/**
	 * 绑定位置点击事件；
	 * 
	 */
	private void bindAddressClick() {
		addressLayout.setOnClickListener(new AddressDialogOpener(this));
	}

	/**
	 * 刷新定位地址；
	 * 
	 */
	private void refreshAddressText() {
		// Records the application's coordinates as the loaded ones. It reloads only when firstLoad
		// is already true, which in onCreate means the online path.
		latitude = app.getLatitude();
		longitude = app.getLongitude();
		addressText.setText("位置：" + app.getAddress());
		
		if (firstLoad) {
			reloadShops();
		}
	}

	/**
	 * 绑定视图；
	 * 
	 */
	private void bindViews() {
		containerLayout = (LinearLayout) findViewById(R.id.lay);
		indicatorView = (ImageView) findViewById(R.id.title_vp_img);
		tabScroll = (HorizontalScrollView) findViewById(R.id.horizontalScrollView);
		addressText = (TextView) findViewById(R.id.neargoods_getaddress);
		storeListView = (ListView) findViewById(R.id.listview_storemassage);
		addressLayout = (RelativeLayout) findViewById(R.id.neargoods_address_background);
		// The scroll listener drives paging; see MyScrollListener.
		storeListView.setOnScrollListener(new MyScrollListener());
		// 给予点击触发事件
		storeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The list has no header rows, so the click position indexes shops directly. Rows
				// without a store id are ignored, and the floating button is removed before the
				// detail screen opens.
				if (shops.get(position).storeId != null) {
					CommonUtils.dismissLoading();
					Intent intent = new Intent();
					intent.setClass(getApplicationContext(),
							NearShopActivity.class);
					intent.putExtra("STORID", shops.get(position).storeId);
					startActivity(intent);
					if (floatButton != null) {
						FloatWindowUtils.hideView(floatButton);
						floatButton = null;
					}
				}
			}
		});
		// Wires the shared search controls onto this screen's views.
		ShopActionHelper.bindSearchViews(this);
	}

	
	/**
	 * 获取分类数据；
	 */
	public void loadSortCategories() {
		RequestParams params = new RequestParams();
		params.url = "http://www.store-service.example/webapi/store/getStoreSort";
		params.useEncryption = false;
		// A code of 200 means success. The raw JSON is then cached for offline use and the tabs
		// are built from it; any other code or an empty body only shows an alert.
		NetworkTaskStarter.execute(this, params, new ResultCallback() {

			@Override
			public void onResult(String json) {
				CommonUtils.logDebug("response =身边店铺viewpage数据 " + json);
				if (!CommonUtils.isEmptyValue(json)) {
					Cate c = JSON.parseObject(json, Cate.class);
					if (c.code == 200) {
						// 判断当前页面是否处于destroy状态
						if (Home_NearStore.this != null && !isFinishing()) {
							saveSortCache(json);
						}
						showSortCategories(c);
					} else {
						CommonUtils.showAlertDialog(Home_NearStore.this,
								c.msg);
					}
				} else {
					CommonUtils.showAlertDialog(Home_NearStore.this,
							"加载数据失败，请重新再试");
				}
			}

		}, 0);
	}

	protected void showSortCategories(Cate c) {
		// With no categories, no tabs are built. Otherwise an "all" entry with sortId 0 is put at
		// index 0, so a tab's index equals its position in cateList.
		cateList = ListNullChecker.nullIfEmpty(c.data);
		if (cateList != null) {
			// 添加固定的全部标识
			CateData data = new CateData();
			data.sortId = 0;
			data.sortName = "全部";
			cateList.add(0, data);
			// 创建布局，展示分类数据
			buildSortTabs();
		}
	}

	/**
	 * 创建Tab页
	 */
	private void buildSortTabs() {
		// 创建RadioGroup
		sortGroup = new RadioGroup(this);
		// The group fills the container that sits inside the horizontal scroll view.
		sortGroup.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		sortGroup.setOrientation(RadioGroup.HORIZONTAL);
		containerLayout.addView(sortGroup);
		// 创建按钮；
		for (int i = 0; i < cateList.size(); i++) {
			RadioButton rdo = (RadioButton) LayoutInflater.from(this).inflate(
					R.layout.radiobutton_layout, null);
			rdo.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT, 17f));
			rdo.setGravity(Gravity.CENTER);
			// Each button's id is its index in cateList, which lets the change listener use
			// checkedId as a list index.
			rdo.setId(i);
			rdo.setText(cateList.get(i).sortName);
			rdo.setPadding(20, 0, 20, 0);
			// The indicator starts under the first tab: its width is the measured text width plus
			// 20 px of padding on each side. For example, text 48 px wide gives an indicator 88 px
			// wide and 2 px high.
			if (i == 0) {
				// 默认选中第一个
				rdo.setChecked(true);
				// 根据默认分类计算字符长度，确定默认指示器长度
				int width = (int) rdo.getPaint().measureText(
						cateList.get(i).sortName);
				indicatorView.setLayoutParams(new LinearLayout.LayoutParams(
						width + rdo.getPaddingLeft() + rdo.getPaddingRight(), 2));
			}

			sortGroup.addView(rdo);
		}
		// 为每一项标签设置监听器；
		sortGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// 当禁止监听标志为false时，执行以下代码。
						if (!ignoreCheck) {
							// Visibility 8 is View.GONE. The indicator is made visible on the
							// first real tab change.
							ignoreCheck = false;
							if (8 == indicatorView.getVisibility()) {
								indicatorView.setVisibility(View.VISIBLE);
							}
							// 设置标识ID
							sortId = cateList.get(checkedId).sortId;
							// 加载加载数据刷新页面；
							// 清空列表，
							pageNo = 1;
							shops.clear();
							// Changing the category always restarts at page one with an empty
							// list.
							if (NetworkChecker.getInstance().isNetworkConnected(
									Home_NearStore.this)) {
								if (!ShopActionHelper.isRequesting) {
									CommonUtils.showLoading(Home_NearStore.this, false);
									ShopActionHelper.isRequesting = true;
								}
								pageNo = 1;
								shops.clear();
								loadShops(true);
							} else {
								ToastHelper.showToast(Home_NearStore.this, "  当前网络不可用，请检查网络后再试~  ");
							}

							// 通过getCheckedRadioButtonId方法获取当前选中的某RadioButton的ID
							int id = group.getCheckedRadioButtonId();
							// 通过findViewById查找选中的某RadioButton
							checkedButton = (RadioButton) findViewById(id);
							// RadioButton中的getTag方法获取到存入内容并赋值给Map
							@SuppressWarnings("unchecked")
							Map<String, Object> tag = (Map<String, Object>) checkedButton
									.getTag();

							// 再new一个AnimationSet类
							AnimationSet set = new AnimationSet(true);
							// 创建平移动画。
							set.addAnimation(new TranslateAnimation(
									indicatorOffset, checkedButton.getLeft()
											+ 15, 0, 0));
							set.setFillBefore(true);
							set.setFillAfter(true);
							set.setDuration(300);
							indicatorView.startAnimation(set);
							// For example, a button spanning x 200 to 320 moves the indicator to x
							// 215 and gives it a width of 90, which trims 15 px from each side.
							// The scroll view then brings that offset, less the rdo2 dimension, to
							// its left edge.
							indicatorOffset = checkedButton.getLeft() + 15;
							tabScroll.smoothScrollTo((int) indicatorOffset
									- (int) getResources().getDimension(
											R.dimen.rdo2), 0);
							indicatorView.setLayoutParams(new LinearLayout.LayoutParams(
									checkedButton.getRight()
											- checkedButton.getLeft() - 30, 2));
						} else {
							ignoreCheck = false;
						}
					}
				});
	}

	/**
	 * 获取商铺数据
	 */
	private void loadShops(final boolean first) {
		// With first true the page replaces the list; with false it is appended. A failed later
		// page decrements pageNo, undoing the scroll listener's increment, so the next scroll to
		// the bottom asks for the same page again. For example, pageNo 2 becomes 3 for the request
		// and returns to 2 on failure.
		RequestParams params = new RequestParams();
		params.url = "http://www.store-service.example/webapi/search/getShop";
		params.useEncryption = false;
		params.params = new HashMap<String, Object>();
		params.params.put("lng", app.getLongitude());
		params.params.put("lat", app.getLatitude());
		params.params.put("pageNo", pageNo);
		params.params.put("pageSize", pageSize);
		params.params.put("sortId", sortId);
		params.params.put("order", orderBy);
		params.params.put("key", sortKey);

		NetworkTaskStarter.execute(this, params, new ResultCallback() {

			@Override
			public void onResult(String json) {
				CommonUtils.logDebug("身边店铺response 综合排序= " + json);
				if (!CommonUtils.isEmptyValue(json)) {
					shopsResult = JSON.parseObject(json,
							Search_Shops.class);
					if (shopsResult.code == 200) {
						applyShops(shopsResult, first);
					} else {
						if (!first) {
							pageNo--;
						}
						CommonUtils.showAlertDialog(Home_NearStore.this,
								shopsResult.msg);
						CommonUtils.dismissLoading();
						ShopActionHelper.isRequesting = false;
					}
				} else {
					if (!first) {
						pageNo--;
					}
					CommonUtils.showAlertDialog(Home_NearStore.this,
							"加载数据失败，请重新再试");
					CommonUtils.dismissLoading();
					ShopActionHelper.isRequesting = false;
				}
			}

		}, 1);
	}

	/**
	 * 将服务器返回数据加载到列表中；
	 * 
	 * @param shops
	 *            服务器返回的商铺数据
	 * @param first
	 *            true：清空列表，重新加载；false：追加下一页数据
	 */
	private void applyShops(Search_Shops shops, boolean first) {
		// The parameter shadows the field, so the list field is reached through this.shops.
		// pageCount is updated only when page one brings data, and that is also where a new
		// adapter is built.
		if (first) {
			newShops = ListNullChecker.nullIfEmpty(shops.data);
			if (newShops != null) {
				pageCount = shops.pageCount;
				this.shops = newShops;
				storeAdapter = new SearchStore_Adapter<Search_Shops.Data>(
						this, this.shops);
				storeAdapter.bindDate(this.shops);
				storeListView.setAdapter(storeAdapter);
			} else if (storeAdapter != null) {
				this.shops.clear();
				storeAdapter.bindDate(this.shops);
				storeAdapter.notifyDataSetChanged();
			}
		} else {
			// Scrolling asks for a later page only while pageNo is below pageCount, and pageCount
			// is only set alongside the adapter, so the adapter exists here.
			if (shops.data != null) {
				this.shops.addAll(shops.data);
			}
			storeAdapter.bindDate(this.shops);
			storeAdapter.notifyDataSetChanged();
		}
		// Every successful result ends the loading state here.
		CommonUtils.dismissLoading();
		ShopActionHelper.isRequesting = false;
	}

	/**
	 * 获取分类数据缓存;
	 */
	private void initHandler() {
		// The Handler is built on the calling main thread before the worker is started, so the
		// worker always has a target and the tabs are built on the UI thread.
		ToastHelper.showToast(this, "  当前网络不可用，请检查网络后再试~  ");
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					Cate c = (Cate) msg.obj;
					if (c != null) {
						showSortCategories(c);
						CommonUtils.dismissLoading();
						ShopActionHelper.isRequesting = false;
					}
					break;
				}
			}
		};
		// 判断当前页面是否处于destroy状态
		if (this != null && !isFinishing()) {
			loadCachedSorts();
		}
	}

	/**
	 * 根据当前位置，进行重新定位；
	 */
	final void relocate() {
		// A fix is accepted only if neither coordinate is Double.MIN_VALUE or 0.0. The page reload
		// then happens through onGetReverseGeoCodeResult and resolveCity. A rejected fix restores
		// the previous address text and ends the loading state.
		Home_First.isChange = true;
		addressText.setText("正在重新定位..");

		LocationCallback callback = new LocationCallback() {

			@Override
			public void onLocated(LocationAddress addr) {
				latitude = addr.myLatitude;
				longitude = addr.myLongitude;
				if (latitude != Double.MIN_VALUE
						&& longitude != Double.MIN_VALUE && latitude != 0.0
						&& longitude != 0.0) {
					app.setLocated(true);
					LatLng ptCenter = new LatLng(latitude, longitude);
					geoCoder.reverseGeoCode(new ReverseGeoCodeOption()
							.location(ptCenter));
				} else {
					ToastHelper.showToast(Home_NearStore.this,
							"重新定位失败");
					addressText.setText("位置：" + app.getAddress());
					CommonUtils.dismissLoading();
					ShopActionHelper.isRequesting = false;
				}
			}
		};
		LocationHelper.getInstance(getApplicationContext(), callback).startLocation();

	}

	@Override
	protected void onResume() {
		super.onResume();
		if (ShopActionHelper.pigView != null) {
			FloatWindowUtils.hideView(ShopActionHelper.pigView);
			ShopActionHelper.pigView = null;
		}
		// 获取定位之前的经纬度；
		double lat, lng;
		// The application's coordinates are read before anything else, so they can be compared
		// with the coordinates this screen last loaded for.
		lat = app.getLatitude();
		lng = app.getLongitude();
		// 记录界面路径
		ShopActionHelper.cachedString = "store";
		// Runs once, the first time this screen resumes online after an offline start. If the app
		// has no location yet, relocating leads to the page load; otherwise the categories and
		// page one are loaded at once.
		if (!firstLoad) {
			if (NetworkChecker.getInstance().isNetworkConnected(this)) {
				if (!app.isLocated()) {
					// 定位功能获取当前位置；
					relocate();
				} else {
					// 刷新当前位置
					addressText.setText("位置：" + app.getAddress());
					// 获取Tab数据标题;
					loadSortCategories();
					// 加载商铺列表，清空列表后重新加载--首次登陆
					shops.clear();
					pageNo = 1;
					reloadShops();
				}
				firstLoad = true;
			}
		}
		LoadingDialog.backHomeState = 0;
		// 点击位置和当前位置不同，重新调用接口。
		if (Home_First.isChange
				&& (HomesActivity.distanceMeters >= 500.0F && HomesActivity.distanceMeters <= 10000.0F)) {
			// A changed location 500 to 10000 m away reloads at the application's coordinates, and
			// fetches the categories too if they were never loaded. Otherwise a reload happens
			// only when the coordinates differ, for example a stored latitude of 30.1 against the
			// application's 30.2.
			if (cateList == null
					&& NetworkChecker.getInstance().isNetworkConnected(this)) {
				loadSortCategories();
			}
			updateLocation(lat, lng);
		} else if (latitude != lat || longitude != lng) {
			updateLocation(lat, lng);
		}

		MobclickAgent.onResume(this);
	}
	
	/**
	 * 更新位置；用在当前活动界面重新加载；
	 * 
	 * @param lat
	 * @param lng
	 */
	private void updateLocation(double lat, double lng) {
		// Only pageNo is reset here. The list is replaced when page one arrives in applyShops.
		latitude = lat;
		longitude = lng;
		// 刷新当前位置
		addressText.setText("位置：" + app.getAddress());
		// 加载商铺列表，重新加载
		pageNo = 1;
		reloadShops();
	}

	@Override
	public void onGetGeoCodeResult(GeoCodeResult result) {

		// On success the found coordinates are saved to the application, and a reverse lookup is
		// started to get the address and city for them.
		if (result == null
				|| result.error != SearchResult.ERRORNO.NO_ERROR) {
			Toast.makeText(this, "抱歉，未能找到您输入的位置", Toast.LENGTH_LONG).show();
			CommonUtils.dismissLoading();
			ShopActionHelper.isRequesting = false;
			addressText.setText("位置：" + app.getAddress());
			return;
		}
		// 将位置信息保存在本地。
		latitude = result.getLocation().latitude;
		longitude = result.getLocation().longitude;
		app.setLatitude(latitude);
		app.setLongitude(longitude);
		LatLng ptCenter = new LatLng(latitude, longitude);
		geoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(ptCenter));
	}

	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {

		if (result == null
				|| result.error != SearchResult.ERRORNO.NO_ERROR) {
			Toast.makeText(this, "抱歉，未能找到结果", Toast.LENGTH_LONG).show();
			CommonUtils.dismissLoading();
			ShopActionHelper.isRequesting = false;
			addressText.setText("抱歉，未能找到结果");
			return;
		}

		// The city's last character is dropped before it is stored, so that a name such as "杭州市"
		// is stored as "杭州" for the name match in selectCity and applyCity. An empty name is kept
		// as is. resolveCity then finds the city id and reloads.
		app.setAddress(result.getAddress());
		String city = result.getAddressDetail().city;
		app.setCity(city.length() > 0 ? city.substring(0,
				city.length() - 1) : city);
		addressText.setText("位置：" + result.getAddress());

		resolveCity();

	}

	/**
	 * onScroll records whether the last row is visible. When the list then goes idle there, the
	 * next page is loaded if any remain. For example, with pageCount 3, pages 2 and 3 load on
	 * successive stops, and after that nothing more is requested.
	 */
	class MyScrollListener implements AbsListView.OnScrollListener {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// 当已经滑动到底部，而且处于不滑动的状态的时候
			if (isAtBottom && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
				// 数据还没有加载完毕；
				if (pageNo < pageCount) {
					if (NetworkChecker.getInstance().isNetworkConnected(
							Home_NearStore.this)) {
						if (!ShopActionHelper.isRequesting) {
							CommonUtils.showLoading(Home_NearStore.this, false);
							ShopActionHelper.isRequesting = true;
						}
						pageNo++;
						loadShops(false);
					} else {
						ToastHelper.showToast(Home_NearStore.this,
								"  当前网络不可用，请检查网络后再试~  ");
						return;
					}
				}
			}
			// Both cases do nothing; only the bottom check above acts on the scroll state.
			switch (scrollState) {
			case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
				break;
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
				break;
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			if (firstVisibleItem + visibleItemCount == totalItemCount
					&& totalItemCount > 0) {
				// 表示滑动到底部
				isAtBottom = true;
			} else {
				isAtBottom = false;
			}
		}
	}

	/**
	 * 点击返回键，提示用户退出
	 * 
	 */
	long lastBackPressTime = 0;

	/**
	 * A back press more than 2000 ms after the previous one only shows a hint and is consumed. A
	 * second press within 2000 ms exits the whole app. For example, presses at 0 and 1500 ms exit,
	 * while presses at 0 and 2500 ms show the hint twice.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean b = true;
		switch (keyCode) {
		// 是否退出程序；
		case KeyEvent.KEYCODE_BACK:
			if (System.currentTimeMillis() - lastBackPressTime > 2000) {
				Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT)
						.show();
				lastBackPressTime = System.currentTimeMillis();
				return b;
			} else {
				SysApplication.getInstance().exit();
			}
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		// Floating views live outside this activity's window, so they are removed whenever the
		// screen leaves the foreground.
		super.onPause();
		if (floatButton != null) {
			FloatWindowUtils.hideView(floatButton);
			floatButton = null;
		}
		if (ShopActionHelper.pigView != null) {
			FloatWindowUtils.hideView(ShopActionHelper.pigView);
			ShopActionHelper.pigView = null;
		}
		MobclickAgent.onPause(this);
	}

	/**
	 * 界面手势滑动；
	 */
	private void initGestureDetector() {
		// The activity is its own gesture listener.
		gestureDetector = new GestureDetector(this);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return gestureDetector.onTouchEvent(event);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Every touch is passed to the detector before normal dispatch, and its return value is
		// ignored, so gestures over the list are seen without being consumed.
		if (gestureDetector != null) {
			gestureDetector.onTouchEvent(event);
		}
		return super.dispatchTouchEvent(event);
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	/**
	 * 滑动监听.
	 */
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		// Acts only while the list has shops. Mostly horizontal drags and vertical moves of 10 dp
		// or less are ignored. A finger moving up shows the floating button; moving down hides it
		// only once the first row is visible. For example, going from y 800 to y 700 gives offsetY
		// 100, which is above 10 dp, so the button is shown.
		if (ListNullChecker.nullIfEmpty(shops) != null) {
			if (e1 != null && e2 != null) {
				float offsetY = e1.getY() - e2.getY();
				// 手势水平滑动距离大于Y轴滑动距离不处理；
				if (Math.abs(e1.getY() - e2.getY()) < Math.abs(e1.getX()
						- e2.getX())) {

				} else if (Math.abs(e1.getY() - e2.getY()) > CommonUtils
						.dipToPx(this, 10f)) {
					// 验证手势向上滑动
					if (offsetY > 0) {
						toggleFloatButton(true);
					} else {
						// 回到第一个item时隐藏悬浮按钮
						if (storeListView.getFirstVisiblePosition() == 0) {
							toggleFloatButton(false);
						}
					}
				}
			}
		}
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return false;
	}

	/**
	 * 发送城市信息请求；
	 */
	private void fetchCities() {
		RequestParams params = new RequestParams();
		params.url = "http://www.store-service.example/webapi/index/getCity";
		params.useEncryption = false;
		params.params = new HashMap<String, Object>();
		NetworkTaskStarter.execute(this, params, new ResultCallback() {

			@Override
			public void onResult(String json) {
				CommonUtils.logDebug("城市Id JSON数据 = " + json);
				if (!CommonUtils.isEmptyValue(json)) {
					// Kept in a static field so that applyCity can read the latest response.
					cityMassage = JSON.parseObject(json, CityMassage.class);
					if (cityMassage.getCode() == 200) {
						applyCity(app.getCity());
					} else {
						CommonUtils.dismissLoading();
						ShopActionHelper.isRequesting = false;
						CommonUtils.showAlertDialog(Home_NearStore.this,
								cityMassage.msg);
					}
				} else {
					CommonUtils.dismissLoading();
					ShopActionHelper.isRequesting = false;
					CommonUtils.showAlertDialog(Home_NearStore.this,
							"加载数据失败，请重新再试");
				}
			}

		}, 1);
	}

	/**
	 * 根据市名刷新城市，重新刷新页面；
	 * 
	 * @param city
	 */
	private void applyCity(String city) {
		// 获取城市Id
		if (cityMassage != null) {
			// The list is stored on the application, so that the next resolveCity uses selectCity
			// instead of fetching again. Unlike selectCity, a name that matches nothing leaves the
			// city id null.
			cityList = cityMassage.getData();
			app.setCityList(cityList);

			for (int i = 0; i < cityList.size(); i++) {
				if (cityList.get(i).getCityName().equals(city.trim())) {
					app.setCityId(cityList.get(i).getCityId());
					HomesActivity.cityId = cityList.get(i).getCityId();
					break;
				} else {
					app.setCityId(null);
					HomesActivity.cityId = null;
				}
			}
			CommonUtils.logDebug("--------------获取到的CityId：" + app.getCity());
		} else {
			app.setCityId(null);
			HomesActivity.cityId = null;
		}
		pageNo = 1;
		shops.clear();
		reloadShops();
	}

	/**
	 * 显示或隐藏悬浮按钮；
	 * 
	 * @param visible
	 */
	private void toggleFloatButton(boolean visible) {
		// Showing creates a button only when none exists, and hiding acts only on an existing one,
		// so repeated calls with the same value change nothing.
		if (visible) {
			if (floatButton == null) {
				createFloatButton();
				FloatWindowUtils.showView(getApplicationContext(), floatButton);
			}
		} else if (floatButton != null) {
			FloatWindowUtils.hideView(floatButton);
			floatButton = null;
		}
	}

	/**
	 * 保存标签
	 * 
	 */
	private void saveSortCache(final String json) {
		// 清除之前的缓存数据
		storeCache.clearTable(LocalStore.nearShopTable);
		if (json != null) {
			new Thread(new Runnable() {

				@Override
				public void run() {
					// 存入SQL
					storeCache.insertJson(json, LocalStore.nearShopTable);
				}
			}).start();
		}

	}

	/**
	 * 加载标签缓存
	 * 
	 */
	private void loadCachedSorts() {
		// The query and the parse run off the main thread, and only the result is sent to the
		// Handler, which skips a null result.
		new Thread(new Runnable() {

			@Override
			public void run() {
				Message message = new Message();
				String json = storeCache.queryJson(LocalStore.nearShopTable);
				Cate c = JSON.parseObject(json, Cate.class);
				message.what = 1;
				message.obj = c;
				handler.sendMessage(message);
			}
		}).start();
	}

	/**
	 * 关闭本地商铺缓存
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the local store opened in onCreate.
		storeCache.close(LocalStore.nearShopTable);
	}
}
