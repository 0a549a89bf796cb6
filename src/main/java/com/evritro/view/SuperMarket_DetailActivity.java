/*
 * Shows one store's details, which arrive as a serialized StoreInfo in the launching intent: name,
 * address, opening hours, logo, QR image and a two-page ViewPager of fragments whose tab colours
 * and sliding underline follow the selected page. The collect button favorites or unfavorites the
 * store over the network. The shoucangbutton field (0 = collect next, 1 = cancel next) picks the
 * request, and only ChangeCollectButtonStyle changes it, after a 200 response. When the user is
 * not logged in, or the server answers 401, the action is wrapped in a LoginActionCallback that
 * replays it once login succeeds.
 */
package com.evritro.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jallano.sidepurchase.R;

import com.alibaba.fastjson.JSON;
import com.evritro.adapter.MyFragmentPagerAdapter;
import com.evritro.application.SysApplication;
import com.evritro.bean.StoreInfo;
import com.evritro.fragment.Basicinfo_Fragment;
import com.evritro.fragment.NearShop_ShopDetail_ShopEnvironmentFragment;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import common.http.NetworkTaskStarter;
import common.http.RequestParams;
import common.http.ResultCallback;
import common.util.AppState;
import common.util.CommonUtils;
import common.util.LoginCallback;
import common.util.LoginDialog;
import common.util.LoginHelper;
import common.util.NetworkChecker;
import common.util.ShopActionHelper;
import common.util.ToastHelper;

import info.response.BaseResponse;

import java.util.ArrayList;
import java.util.HashMap;

public class SuperMarket_DetailActivity extends FragmentActivity implements View.OnClickListener{
	private ImageView shopinfo_button1, supermark_erweima, nearshop_imageview,iv_nearshop_collect;
	private RelativeLayout super_layout_collectShop,super_address_chang,supermarket_notice_rl;// 收藏本店按钮
	private TextView nearshopmassage_text1, nearshopmassage_text2,store_locate_address;// 切换按钮
	private TextView tv_nearshop_collect,open_time;
	private ViewPager shopinfo_viewpager;
	int screenWidth, screenHeight;
	WindowManager windowManager;
	/**
	 * shoucangbutton is 0 when the next click should collect and 1 when it should cancel.
	 * position_one is half the screen width, used both as the underline width and as its slide
	 * distance. currIndex is the last selected page.
	 */
	private int shoucangbutton = 0, position_one, currIndex = 0;
	private ImageView ivBottomLine;
	private ArrayList<Fragment> fragmentsList;
	private ImageLoader imageLoad;
	private DisplayImageOptions options;
	private StoreInfo storeInfo;
	private TextView super_address,super_shopname; //店铺名字，地址
	private String from;

	/**
	 * The same key carries the store id in both the collect and the cancel request.
	 */
	public static final String NAME_STORE_ID = "storeId";
	
	
	/**
	 * Display.getWidth and getHeight are deprecated, so their warnings are suppressed here.
	 */
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SysApplication.getInstance().addActivity(this);// 加入退出栈
		setContentView(R.layout.activity_super_market__detail);
		options = ShopActionHelper.getGoodsImageOptions();
		imageLoad = ImageLoader.getInstance();
		// Must run before the StoreInfo is shown below, because that step writes into the text
		// views this call looks up.
		InitTextView();
		windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		screenWidth = windowManager.getDefaultDisplay().getWidth();
		screenHeight = windowManager.getDefaultDisplay().getHeight();
		// Depends on screenWidth, so it has to follow the display size lookups.
		InitWidth();
		/* 数据解析 */
		Bundle bundle = getIntent().getExtras();   
		// The extra is read under "STORINFO", the same key used when the StoreInfo is forwarded to
		// MapActivity.
		storeInfo = (StoreInfo) bundle.getSerializable("STORINFO");
		// With no StoreInfo the text views keep their layout defaults and InitViewPager is never
		// called, so the pager gets no pages.
		if(storeInfo!= null){	
		super_shopname.setText(storeInfo.storeName);
		super_address.setText("地址:" +storeInfo.storeAdress);
		from = storeInfo.getFrom();
		store_locate_address.setText(from);	
		
		// Replacing null with "暂无" means time is never null below; an empty string still falls
		// through to the " -- : --" placeholder.
		if (storeInfo.workTime == null) {
			storeInfo.workTime = "暂无";
		}
		String time = storeInfo.workTime;
		if(!TextUtils.isEmpty(time)){
			open_time.setText(getString(R.string.shop_time)+time);
		}else{
			open_time.setText(getString(R.string.shop_time)+" -- : --");
		}
		InitViewPager();	
		}
    
