/*
 * Finds where the user is, turns that position into an address and a city id, and then loads the
 * promotion data that fills this home screen. Automatic flow: initData starts locating; a valid
 * fix is reverse geocoded in onGetReverseGeoCodeResult; getId resolves the city id; getJson and
 * getActivity fetch promotions; initActivityData fills the store strip, the two voucher cards with
 * their countdowns, the headline and the promotion grid and list. A city and street typed into the
 * address dialog are forward geocoded and then join the same chain. ShopActionHelper.isRequesting
 * tracks the shared loading indicator. onResume reloads when the network comes back or the stored
 * coordinates move.
 */
package com.evritro.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jallano.sidepurchase.R;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.evritro.adapter.MyAdapter;
import com.evritro.adapter.SameCity_GridViewAdapter;
import com.evritro.adapter.ViewHolder;
import com.evritro.application.DemoApplication;
import com.evritro.application.SysApplication;
import com.evritro.bean.CityMassage;
import com.evritro.bean.Favourable;
import com.evritro.bean.LocationAddress;
import com.evritro.bean.UmengEvent;
import com.evritro.utils.FloatWindowUtils;
import com.evritro.utils.LocationHelper;
import com.evritro.utils.NewsTitleTextView;
import com.alibaba.fastjson.JSON;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import common.http.ResultCallback;
import common.http.NetworkTaskStarter;
import common.http.RequestParams;
import common.util.AddressHandler;
import common.util.LocationCallback;
import common.util.ListNullChecker;
import common.util.ToastHelper;
import common.util.ShopActionHelper;
import common.util.NetworkChecker;
import common.util.CommonUtils;
import common.util.DialogSizer;

import java.util.HashMap;
import java.util.List;

/**
 * Implements the geocoder listener so that mSearch delivers both forward and reverse geocoding
 * results back to this activity.
 */