		//判断收藏状态以及设置响应的图片
		if(NearShopActivity.isCollected == true){
			ChangeCollectButtonStyle(0);
		}
	}
	/*
	 * 获取焦点背景的宽度
	 */
	private void InitWidth() {
		ivBottomLine = (ImageView) findViewById(R.id.super_line);
		// For example, a 1080 px wide screen gives 540, so the underline covers exactly one of the
		// two tabs.
		position_one = (int) (screenWidth / 2.0);
		ViewGroup.LayoutParams params = ivBottomLine.getLayoutParams();
		params.width = position_one;
		params.height = 13;
		ivBottomLine.setLayoutParams(params);
	}
	/*
	 * 这里是初始化ViewPager-- 一共有两页
	 */
	private void InitViewPager() {
		shopinfo_viewpager = (ViewPager) findViewById(R.id.shopinfo_viewpager);
		nearshop_imageview = (ImageView) findViewById(R.id.nearshop_imageview);
		supermark_erweima = (ImageView) findViewById(R.id.supermark_erweima);
		supermark_erweima.setOnClickListener(this);
		if (storeInfo != null) {
			String Logo = storeInfo.storeLogo;
			if (Logo != null) {
				imageLoad.displayImage(Logo, nearshop_imageview, options);
			}
			String ErWeiMa = storeInfo.qCode;
			if (ErWeiMa != null) {
				imageLoad.displayImage(ErWeiMa, supermark_erweima, options);
			}
		}
		// 将要分页显示的View装入数组中
		fragmentsList = new ArrayList<Fragment>();
		// The order of adding fixes the page indices, 0 for basic info and 1 for environment,
		// which TabClickListener and onPageSelected rely on.
		Fragment Fragment1 = new Basicinfo_Fragment();
		Fragment Fragment2 = new NearShop_ShopDetail_ShopEnvironmentFragment();
		fragmentsList.add(Fragment1);
		fragmentsList.add(Fragment2);
		// 设置ViewPager的适配器
		shopinfo_viewpager.setAdapter(new MyFragmentPagerAdapter(
				getSupportFragmentManager(), fragmentsList));
		// 注册回调事件
		shopinfo_viewpager.setCurrentItem(0);
		// The listener is registered after page 0 is selected, so the initial selection runs no
		// underline animation; tab 0's pink colour comes from InitTextView instead.
		shopinfo_viewpager.setOnPageChangeListener(new MyOnPageChangeListener());
	}
    private void InitTextView(){
		//从xml中初始化各个控件
    	shopinfo_button1 = (ImageView) findViewById(R.id.shopinfo_button1); 
		nearshopmassage_text1 = (TextView) findViewById(R.id.nearshopmassage_text1);
		nearshopmassage_text2 = (TextView) findViewById(R.id.nearshopmassage_text2);
		store_locate_address = (TextView) findViewById(R.id.store_locate_address);
		super_address_chang = (RelativeLayout) findViewById(R.id.super_address_chang);
		supermarket_notice_rl= (RelativeLayout) findViewById(R.id.supermarket_notice_rl);
		super_address = (TextView) findViewById(R.id.super_address);
		super_shopname = (TextView) findViewById(R.id.super_shopname);
		open_time = (TextView) findViewById(R.id.supermarket_open_time);
		super_layout_collectShop = (RelativeLayout) findViewById(R.id.super_layout_collectShop);// 底部收藏按钮控件
		nearshopmassage_text1.setTextColor(getResources().getColor(R.color.pink));// 给默认按钮添加选择背景颜色
		iv_nearshop_collect = (ImageView) findViewById(R.id.iv_nearshop_collect);
		tv_nearshop_collect = (TextView) findViewById(R.id.tv_nearshop_collect);
		nearshop_imageview = (ImageView) findViewById(R.id.nearshop_imageview);
		//为各个监听事件类添加监听
		nearshopmassage_text1.setOnClickListener(new TabClickListener(0));
		nearshopmassage_text2.setOnClickListener(new TabClickListener(1));
		shopinfo_button1.setOnClickListener(this);
		super_layout_collectShop.setOnClickListener(this);
		supermarket_notice_rl.setOnClickListener(this);//公告button点击事件
		super_address_chang.setOnClickListener(this);
    }
	@Override
	public void onClick(View v) {
		// One Intent is shared by every branch and is only used by the branches that start another
		// screen.
		Intent intent = new Intent();
			switch (v.getId()) {
			case R.id.shopinfo_button1:
				onBackPressed();
				break;
			case R.id.super_layout_collectShop:
				// 判断登录状态
				if (AppState.isLoggedIn) {
					if (NetworkChecker.getInstance().isNetworkConnected(this)) {
						collecShopOrCancel(shoucangbutton);
					} else {
						ToastHelper.showToast(this, "  当前网络不可用，请检查网络后再试~  ");
					}
				}else{
					// LOGIN tells the login dialog the pending action: 1 for collect, 2 for
					// cancel. The action is also stored in AppState.pendingAction so it can be
					// replayed after login.
					if(shoucangbutton == 0){
						LOGIN = 1;
					}else{
						LOGIN = 2;
					}
					AppState.pendingAction = new LoginActionCallback(shoucangbutton);
					LoginDialog.show(SuperMarket_DetailActivity.this, LOGIN, AppState.pendingAction);
				}
				break;
			case R.id.supermark_erweima:
				if (storeInfo.qCode != null) {
					intent.setClass(SuperMarket_DetailActivity.this, ErWeiMaImage.class);
					intent.putExtra("URL", storeInfo.qCode);
					startActivity(intent);
				}
				break;
			case R.id.super_address_chang:
				// The map opens only when both coordinates are non-empty after
				// CommonUtils.nullIfEmpty; the whole StoreInfo is passed on under the same key it
				// arrived with.
				if(storeInfo != null && CommonUtils.nullIfEmpty(storeInfo.storeLat)!=null&&CommonUtils.nullIfEmpty(storeInfo.storeLng)!=null){
					intent.setClass(SuperMarket_DetailActivity.this, MapActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("STORINFO", storeInfo);
					intent.putExtras(bundle);
					startActivity(intent);
				}else{
					ToastHelper.showToast(this, "暂无位置信息");
				}
				break;
			case R.id.supermarket_notice_rl:
				if (storeInfo == null) {
					break;
				}
				intent.setClass(SuperMarket_DetailActivity.this, GongGao_NearStore.class);
				// The notice screen receives only the store id, under "STOREID".
				intent.putExtra("STOREID", storeInfo.storeId);
				startActivity(intent);
				break;
			default:
				break;
		}
	}
	/**
	 * The mode passed to LoginDialog: -1 until a dialog has been shown, then 1 for collect or 2
	 * for cancel.
	 */
	public int LOGIN = -1;
	/**
	 * Attached to the confirm dialog that shows the server's message after a failed request. Its
	 * onSuccess acts only for status 401: it maps action 0 or 1 to LOGIN 1 or 2 and reopens the
	 * login dialog with a LoginActionCallback for the same action. Any other status does nothing.
	 */
	class LoginRetryCallback implements LoginCallback{
		private int statusCode;
		private int action;
		
		/**
		 * @param statusCode
		 * @param action 0-收藏 1-取消收藏
		 */
		public LoginRetryCallback(int statusCode,int action) {
			this.statusCode = statusCode;
			this.action = action;
		}
		@Override
		public void onSuccess() {
			switch (statusCode) {
			case 401:
				switch (action) {
				case 0:
					LOGIN  = 1;
					break;
				case 1:
					LOGIN = 2;
					break;
				}
				LoginDialog.show(SuperMarket_DetailActivity.this, LOGIN, new LoginActionCallback(action));
				break;

			default:
				break;
			}
		
		}
	}

	/**
	 * Replays a collect (0) or cancel (1) action once login succeeds, showing the loading
	 * indicator first; the request callbacks dismiss it later.
	 */
	class LoginActionCallback implements LoginCallback{
		//0-收藏 1-取消收藏 
		private int action;
		
		public LoginActionCallback(int action) {
			this.action = action;
		}
		@Override
		public void onSuccess() {
			CommonUtils.showLoading(SuperMarket_DetailActivity.this, true);
			switch (action) {
			case 0:
				handleByLOGIN(0);
				break;
			case 1:
				handleByLOGIN(1);
				break;

			default:
				break;
			}
		}
	}
	/**
	 * Checks the network again after login. If there is none, it dismisses the loading indicator
	 * that LoginActionCallback just showed and reports the problem.
	 */
	private  void handleByLOGIN(int index){
		if (NetworkChecker.getInstance().isNetworkConnected(this)) {
			switch (index) {
			case 0://收藏
				collecShopOrCancel(0);
				break;
			case 1://取消收藏
				collecShopOrCancel(1);
				break;

			}
		} else {
			CommonUtils.dismissLoading();
			ToastHelper.showToast(SuperMarket_DetailActivity.this, "  当前网络不可用，请检查网络后再试~  ");
		}
	
	}

	// 收藏店铺实现方法
	public void collect(final String storeId) {
		RequestParams requestParams = new RequestParams();
		requestParams.url = "https://api.shop.example/webapi/favorite/postStore";
		requestParams.useEncryption = false;
		requestParams.params = new HashMap<String, Object>();
		requestParams.params.put(NAME_STORE_ID, storeId);
		requestParams.params.put("token", M_LoginActivity.token);
		requestParams.params.put("client", CommonUtils.platform);
		requestParams.params.put("deviceId", CommonUtils.deviceId);
		requestParams.params.put("version", CommonUtils.versionName);
		NetworkTaskStarter.execute(this, requestParams, new ResultCallback() {
		
			@Override
			public void onResult(String response) {
				if (!CommonUtils.isEmptyValue(response)) {
					CommonUtils.logDebug("店铺详情页：收藏店铺response = "+"收藏"+ response);
					StoreInfo collect = JSON.parseObject(response,StoreInfo.class);
					// 收藏成功
					if(collect.code == 200){
						CommonUtils.dismissLoading();
						ToastHelper.showToast(SuperMarket_DetailActivity.this.getApplicationContext(),"收藏店铺成功！");
						NearShopActivity.isCollected = true;
						ChangeCollectButtonStyle(0);
						// When either storeId or storeName is null, the hand-off is skipped and a
						// toast is shown instead.
						if (storeId !=null && storeInfo.storeName!=null) {
							FristActivity.mCollectShopHandler.onSubmit(storeInfo.storeId, storeInfo.storeName, storeInfo.storeLogo,true);
						} else {
							ToastHelper.showToast(SuperMarket_DetailActivity.this, "店铺信息不全，不能创建桌面快捷方式");
						}
					}else {
						CommonUtils.dismissLoading();
						if(collect.code != 401){
							CommonUtils.showConfirmDialog(SuperMarket_DetailActivity.this, collect.msg,new LoginRetryCallback(collect.code, 0));
						}else {
							LoginHelper.autoLogin(SuperMarket_DetailActivity.this,new LoginActionCallback(0));
						}
					}
				}else {
					CommonUtils.dismissLoading();
					CommonUtils.showAlertDialog(SuperMarket_DetailActivity.this, "加载数据失败，请重新再试");
				}
			}
		},1);
	}
	//取消收藏店铺方法

	protected void cancelCollectionOfShops(String storeId) {
		RequestParams params = new RequestParams();
		params.url = "https://api.shop.example/webapi/favorite/delStore";
		params.useEncryption = false;
		params.params = new HashMap<String, Object>();
		params.params.put("token", M_LoginActivity.token);
		params.params.put(NAME_STORE_ID, storeId);
		NetworkTaskStarter.execute(this, params, new ResultCallback() {
			@Override
			public void onResult(String response) {
				CommonUtils.logDebug("店铺详情页：取消店铺收藏--response = "+response);
				if(!CommonUtils.isEmptyValue(response)){
					BaseResponse cancel = JSON.parseObject(response, BaseResponse.class);
					if(cancel.code == 200){
						CommonUtils.dismissLoading();
						ToastHelper.showToast(getApplicationContext(), "取消店铺收藏成功");
						NearShopActivity.isCollected = false;
						ChangeCollectButtonStyle(1);
					}else {
						CommonUtils.dismissLoading();
						if(cancel.code != 401){
							CommonUtils.showConfirmDialog(SuperMarket_DetailActivity.this, cancel.msg,new LoginRetryCallback(cancel.code, 1));
						}else {
							LoginHelper.autoLogin(SuperMarket_DetailActivity.this,new LoginActionCallback(1));
						}
					}
				}else {
					CommonUtils.dismissLoading();
					CommonUtils.showAlertDialog(SuperMarket_DetailActivity.this, "加载数据失败，请重新再试");
				}
			}
		},1);
	}

	/**
	 * The parameter shadows the field of the same name; callers pass either the field or the fixed
	 * action. A missing storeId dismisses any loading indicator a login replay may have shown, so
	 * it does not stay on screen.
	 */
	private void collecShopOrCancel(int shoucangbutton) {
		/* 收藏 */
		if (shoucangbutton == 0) {
			if (storeInfo != null && storeInfo.storeId != null) {
				// The loading indicator is shown before the request, and every result branch of
				// the request callback dismisses it.
				CommonUtils.showLoading(SuperMarket_DetailActivity.this,true);
				collect(storeInfo.storeId);
			} else {
				CommonUtils.dismissLoading();
				ToastHelper.showToast(SuperMarket_DetailActivity.this,"该店铺信息不全，暂时无法收藏");
			}
		}
		/* 取消收藏 */
		if (shoucangbutton == 1) {
			if (storeInfo != null && storeInfo.storeId != null) {
				CommonUtils.showLoading(SuperMarket_DetailActivity.this,true);
				cancelCollectionOfShops(storeInfo.storeId);
			} else {
				CommonUtils.dismissLoading();
				ToastHelper.showToast(SuperMarket_DetailActivity.this,"该店铺信息不全，暂时无法取消收藏");
			}
		}
	}


	/**
	 * Only this method changes shoucangbutton. An argument of 0 shows the collected state and sets
	 * it to 1; any other value shows the uncollected state and sets it to 0.
	 */
	private  void ChangeCollectButtonStyle(int i) {
		if (i == 0) {
			tv_nearshop_collect.setText("已收藏");
			shoucangbutton = 1;
			iv_nearshop_collect.setImageResource(R.drawable.shop_yichoucang);
		} else {
			tv_nearshop_collect.setText("收藏");
			shoucangbutton = 0;
			iv_nearshop_collect.setImageResource(R.drawable.shop_weichoucang);
		}
	
	}
	/*
	 * 自定义内部类，继承View.OnClickListener
	 */
	public class TabClickListener implements View.OnClickListener {
		private int tabIndex = 0;
		public TabClickListener(int i) {
			tabIndex = i;
		}
		@Override
		public void onClick(View v) {
			shopinfo_viewpager.setCurrentItem(tabIndex);
		}
	}
	/*
	 * 自定义内部类，切换选项卡
	 */
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		Animation animation = null;
		@Override
		public void onPageScrollStateChanged(int arg0) {
		}
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}
		@Override
		public void onPageSelected(int arg0) {
			// Slides the underline by position_one between the two halves and swaps the pink and
			// black tab colours. For example, with position_one 540, moving from page 0 to page 1
			// animates the line from x 0 to x 540.
			switch (arg0) {
			case 0:
				if (currIndex == 1) {
					animation = new TranslateAnimation(position_one, 0, 0, 0);
					nearshopmassage_text2.setTextColor(getResources().getColor(
							R.color.black));
					nearshopmassage_text2.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0,0);
				}
				nearshopmassage_text1.setTextColor(getResources().getColor(
						R.color.pink));
				nearshopmassage_text1.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
				break;
			case 1:
				if (currIndex == 0) {
					animation = new TranslateAnimation(0, position_one, 0, 0);
					nearshopmassage_text1.setTextColor(getResources().getColor(
							R.color.black));
					nearshopmassage_text1.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0,0);
				}
				nearshopmassage_text2.setTextColor(getResources().getColor(
						R.color.pink));
				nearshopmassage_text2.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
				break;
			}
			// Recorded before the animation starts, so the next selection compares against the
			// page just shown.
			currIndex = arg0;
			animation.setFillAfter(true);// True:图片停在动画结束位置
			// The slide lasts 300 ms.
			animation.setDuration(300);
			ivBottomLine.startAnimation(animation);
		}
	}
}