public class Home_First extends BaseActivity implements
		OnGetGeoCoderResultListener {
	private EditText address_editText1;
	private EditText address_editText2;
	private TextView neargoods_address, cuxiao;
	private GridView gridview;
	private TextView again_location;

	// 同城优惠券部分
	private LinearLayout same_city_youhuiquan_lv;
	private TextView youhuiquan_storename1, youhuiquan_storename2,
			daijinqian_number1, daijinqian_number2, overplus1, overplus2;
	private ImageView daijinqian_qiang1, daijinqian_qiang2;
	private RelativeLayout youhuiquan2;
	private ViewGroup mViewGroup;
	private ImageView daijinqian_line1;
	private ImageView daijinqian_line2;
	private List<Favourable.StoreList> storeList;
	private DemoApplication myApp;
	private ImageView youhuiquan1_blue1, youhuiquan1_blue2, youhuiquan2_blue1,
			youhuiquan2_blue2;
	private ImageLoader imageLoad;
	private DisplayImageOptions options;

	/**
	 * Time in milliseconds of the last back press. Because it starts at 0, the first press always
	 * falls outside the two-second exit window.
	 */
	long currTime = 0;// 双击计时

	// 更多推荐
	private RelativeLayout tuijian_rl;
	private ListView list;
	private List<Favourable.PromotionList> promotionList;
	/**
	 * A single Intent is created lazily and shared by the grid, button and floor click handlers,
	 * which re-target it before each start.
	 */
	private Intent intent = null;
	private SameCity_GridViewAdapter<Favourable.PromotionList.GoodsList> adapter;

	// 定位经纬度
	private double lat;
	private double lng;

	GeoCoder mSearch = null; // 百度搜索
	/**
	 * Stays true until the first onResume finishes, so the distance-based reload is never taken on
	 * the first resume.
	 */
	private boolean isFrist = true;
	/**
	 * Whether the last check found a connection. onResume uses a false value to retry locating or
	 * loading once the network is back.
	 */
	private boolean netWork; // 判断当前网络情况

	/**
	 * Set to true after automatic locating and to false after an address is typed in. onResume
	 * only reloads by distance moved while it is true.
	 */
	public static boolean isChange = false; // 设置判断是否手动修改过地址，避免引起不必要的刷新
	private Activity context = null;

	// 倒计时
	private long days, hours, minutes, seconds;
	/**
	 * Seconds left before the first voucher opens. diff2 holds the same value for the second
	 * voucher. Each handler decrements its own field once per second.
	 */
	private long diff;
	private long diff2;

	public static AddressHandler exit_AddressHandler;

	@Override
	public void initView() {
		// The layout must be set before findViewById runs. The geocoder listener is registered
		// here, before any geocode call can be made.
		setContentView(R.layout.same_city);
		options = ShopActionHelper.getGoodsImageOptions();
		imageLoad = ImageLoader.getInstance();
		context = Home_First.this;
		// The indicator is shown only when no other request owns it, so overlapping paths do not
		// stack dialogs. Every end path of the load chain clears the flag again.
		if (!ShopActionHelper.isRequesting && context != null) {
			CommonUtils.showLoading(context, true); // 显示进度条
			ShopActionHelper.isRequesting = true;
		}
		myApp = (DemoApplication) getApplication();
		mSearch = GeoCoder.newInstance();
		mSearch.setOnGetGeoCodeResultListener(this);
		CommonUtils.showDefaultProgress(context);
		findViewById();
	}

	// 通过经纬度初始化
	@Override
	public void initData() {
		// With a connection, locating starts and the rest of the chain runs from the callbacks.
		// Without one, a fixed Beijing location is used instead.
		if (NetworkChecker.getInstance().isNetworkConnected(context)) {
			netWork = true;
			getLoaction();
		} else {
			netWork = false;
			ToastHelper.showToast(context,
					"  当前网络不可用，请检查网络后再试~  ");
			// The offline fallback stores the address, city, the constant city id and the
			// coordinates in the application so that other screens still have values. No request
			// follows, so the indicator is dismissed here.
			neargoods_address.setText("位置：北京市朝阳区朝阳北路");
			myApp.setAddress("北京市朝阳区朝阳北路");
			myApp.setCity("北京");
			HomesActivity.cityId = "35";
			// 北京的经纬度
			lat = 39.929707;
			lng = 116.524028;
			// 存储经纬度
			myApp.setLatitude(lat);
			myApp.setLongitude(lng);
			CommonUtils.dismissLoading();
			ShopActionHelper.isRequesting = false;
		}
		// Marks the current position as automatic rather than typed in, which lets onResume react
		// to the distance moved.
		isChange = true;
	}

	/**
	 * 定位没有拿到地址或者更换地址后获取CityId
	 */
	private void getId() {
		// Uses the city list cached in the application when present, and otherwise fetches it.
		// Both routes end in getCityId and then getJson.
		if (NetworkChecker.getInstance().isNetworkConnected(context)) {
			netWork = true;
			if (myApp.getCityList() == null) {
				netWorkCityId();
			} else {
				getCityId(myApp.getCity(), myApp.getCityList());
			}
		} else {
			netWork = false;
			ToastHelper.showToast(context,
					"  当前网络不可用，请检查网络后再试~  ");
			CommonUtils.dismissLoading(); // 隐藏进度条
			ShopActionHelper.isRequesting = false;
		}
	}

	/**
	 * 通过sdk获取经纬度
	 */
	public void getLoaction() {
		// The callback is the only place the location result arrives. Double.MIN_VALUE or 0 in
		// either coordinate is treated as having no fix, so a result of (0, 0) takes the Beijing
		// fallback.
		LocationCallback callback = new LocationCallback() {
			@Override
			public void onLocated(LocationAddress address) {
				lat = address.myLatitude; // 纬度
				lng = address.myLongitude; // 经度
				// 判断经纬度是否有效
				if (lat != Double.MIN_VALUE && lng != Double.MIN_VALUE
						&& lat != 0 && lng != 0) {
					// Recording a successful fix lets onResume skip relocating later and reload
					// data only.
					myApp.setLocated(true);
					// 存储经纬度
					myApp.setLatitude(lat);
					myApp.setLongitude(lng);
					LatLng ptCenter = new LatLng(lat, lng);
					// 反Geo搜索
					mSearch.reverseGeoCode(new ReverseGeoCodeOption()
							.location(ptCenter));
				} else {
					// Without a usable fix, the fixed Beijing address and city are stored and
					// geocoding is skipped entirely. getId is called directly because the city
					// name is already known.
					neargoods_address.setText("位置：北京市朝阳区朝阳北路");
					myApp.setAddress("北京市朝阳区朝阳北路");
					myApp.setCity("北京");
					HomesActivity.cityId = "35";
					// 北京的经纬度
					lat = 39.929707;
					lng = 116.524028;
					// 存储经纬度
					myApp.setLatitude(lat);
					myApp.setLongitude(lng);
					getId();
				}
			}
		};
		// The application context is passed, so the helper does not hold on to this activity.
		LocationHelper locationHelper = LocationHelper.getInstance(
				getApplicationContext(), callback);
		locationHelper.startLocation(); // 发起请求
	}

	/**
	 * 请求所有城市读取ID
	 */
	private void netWorkCityId() {
		// Fetches the whole city list without encryption. Only a non-empty body whose code is 200
		// continues to getCityId; any other answer clears the loading flag and shows a dialog
		// through the parent activity.
		RequestParams rp = new RequestParams();
		rp.url = "http://www.shop-server.example/webapi/index/getCity";
		rp.useEncryption = false;
		ResultCallback callback = new ResultCallback() {
			@Override
			public void onResult(String result) {
				CommonUtils.logDebug("城市ID信息 = " + result);
				if (!CommonUtils.isEmptyValue(result)) {
					CityMassage allCitys = JSON.parseObject(result,
							CityMassage.class);
					if (allCitys.getCode() == 200) {
						// 读取城市CityId
						getCityId(myApp.getCity(), allCitys.getData());
					} else {
						CommonUtils.dismissLoading();
						ShopActionHelper.isRequesting = false;
						CommonUtils.showAlertDialog(getParent(), allCitys.msg);
					}
				} else {
					CommonUtils.dismissLoading(); // 隐藏进度条
					ShopActionHelper.isRequesting = false;
					CommonUtils.showAlertDialog(getParent(), "加载数据失败，请重新再试");
				}
			}
		};
		NetworkTaskStarter.execute(getParent(), rp, callback, 1);
	}

	/**
	 * 获取CityId
	 */
	private void getCityId(String city, List<CityMassage.CityDatas> data) {
		// Linear search by name against the trimmed city, so city must be non-null. Each mismatch
		// before a match clears the id, so the result is the matching id or null. Example: for the
		// list [上海, 北京] and the city "北京 ", the first pass sets null and the second sets 北京's id
		// and stops. An empty list leaves the previous id unchanged.
		if (data != null) {
			for (int i = 0; i < data.size(); i++) {
				if (data.get(i).getCityName().equals(city.trim())) {
					myApp.setCityId(data.get(i).getCityId());
					HomesActivity.cityId = data.get(i).getCityId();
					break;
				} else {
					myApp.setCityId(null);
					HomesActivity.cityId = null;
				}
			}
			CommonUtils.logDebug("--------------获取到的CityId："
					+ myApp.getCityId());
		} else {
			myApp.setCityId(null);
			HomesActivity.cityId = null;
		}

		// 获取json信息
		getJson();
	}

	private void findViewById() {
		// Both voucher cards reuse the same inner layout, so their views are looked up inside each
		// card container rather than across the whole activity.
		ShopActionHelper.bindSearchViews(context);
		/** menu */
		neargoods_address = (TextView) findViewById(R.id.neargoods_getaddress); // 位置
		cuxiao = (TextView) findViewById(R.id.same_city_cuxiao_text); // 同城美食文字
		gridview = (GridView) findViewById(R.id.samecity_gridview); // 同城美食
		// 同城优惠券布局
		same_city_youhuiquan_lv = (LinearLayout) findViewById(R.id.same_city_youhuiquan_lv);
		RelativeLayout youhuiquan1 = (RelativeLayout) findViewById(R.id.youhuiquan1);
		youhuiquan_storename1 = (TextView) youhuiquan1
				.findViewById(R.id.daijinqian_storename); // 代金券门店
		daijinqian_number1 = (TextView) youhuiquan1
				.findViewById(R.id.daijinqian_number); // 代金券额度
		overplus1 = (TextView) youhuiquan1.findViewById(R.id.overplus);
		youhuiquan1_blue1 = (ImageView) youhuiquan1.findViewById(R.id.blue1);
		youhuiquan1_blue2 = (ImageView) youhuiquan1.findViewById(R.id.blue2);
		daijinqian_line1 = (ImageView) youhuiquan1
				.findViewById(R.id.small_daijinqian_line); // 代金券虚线
		daijinqian_qiang1 = (ImageView) youhuiquan1.findViewById(R.id.daijinqian_qiang); // 抢字

		youhuiquan2 = (RelativeLayout) findViewById(R.id.youhuiquan2); // 代金券2
		youhuiquan_storename2 = (TextView) youhuiquan2
				.findViewById(R.id.daijinqian_storename); // 代金券门店
		daijinqian_number2 = (TextView) youhuiquan2
				.findViewById(R.id.daijinqian_number); // 代金券额度
		overplus2 = (TextView) youhuiquan2.findViewById(R.id.overplus);
		daijinqian_line2 = (ImageView) youhuiquan2
				.findViewById(R.id.small_daijinqian_line); // 代金券虚线
		youhuiquan2_blue1 = (ImageView) youhuiquan2.findViewById(R.id.blue1);
		youhuiquan2_blue2 = (ImageView) youhuiquan2.findViewById(R.id.blue2);
		daijinqian_qiang2 = (ImageView) youhuiquan2.findViewById(R.id.daijinqian_qiang);
		// 更多推荐
		tuijian_rl = (RelativeLayout) findViewById(R.id.tuijian_rl);
		list = (ListView) findViewById(R.id.same_city_list);

		// Grid positions index promotionList directly, so the grid adapter must be built from that
		// same list. An entry with typeId 0 calls switchTab(1) on a newly created HomesActivity
		// object. Any other entry opens First_Activity with its name and its type id as a string.
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (intent == null) {
					intent = new Intent();
				}
				if (promotionList.get(position).typeId == 0) {
					HomesActivity homesActivity = new HomesActivity();
					homesActivity.switchTab(1);
				} else {
					intent.setClass(context, First_Activity.class);
					intent.putExtra("TITLE",
							promotionList.get(position).typeName);
					intent.putExtra("TYPEID",
							promotionList.get(position).typeId + "");
					startActivity(intent);
				}
			}
		});
	}

	// Click事件
	public void clickButton(View v) {
		// The Intent is created on first use. The address bar hides the floating view before the
		// dialog opens, and the coupon list is opened with an empty store id.
		if (intent == null) {
			intent = new Intent();
		}
		switch (v.getId()) {
		case R.id.neargoods_address_background:
			if (ShopActionHelper.pigView != null) {
				FloatWindowUtils.hideView(ShopActionHelper.pigView);
				ShopActionHelper.pigView = null;
			}
			changeAddress();
			break;
		case R.id.youhuiquan_more: // 优惠券更多
			intent.setClass(context, CouponActivity.class);
			intent.putExtra("STOREID", "");
			startActivity(intent);
			break;
		case R.id.rl_cuxiao_more: // 促销更多
			intent.setClass(context, PromotionActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	private void getActivity() {
		// Requests the promotion page with an empty parameter map. Only a non-empty body with code
		// 200 reaches initActivityData; otherwise the loading flag is cleared and a dialog is
		// shown.
		RequestParams rp = new RequestParams();
		rp.url = "http://www.shop-server.example/webapi/promotion/index";
		rp.params = new HashMap<String, String>();
		rp.useEncryption = false;
		ResultCallback callback = new ResultCallback() {

			@Override
			public void onResult(String result) {
				CommonUtils.logDebug("优惠活动列表 = " + result);
				if (!CommonUtils.isEmptyValue(result)) {
					Favourable activity = JSON.parseObject(result,
							Favourable.class);
					if (activity.code == 200) {
						initActivityData(activity);
					} else {
						CommonUtils.dismissLoading(); // 隐藏进度条
						ShopActionHelper.isRequesting = false;
						CommonUtils.showAlertDialog(getParent(), activity.msg);
					}
				} else {
					CommonUtils.dismissLoading(); // 隐藏进度条
					ShopActionHelper.isRequesting = false;
					CommonUtils.showAlertDialog(getParent(), "加载数据失败，请重新再试");
				}
			}
		};
		NetworkTaskStarter.execute(context, rp, callback, 1);
	}

	private void initActivityData(Favourable activity) {
		// nullIfEmpty turns an empty list into null, so a single null check covers both missing
		// and empty data.
		storeList = ListNullChecker.nullIfEmpty(activity.storeList);
		if (storeList != null) {
			initGroup();
		} else {
			tuijian_rl.setVisibility(View.GONE);
		}
		// Pending ticks are removed before new countdowns start. Without this, a reload would run
		// a second message chain on the same handler, and the countdown would drop two seconds
		// each second.
		handler.removeMessages(1);
		handler2.removeMessages(1);
		List<Favourable.VoucherList> voucherList = ListNullChecker
				.nullIfEmpty(activity.voucherList);
		if (voucherList != null) {
			if (voucherList.size() == 1) {
				// A single voucher hides the second card with INVISIBLE, which keeps its space in
				// the layout.
				youhuiquan2.setVisibility(View.INVISIBLE);
			}
				// A count of 0 grays out the first card as sold out. Otherwise voucherTime, the
				// seconds until the sale opens, decides the display: a non-zero value starts a
				// countdown whose first tick is one second later, and 0 shows the grab icon with
				// the remaining count.
				if (voucherList.get(0).voucherCount == 0) {
					youhuiquan1_blue1.setBackgroundResource(R.drawable.small_gray1);
					youhuiquan1_blue2.setBackgroundResource(R.drawable.small_gray1);
					daijinqian_line1.setBackgroundResource(R.drawable.small_line);
					overplus1.setText("已抢完");
				} else {
					long times = voucherList.get(0).voucherTime; // 距离开抢的秒数
					if (times != 0) {
						getTime(times, overplus1);
						Message msg = handler.obtainMessage(1);
						handler.sendMessageDelayed(msg, 1000);
					} else {
						daijinqian_qiang1.setVisibility(View.VISIBLE); // 没有限时
						overplus1.setText("剩余: " + voucherList.get(0).voucherCount
								+ "张"); // 剩余张数
					}
				}
				youhuiquan_storename1.setText(voucherList.get(0).voucherStorename);
				daijinqian_number1.setText(voucherList.get(0).voucherPrice);
			// The second card follows the same rules with handler2 and diff2, and also sets its
			// store name and price inside each branch.
			if (voucherList.size() > 1) {
				if (voucherList.get(1).voucherCount == 0) {
					youhuiquan2_blue1
							.setImageResource(R.drawable.small_gray1);
					youhuiquan2_blue2
							.setImageResource(R.drawable.small_gray2);
					daijinqian_line2
							.setBackgroundResource(R.drawable.small_line);
					youhuiquan_storename2.setText(voucherList.get(1).voucherStorename);
					daijinqian_number2.setText(voucherList.get(1).voucherPrice);
					overplus2.setText("已抢完");
				} else {
					long times = voucherList.get(1).voucherTime;
					if (times != 0) {
						getTime(times, overplus2);
						Message msg = handler2.obtainMessage(1);
						handler2.sendMessageDelayed(msg, 1000);
					} else {
						daijinqian_qiang2.setVisibility(View.VISIBLE);
						overplus2.setText("剩余: "
								+ voucherList.get(1).voucherCount + "张"); // 剩余张数
					}
				}
			}
		} else {
			// With no voucher data, both cards keep their layout and show the amount 5.
			daijinqian_number1.setText("5");
			daijinqian_number2.setText("5");
		}

		List<Favourable.ArticleList> articleList = ListNullChecker
				.nullIfEmpty(activity.articleList);
		if (articleList != null) {
			// Only the first article's title is shown in the promotion text.
			cuxiao.setText(articleList.get(0).pTitle);
		}

		promotionList = ListNullChecker.nullIfEmpty(activity.promotionList);
		if (promotionList != null) {
			// The same list feeds the icon grid and the floor list, so grid positions and
			// promotionList indexes stay aligned.
			Adapters<Favourable.PromotionList> adapter = new Adapters<Favourable.PromotionList>(
					this, promotionList);
			gridview.setAdapter(adapter);
			MyAdapters adapters = new MyAdapters(promotionList);
			list.setAdapter(adapters);
		}
		// This is the end of the successful load, so the indicator is released here.
		CommonUtils.dismissLoading(); // 隐藏进度条
		ShopActionHelper.isRequesting = false;
	}

	/**
	 * 店铺Group
	 */
	@SuppressWarnings("deprecation")
	private void initGroup() {
		// Rebuilds the store strip from storeList; removing the old children keeps each child
		// index equal to its store index. Each text view is sized to 1.2 times the measured text
		// width and 1.6 times the line height, so a name 100 px wide with a 40 px line height gets
		// a 120 by 64 px view.
		mViewGroup = (ViewGroup) this.findViewById(R.id.viewgroup);
		mViewGroup.removeAllViews();
		WindowManager.LayoutParams mParams = new WindowManager.LayoutParams();
		mParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		mParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		for (int i = 0; i < storeList.size(); i++) {
			final String name = storeList.get(i).storeName;
			NewsTitleTextView psv = new NewsTitleTextView(this);
			int width = (int) psv.getPaint().measureText(name);
			int height = psv.getLineHeight();
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					(int) (width * 1.2), (int) (height * 1.6));
			lp.setMargins(12, 10, 12, 10);
			psv.setLayoutParams(lp);
			psv.setText(name);
			mViewGroup.addView(psv);

			psv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The index of the clicked child selects the store: the strip is emptied before
					// each fill, so child i of mViewGroup was added for storeList entry i.
					for (int i = 0; i < mViewGroup.getChildCount(); i++) {
						NewsTitleTextView curShow = (NewsTitleTextView) mViewGroup
								.getChildAt(i);
						if (curShow != v) {
							continue;
						} else {
							Intent intents = new Intent();
							intents.setClass(context, NearShopActivity.class);
							intents.putExtra("STORID", storeList.get(i).storeId); // 店铺id
							startActivity(intents);
							break;
						}
					}
				}
			});
		}
	}

	/**
	 * 更改地址Dialog
	 */
	private void changeAddress() {
		// The dialog starts with the current city and the cursor at its end. Confirm forward
		// geocodes the city and street, and the result arrives in onGetGeoCodeResult.
		final Dialog dialog = new Dialog(context, R.style.my_dialog);
		LayoutInflater inflater = LayoutInflater.from(context);
		View menuView = inflater.inflate(R.layout.mapaddress_dialog2, null);
		again_location = (TextView) menuView.findViewById(R.id.again_location);
		address_editText1 = (EditText) menuView
				.findViewById(R.id.mapdialog_editText1);
		address_editText2 = (EditText) menuView
				.findViewById(R.id.mapdialog_editText2);
		address_editText1.setText(myApp.getCity());
		address_editText1.setSelection(address_editText1.getText().toString()
				.trim().length()); // 游标位置在最后

		Button mapdialog_queding = (Button) menuView
				.findViewById(R.id.mapdialog_queding);
		Button mapdialog_quxiao = (Button) menuView
				.findViewById(R.id.mapdialog_quxiao);
		dialog.setContentView(menuView);
		dialog.show();
		DialogSizer.setDialogWidthSixSevenths(context, dialog);
		mapdialog_queding.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The floating view is hidden when the dialog opens, so confirm and cancel both
				// restore it once the home layout is ready.
				if (ShopActionHelper.pigView == null) {
					ShopActionHelper.waitForHomeLayout(context, context);
				}
				if (!ShopActionHelper.isRequesting) {
					CommonUtils.showLoading(context, false); // 显示进度条
					ShopActionHelper.isRequesting = true;
					// Stopping the HomesActivity location client keeps an automatic fix from
					// overwriting the typed address. isChange is set to false for the same reason.
					HomesActivity.locationClient.stop(); // 停止定位
				}
				isChange = false;
				neargoods_address.setText("位置：正在获取当前位置..");
				mSearch.geocode(new GeoCodeOption().city(
						address_editText1.getText().toString()).address(
						address_editText2.getText().toString()));
				CommonUtils.hideKeyboard(context, address_editText1); // 隐藏键盘输入
				CommonUtils.hideKeyboard(context, address_editText2);
				dialog.dismiss();
			}
		});
		mapdialog_quxiao.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (ShopActionHelper.pigView == null) {
					ShopActionHelper.waitForHomeLayout(context, context);
				}
				CommonUtils.hideKeyboard(context, address_editText1); // 隐藏键盘输入
				CommonUtils.hideKeyboard(context, address_editText2);
				dialog.dismiss();
				// Cancelling keeps the current address and restarts automatic locating.
				HomesActivity.locationClient.start(); // 开启定位
			}
		});
		// Re-locating uses the same validity test as getLoaction. On failure, however, it keeps
		// the previous address instead of falling back to Beijing, and it releases the loading
		// flag.
		again_location.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!ShopActionHelper.isRequesting) {
					CommonUtils.showLoading(context, false); // 显示进度条
					ShopActionHelper.isRequesting = true;

				}
				isChange = true;
				HomesActivity.locationClient.start(); // 开启定位
				neargoods_address.setText("正在重新定位..");
				LocationCallback callback = new LocationCallback() {
					@Override
					public void onLocated(LocationAddress address) {
						lat = address.myLatitude; // 纬度
						lng = address.myLongitude; // 经度
						// 判断经纬度是否有效
						if (lat != Double.MIN_VALUE && lng != Double.MIN_VALUE
								&& lat != 0 && lng != 0) {
							myApp.setLatitude(lat);
							myApp.setLongitude(lng);
							LatLng ptCenter = new LatLng(lat, lng);
							// 反Geo搜索
							mSearch.reverseGeoCode(new ReverseGeoCodeOption()
									.location(ptCenter));
						} else {
							ToastHelper.showToast(context, "重新定位失败");
							neargoods_address.setText("位置：" + myApp.getAddress());
							CommonUtils.dismissLoading(); // 隐藏进度条
							ShopActionHelper.isRequesting = false;
						}
					}
				};
				LocationHelper locationHelper = LocationHelper.getInstance(
						getApplicationContext(), callback);
				locationHelper.startLocation(); // 发起请求
				// Records an analytics event for the address change.
				UmengEvent.getInstance().Event(context,
						UmengEvent.getInstance().CHANGEADDRESS);
				dialog.dismiss();
			}
		});

	}

	@Override
	public void onGetGeoCodeResult(GeoCodeResult result) {
		// On failure, the address line shows the previous address again and the flag is cleared.
		// On success, the coordinates are stored and reverse geocoded, so a formatted address and
		// city name follow through the same chain as automatic locating.
		if (result == null
				|| result.error != SearchResult.ERRORNO.NO_ERROR) {
			// 地图上没有结果
			Toast.makeText(context, "抱歉，未能找到您输入的位置", Toast.LENGTH_LONG)
					.show();
			CommonUtils.dismissLoading(); // 隐藏进度条
			ShopActionHelper.isRequesting = false;
			neargoods_address.setText("位置：" + myApp.getAddress());
			return;
		}
		lat = result.getLocation().latitude;
		lng = result.getLocation().longitude;
		myApp.setLatitude(lat);
		myApp.setLongitude(lng);
		LatLng ptCenter = new LatLng(lat, lng);
		// 反Geo搜索
		mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(ptCenter));
	}

	// 定位结果
	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
		// Failure ends the chain here and clears the loading flag.
		if (result == null
				|| result.error != SearchResult.ERRORNO.NO_ERROR) {
			// 地图上没有结果
			Toast.makeText(context, "抱歉，未能找到结果", Toast.LENGTH_LONG).show();
			neargoods_address.setText("抱歉，未能找到结果");
			CommonUtils.dismissLoading(); // 隐藏进度条
			ShopActionHelper.isRequesting = false;
			return;
		}
		// 获得当前地址
		myApp.setAddress(result.getAddress());
		// 获取当前城市（去掉末尾的“市”字）
		String city = result.getAddressDetail().city;
		// Drops the last character of the city name so that it matches the city-list names; for
		// example, "北京市" becomes "北京". An empty name is kept as it is.
		myApp.setCity(city.length() > 0 ? city.substring(0,
				city.length() - 1) : city);
		neargoods_address.setText("位置：" + result.getAddress());
		getId();
	}

	// 双击退出
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed unless it is pressed twice within 2000 ms. Example: a press at time t
		// stores t and shows a toast; a press at t+1500 exits; a press at t+2500 instead restarts
		// the window with a new toast.
		boolean returnValue = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// 判断时间间隔 大于2秒退出程序
			if (System.currentTimeMillis() - currTime > 2000) {
				currTime = System.currentTimeMillis();
				Toast.makeText(context, "再按一次退出程序",
						Toast.LENGTH_SHORT).show();
			} else {
				SysApplication.getInstance().exit();
				returnValue = super.onKeyDown(keyCode, event);
			}
			break;
		default:
			returnValue = super.onKeyDown(keyCode, event);
			break;
		}
		return returnValue;
	}

	// 首页
	class Adapters<T> extends MyAdapter<T> {
		public Adapters(Context context, List<T> arrayList) {
			super(context, arrayList);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = ViewHolder.obtain(mContext, convertView,
					parent, R.layout.samecity_item, position);
			ImageView icon = (ImageView) holder
					.findView(R.id.samecity_item_image);
			// The image is loaded only when a URL is present.
			String url = promotionList.get(position).imgSrc;
			if (!CommonUtils.isEmptyValue(url)) {
				imageLoad.displayImage(url, icon, options);
			}
			return holder.getRootView();
		}
	}

	/**
	 * Floor list adapter. When the last entry has typeId 0, which is the grid entry that switches
	 * tabs, it is left out of the count. For example, five entries ending with typeId 0 give four
	 * rows. The constructor reads the last element, so the list must not be empty, which
	 * initActivityData ensures.
	 */
	class MyAdapters extends BaseAdapter {
		List<Favourable.PromotionList> datas;
		int type = 1;

		public MyAdapters(List<Favourable.PromotionList> data) {
			this.datas = data;
			if (this.datas.get(datas.size() - 1).typeId == 0) {
				type = 0;
			} else {
				type = 1;
			}
		}

		@Override
		public int getCount() {
			if (type == 0) {
				return datas.size() - 1;
			} else {
				return datas.size();
			}
		}

		@Override
		public Object getItem(int position) {
			return datas.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView,
				ViewGroup parent) {
			FloorViewHolder holder = null;
			// Inflated rows keep their views in a FloorViewHolder tag, so recycled rows skip the
			// lookups.
			if (convertView == null) {
				holder = new FloorViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.floor_layout, null);
				holder.gridView = (GridView) convertView
						.findViewById(R.id.floor_gridview);
				holder.layout = (RelativeLayout) convertView
						.findViewById(R.id.floor_layout);
				holder.imageView = (ImageView) convertView
						.findViewById(R.id.floor_image);
				convertView.setTag(holder);
			} else {
				holder = (FloorViewHolder) convertView.getTag();
			}
			String img = datas.get(position).imgSrc;
			if (img != null) {
				imageLoad.displayImage(img, holder.imageView, options);
			}
			// The full category opens only when the floor has at least four goods; otherwise a
			// toast says there are no more.
			holder.layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					List<Favourable.PromotionList.GoodsList> goodsList = ListNullChecker
							.nullIfEmpty(datas.get(position).goodsList);
					if (goodsList != null && datas.get(position).goodsList.size() >= 4) {
						if (intent == null) {
							intent = new Intent();
						}
						intent.setClass(context, First_Activity.class);
						intent.putExtra("TITLE", datas.get(position).typeName);
						intent.putExtra("TYPEID", datas.get(position).typeId
								+ "");
						startActivity(intent);
					} else {
						ToastHelper.showToast(getApplicationContext(), "暂无更多商品");
					}
				}
			});
			List<Favourable.PromotionList.GoodsList> goodsList = ListNullChecker
					.nullIfEmpty(datas.get(position).goodsList);
			if (goodsList != null) {
				// Each bound row builds its own goods adapter. The adapter field is overwritten by
				// every row, so it holds the one bound last.
				adapter = new SameCity_GridViewAdapter<Favourable.PromotionList.GoodsList>(
						datas.get(position).goodsList, context, 1);
				adapter.bindDates(adapter);
				holder.gridView.setAdapter(adapter);
			}
			return convertView;
		}
	}

	/**
	 * Caches the three views of a floor row.
	 */
	class FloorViewHolder {
		private RelativeLayout layout;
		private GridView gridView;
		private ImageView imageView;
	}

	// 根据倒计时间赋值天时分秒
	final Handler handler = new Handler() {
		// Each message removes one second from diff and redraws the first card, then re-posts
		// itself while diff is still above 0. Example: diff 3 shows 2, then 1, then 0 with the
		// start toast, and the chain stops.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				diff -= 1;
				CommonUtils.logDebug(diff + "");
					getShowTime(overplus1); // 赋值
					if (diff > 0) {
						Message wmsg = handler.obtainMessage(1);
						handler.sendMessageDelayed(wmsg, 1000);
				}
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	final Handler handler2 = new Handler() {
		// The same one-second chain as handler, but for diff2 and the second card.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				diff2 -= 1;
				CommonUtils.logDebug(diff2 + "");
				getShowTime(overplus2); // 赋值
				if (diff2 > 0) {
					Message wmsg = handler2.obtainMessage(1);
					handler2.sendMessageDelayed(wmsg, 1000);
				}
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Converts a countdown in seconds into days, hours, minutes and seconds and stores it in diff,
	 * or diff2 for the second voucher, for the handlers to tick down. For example, 90061 seconds is
	 * 1 day (86400), 1 hour (3600), 1 minute (60) and 1 second. When time is negative, the previous
	 * day, hour, minute and second values are shown again.
	 */
	private void getTime(long time, TextView v) {
		long diff = time;
		// The card view passed in selects which field is set, so handler and handler2 each count
		// down their own value. The local copy is only used to split the time.
		if (v == overplus2) {
			diff2 = time;
		} else {
			this.diff = time;
		}
		CommonUtils.logDebug("-----------------------商品详情倒计时间："
				+ diff);
		if (diff >= 0) {
			days = diff / (3600 * 24);
			hours = (diff - days * (3600 * 24)) / 3600;
			minutes = (diff - days * (3600 * 24) - hours * 3600) / 60;
			seconds = diff - days * (3600 * 24) - hours * 3600 - minutes * 60;
		}
		// The text is written even for a negative time, using whatever split values are left in
		// the shared fields.
		v.setText("距离开抢还剩 " + days + " 天" + " " + hours + " 小时" + " " + minutes
				+ " 分" + " " + seconds + " 秒");
	}

	/**
	 * Redraws the countdown from the current diff, or diff2 for the second voucher. It splits the
	 * value the same way as getTime. It shows nothing for a negative diff, and it shows the start
	 * toast only when diff is exactly 0.
	 */
	private void getShowTime(TextView v) {
		// Reads diff2 for the second card and diff otherwise, matching the field that getTime set
		// for that card.
		long diff = v == overplus2 ? diff2 : this.diff;
		if (diff >= 0) {
			days = diff / (3600 * 24);
			hours = (diff - days * (3600 * 24)) / 3600;
			minutes = (diff - days * (3600 * 24) - hours * 3600) / 60;
			seconds = diff - days * (3600 * 24) - hours * 3600 - minutes * 60;
			v.setText("  还剩 " + days + " 天" + " " + hours + " 小时" + " " + minutes
					+ " 分" + " " + seconds + " 秒");
			if (diff == 0) {
				Toast.makeText(getApplicationContext(), "  开始抢购", Toast.LENGTH_LONG).show();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The floating view is recreated if onPause dropped it. If no address offset has been
		// measured yet, the code waits for the home layout; otherwise the view is shown at the
		// known offset.
		if (ShopActionHelper.pigView == null) {
			if (ShopActionHelper.addressOffset == 0) {
				ShopActionHelper.waitForHomeLayout(context,
						getParent());
			} else {
				ShopActionHelper.showPigView(context, ShopActionHelper.addressOffset);
			}
		}

		double newlat = myApp.getLatitude(); // 当前保存的经纬度
		double newlng = myApp.getLongitude();
		ShopActionHelper.cachedString = "samecity";
		// 之前没有网络而现在有网络时，重新定位或加载数据
		if (!netWork) {
			// Runs only when the last check was offline and a connection now exists. It relocates
			// if no fix was ever obtained, and otherwise reloads data for the stored address.
			if (NetworkChecker.getInstance().isNetworkConnected(context)) {
				if (!ShopActionHelper.isRequesting) {
					CommonUtils.showLoading(context, true); // 显示进度条
					ShopActionHelper.isRequesting = true;
				}
				if (!myApp.isLocated()) { // 判断是否已经定位成功
					getLoaction();
				} else {
					neargoods_address.setText("位置：" + myApp.getAddress());
					getJson();
				}
				netWork = true;
			}
		}

		// 判断Home_First是否手动更改地址。。isChange为true更改，为false不改变
		if (!isFrist && isChange && HomesActivity.distanceMeters >= 500.0F
				&& HomesActivity.distanceMeters <= 10000.0F) { // 判断当前定位位置是否改变了
			lat = newlat;
			lng = newlng;
			if (myApp.getAddress() != null) {
				neargoods_address.setText("位置：" + myApp.getAddress()); // 重置地址

			}
			if (!ShopActionHelper.isRequesting) {
				CommonUtils.showLoading(context, true); // 显示进度条
				ShopActionHelper.isRequesting = true;
			}
			getJson();
		} else {
			if (lat != newlat || lng != newlng) { // 判断经纬度是否相等
				// 当用户更改过地址后重置地址
				neargoods_address.setText("位置：" + myApp.getAddress());
				lat = newlat;
				lng = newlng;
				if (!ShopActionHelper.isRequesting) {
					CommonUtils.showLoading(context, true); // 显示进度条
					ShopActionHelper.isRequesting = true;
				}
				getJson();
			}
		}
		// From now on the distance check is allowed to apply.
		isFrist = false;
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		// The floating view is hidden and its reference cleared, so onResume recreates it.
		super.onPause();
		MobclickAgent.onPause(this);
		if (ShopActionHelper.pigView != null) {
			FloatWindowUtils.hideView(ShopActionHelper.pigView);
			ShopActionHelper.pigView = null;
		}
	}

	@Override
	public void onDestroy() {
		// Removes the pending countdown ticks so that neither handler updates views after
		// destruction.
		handler.removeCallbacksAndMessages(null);
		handler2.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	/**
	 * 获取Json信息
	 */
	private void getJson() {
		// Checks the connection once more right before the request. Offline, it releases the
		// indicator that earlier steps took.
		if (NetworkChecker.getInstance().isNetworkConnected(context)) {
			getActivity();
		} else {
			ToastHelper.showToast(context,
					"  当前网络不可用，请检查网络后再试~  ");
			CommonUtils.dismissLoading(); // 隐藏进度条
			ShopActionHelper.isRequesting = false;
		}
	}
}
