/*
 * Shows one product's detail screen and its actions: collecting, praising as cheap or not cheap,
 * adding to cart, sharing, and checking the delivery address. The goods and store ids come from
 * the launching Intent. getMassage fetches the product, and getAllMassage fills the views and
 * switches on the click listeners. Requests share the static ShopActionHelper.isRequesting flag
 * with the loading dialog. A 401 reply starts an auto-login whose LoginCallback carries an action
 * code; handleByLOGIN turns that code back into the original action. Static fields such as
 * IsOnResume, isCollect and addressHandler pass state between this activity and the screens it
 * opens.
 */
package com.evritro.view;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.jallano.sidepurchase.R;
import cn.jallano.sidepurchase.database.LocalStore;

import com.alibaba.fastjson.JSON;
import com.evritro.application.DemoApplication;
import com.evritro.application.SysApplication;
import com.evritro.bean.PC_Address;
import com.evritro.bean.ShopInfo;
import com.evritro.bean.StoreInfo;
import com.evritro.bean.UmengEvent;
import com.evritro.bean.UserAddress;
import com.evritro.create.StatusBarUtils;
import com.evritro.utils.FloatWindowUtils;
import com.evritro.utils.PolygonUtils;
import com.evritro.utils.PreferenceUtils;
import com.evritro.utils.RollViewPager2;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import common.http.NetworkTaskStarter;
import common.http.RequestParams;
import common.http.ResultCallback;
import common.util.AddressCallback;
import common.util.AppState;
import common.util.CommonUtils;
import common.util.DialogCallback;
import common.util.HomeNavigator;
import common.util.LoginDialog;
import common.util.LoginHelper;
import common.util.NetworkChecker;
import common.util.ShareUtil;
import common.util.ShopActionHelper;
import common.util.ToastHelper;

import info.response.BaseResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 商品详情界面
 */
public class GoodDerailActivity extends FragmentActivity implements View.OnClickListener {
	private ImageView derail_imagebutton, derail_button1;
	private RelativeLayout relativeLayout3, relativeLayout6, goods_massage, goodsDetail_goto_shop, good_detail_relativelayout, goods_storename_rl;
	private TextView detail_textview3, detail_textview, detail_shop, clothes, price, price2, good_detail_time, detail_textview5,
			clothes_text2, good_detail_add, guanzu, good_activity, all_iamge, goods_storename;
	/**
	 * pw is the menu popup under the home button and pws is the share sheet; each is rebuilt on
	 * every tap, so these fields hold only the latest instance.
	 */
	private PopupWindow pw, pws;
	/**
	 * commentNum gates the comment screen: relativeLayout6 opens CommentActivity only when it is
	 * non-zero.
	 */
	private int height, commentNum,goodNum,badNum,middleNum;
	/**
	 * Coordinates of the delivery point used by the range check. They come from the saved address,
	 * the picked address, or the application's current location when logged out.
	 */
	private float lng, lat;
	private LinearLayout detail_line3;
	private RollViewPager2 mRollViewPager;
	/**
	 * goodsId starts as the Intent extra and is replaced by the id the server returns on a
	 * successful load; every later request uses that value.
	 */
	private String storeId, goodsId,goodsName,onlyShow,goodsState,goodsShow,goodsprice;
	private boolean COLLECT;
	private ShopInfo shopInfo;
	/**
	 * diff is a countdown in whole seconds; getShowTime splits it into the other four fields.
	 */
	private long diff, days, hours, minutes, seconds;
	/**
	 * 1 when the collect button shows the collected state and 0 otherwise; the guanzu click reads
	 * it to choose between collecting and cancelling.
	 */
	private int guanzhubutton;
	long time = 100;
	private LinearLayout goods_detail_viewpager;
	String[] arrStrings;
	/**
	 * Static so other classes can reach the page-indicator view; onDestroy clears it only when it
	 * still belongs to this instance.
	 */
	public static TextView current_iamge;
	private RelativeLayout vp_image_layout;
	/**
	 * isCollect is set by the collect and cancel callbacks and read in onRestart to restore the
	 * button after returning from another screen.
	 */
	public static boolean IsCountTime,IsBackHome,isCollect;
	private DemoApplication myApp;
	/**
	 * Store delivery-area vertices read by decide and countIsDesend; the address callback runs the
	 * range check only when this is non-null.
	 */
	private List<StoreInfo.SendAddrInfo> sendAddrInfo;
	private TextView pianyi,bupianyi,jd,jd_time,yihaodian,yihaodian_time,store_maisong;
	private StringBuffer updataTime;
	
	public static final int SHARE_IMAGE_RES_ID = R.drawable.icon3;// 分享图片的资源id

	public static int showMode;

	/**
	 * Set by jumpToAddress; static so code outside this activity can hand back a chosen address.
	 */
	public static AddressCallback addressHandler;
	private PC_Address address;
	private int type;


	/**
	 * Cleared just before opening the address, comment or product-info screens so the next
	 * onResume skips reloading the product; onResume sets it back to true afterwards.
	 */
	public static boolean IsOnResume = true;

	public static final int VALUE_CANCEL_COLLECT = 1;
	public static final int VALUE_COLLECT = 0;

	private ImageView imageView1;
	 
	/**
	 * When it is 2, onBackPressed also opens home tab 2 and resets it to -1.
	 */
	public static int WHAT_VIEW  = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SysApplication.getInstance().addActivity(this);
		setContentView(R.layout.good_detail);
		// umeng推送代码 
		PushAgent mPushAgent = PushAgent.getInstance(this);
		mPushAgent.onAppStart();
		ShareSDK.initSDK(this);	
		myApp = (DemoApplication)this.getApplication();
		// LocalStore is built on the application context, so the helper does not hold this
		// activity.
		dbHelper = new LocalStore(this.getApplicationContext());
		
		findViewById();
		// Views must be bound here before onResume, because onResume's goneShow and isShowAddress
		// write to them.
		IsCountTime = true;

	}
	
	@Override
	protected void onResume() {
		super.onResume();

		initFloatView();
		// Skipped after a tap that set IsOnResume to false, so coming back from those screens
		// keeps the loaded product and address instead of refetching.
		if (IsOnResume) {
			goneShow();
			getGoodId();


			isShowAddress();
		}
		
		// Reset unconditionally so the next resume from anywhere else reloads.
		IsOnResume = true;
		MobclickAgent.onResume(this);
	}

	
	/**
	 * Reads GOODSID, STOREID and COLLECT from the launching Intent and starts the product request
	 * only when an id is present and the network is up.
	 */
	private void getGoodId() {
		Bundle bundle = getIntent().getExtras();// 获取商品详情页面Id
		goodsId = bundle.getString("GOODSID");
		storeId = bundle.getString("STOREID");
		COLLECT = bundle.getBoolean("COLLECT");
		if (goodsId != null) {
			if(NetworkChecker.getInstance().isNetworkConnected(this)){
				// Shows the loading dialog only when no other request has it open; the flag is
				// cleared again in the request callbacks.
				if (!ShopActionHelper.isRequesting) {
					CommonUtils.showLoading(this, false);
					ShopActionHelper.isRequesting = true;
				}
				getMassage();// 获取商品详情内容
				// The COLLECT extra marks the button as collected right away, before the server
				// reply arrives.
				if (COLLECT) {
					// 改变收藏的样式
					ChangeCollectButtonStyle(VALUE_COLLECT);
				}
			}else{ToastHelper.showToast(this, "  当前网络不可用，请检查网络后再试~  ");}
				
		}
	}

	/**
	 * Binds the views only. Most listeners are attached later in getAllMassage, so apart from the
	 * back button the controls stay inert until the product has loaded.
	 */
	private void findViewById() {

		clothes_text2 = (TextView) findViewById(R.id.clothes_text2);
		current_iamge = (TextView) findViewById(R.id.current_iamge);
		all_iamge = (TextView) findViewById(R.id.all_iamge);
		vp_image_layout = (RelativeLayout) findViewById(R.id.vp_image_layout);

		
		pianyi = (TextView)findViewById(R.id.good_detail_pianyi);
		bupianyi = (TextView)findViewById(R.id.good_detail_bupianyi);
		jd = (TextView)findViewById(R.id.jd);
		yihaodian = (TextView)findViewById(R.id.yihaodian);
		jd_time = (TextView)findViewById(R.id.jd_time);
		yihaodian_time = (TextView)findViewById(R.id.yihaodian_time);
		store_maisong = (TextView)findViewById(R.id.store_maisong);
		
		
		good_detail_add = (TextView) findViewById(R.id.good_detail_add);
		goods_storename_rl = (RelativeLayout) findViewById(R.id.goods_storename_rl);
		goods_detail_viewpager = (LinearLayout) findViewById(R.id.goods_detail_viewpager);
		clothes = (TextView) findViewById(R.id.clothes);
		detail_shop = (TextView) findViewById(R.id.detail_shop);
		good_activity = (TextView) findViewById(R.id.good_activity);
		goods_storename = (TextView) findViewById(R.id.goods_storename);
		
		good_detail_time = (TextView) findViewById(R.id.good_detail_time);
		detail_textview5 = (TextView) findViewById(R.id.detail_textview5);

		relativeLayout3 = (RelativeLayout) findViewById(R.id.relativeLayout3);
		
		goods_massage = (RelativeLayout) findViewById(R.id.goods_massage);
		
		
		imageView1 = (ImageView)findViewById(R.id.imageView1);
		detail_textview3 = (TextView) findViewById(R.id.detail_textview3);
		detail_line3 = (LinearLayout) findViewById(R.id.detail_line3);
		goodsDetail_goto_shop = (RelativeLayout) findViewById(R.id.goodsDetail_goto_shop);
		
		
		relativeLayout6 = (RelativeLayout) findViewById(R.id.relativeLayout6);

		good_detail_relativelayout = (RelativeLayout) findViewById(R.id.good_detail_relativelayout);
		derail_imagebutton = (ImageView) findViewById(R.id.derail_imagebutton);
		derail_button1 = (ImageView) findViewById(R.id.derail_buttons);
		guanzu = (TextView) findViewById(R.id.guanzu);

		// The back button gets its listener now so the user can leave even when the product
		// request fails.
		derail_button1.setOnClickListener(this);

		
		// 使进入店铺标签不可以被点击
		ISClickable(false);

	}
	/**
	 * Waits for the first layout pass, when detail_line3 has a real height, then places the
	 * floating view using that height minus 4. onPause hides and clears that view, and this runs
	 * on every resume to bring it back.
	 */
	private void initFloatView() {

		final LinearLayout detail_line3 = (LinearLayout) findViewById(R.id.detail_line3);
		ViewTreeObserver vto = detail_line3.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				// Removing the listener at once makes it fire a single time; every later layout
				// pass would otherwise add another floating view.
				detail_line3.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				int height = detail_line3.getHeight();
				// 显示浮动视图
				ShopActionHelper.showPigViewAndFinish(GoodDerailActivity.this, height - 4);
			}
		});
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		
		// Re-reads the address and restores the collect button from the static isCollect, which
		// may have changed while another screen was in front.
		isShowAddress();
		if(isCollect){
			ChangeCollectButtonStyle(VALUE_COLLECT);
		}else{
			ChangeCollectButtonStyle(VALUE_CANCEL_COLLECT);
		}
	}
	
	
	/**
	 * When logged in, shows the saved default address for USERID and takes its coordinates. If any
	 * part is missing it shows the "no default address" text instead. When logged out it uses the
	 * application's location. A logged-in user with no stored USERID leaves the text and
	 * coordinates unchanged.
	 */
	private void isShowAddress() {
		if (AppState.isLoggedIn) {
			String userId = PreferenceUtils.getConfig(this.getApplicationContext(), "USERID",null);
			if(userId!=null){
				UserAddress userAddress = dbHelper.findAddress(LocalStore.userAddressTable, userId);
				if (userAddress != null) {
					if (userAddress.USERID != null) {
						if (userAddress.USERADDR != null && userAddress.AREAINFO != null) {
							CommonUtils.logDebug("--------------商品详情页面默认收货地址：经纬度：LAT:"+userAddress.LAT+"---LNG:"+userAddress.LNG);
							clothes_text2.setText(userAddress.AREAINFO
									+ userAddress.USERADDR);
							FormatLatLng(userAddress.LAT, userAddress.LNG);
						} else {
							clothes_text2.setText("暂无默认收货地址");
						}
					} else {
						clothes_text2.setText("暂无默认收货地址");
					}
				} else {
					clothes_text2.setText("暂无默认收货地址");
				}
			}
		}else{
			lat = (float) myApp.getLatitude();
			lng = (float) myApp.getLongitude();
			clothes_text2.setText("暂无默认收货地址");
		}
	}

	/**
	 * Updates lat and lng only when both strings are non-empty, otherwise the previous values
	 * stay; a non-numeric value makes Float.parseFloat throw NumberFormatException.
	 */
	private void FormatLatLng(String lat1,String lng1) {
		CommonUtils.logDebug("商品详情：我的经纬度：lat:"+lat1+"--lng:"+lng1);
		if(lat1!=null && !"".equals(lat1) && lng1!=null &&!"".equals(lng1)){
			lat = Float.parseFloat(lat1.trim());
			lng = Float.parseFloat(lng1.trim());
		}
		
	}

	// 收藏商品
	public void collectingCart(final String goodsId) {
		// The token comes from M_LoginActivity's static field, so it reflects whatever login
		// happened most recently.
		RequestParams params = new RequestParams();
		params.url = "https://www.shop.example/webapi/favorite/postGoods";
		params.useEncryption = false;
		params.params = new HashMap<String, Object>();
		params.params.put("token", M_LoginActivity.token);
		params.params.put("goodsId", goodsId);

		NetworkTaskStarter.execute(this, params, new ResultCallback() {

			@Override
			public void onResult(String response) {
				// An empty response is treated as a network failure: the loading state is cleared
				// and an alert is shown only if the activity is still alive.
				if (!CommonUtils.isEmptyValue(response)) {
					CommonUtils.logDebug("商品详情页：收藏：response = " + response);
					BaseResponse baseResponse = JSON.parseObject(response, BaseResponse.class);
					// On success, isCollect is updated together with the button so onRestart can
					// restore the same state later.
					if (baseResponse.code == 200) {
						CommonUtils.dismissLoading();
						ShopActionHelper.isRequesting = false;
						ToastHelper.showToast(getApplicationContext(), "收藏商品成功");
						ChangeCollectButtonStyle(VALUE_COLLECT);
						isCollect = true;
						UmengEvent.getInstance().collectGoods(GoodDerailActivity.this, goodsId, goodsName);
					} else {
						CommonUtils.dismissLoading();
						ShopActionHelper.isRequesting = false;
						// A 401 triggers an auto-login whose callback carries VALUE_COLLECT;
						// handleByLOGIN then calls collecGoodsOrCancel and repeats this request.
						// The loading flag is already cleared here, so that retry can show the
						// dialog again.
						if (baseResponse.code != 401) {
							CommonUtils.showConfirmDialog(GoodDerailActivity.this, baseResponse.msg, new ErrorDialogCallback(baseResponse.code, VALUE_COLLECT));
						} else {
							LoginHelper.autoLogin(GoodDerailActivity.this, new LoginCallback(VALUE_COLLECT));
						}
					}

				} else {
					CommonUtils.dismissLoading();
					ShopActionHelper.isRequesting = false;
					if (GoodDerailActivity.this != null && !GoodDerailActivity.this.isFinishing())
						CommonUtils.showAlertDialog(GoodDerailActivity.this, "加载数据失败，请重新再试");
				}
				

			}
		}, 1);
	}
	
	

	/**
	 * 取消商品收藏
	 * 
	 * @param goods
	 *            商品Id
	 */
	protected void cancelCollectionOfGoods(String goods) {
		// Mirrors collectingCart with the delete endpoint; a 401 retries with
		// VALUE_CANCEL_COLLECT, and any other error code shows a confirm dialog with the server
		// message.
		RequestParams params = new RequestParams();
		params.url = "https://www.shop.example/webapi/favorite/delGoods";
		params.useEncryption = false;

		params.params = new HashMap<String, Object>();
		params.params.put("token", M_LoginActivity.token);
		params.params.put("goodsId", goods);

		NetworkTaskStarter.execute(this, params, new ResultCallback() {

			@Override
			public void onResult(String response) {
				CommonUtils.logDebug("商品详情页面：取消商品收藏--response = " + response);
				if (!CommonUtils.isEmptyValue(response)) {
					BaseResponse baseResponse = JSON.parseObject(response, BaseResponse.class);
					if (baseResponse.code == 200) {
						CommonUtils.dismissLoading();
						ShopActionHelper.isRequesting = false;
						// Clearing isCollect here keeps onRestart from showing the collected style
						// again.
						ChangeCollectButtonStyle(VALUE_CANCEL_COLLECT);
						isCollect = false;
						ToastHelper.showToast(getApplicationContext(), "取消商品收藏成功");
					} else {
						CommonUtils.dismissLoading();
						ShopActionHelper.isRequesting = false;
						if (baseResponse.code != 401) {
							CommonUtils.showConfirmDialog(GoodDerailActivity.this, baseResponse.msg, new ErrorDialogCallback(baseResponse.code, VALUE_CANCEL_COLLECT));
						} else {
							LoginHelper.autoLogin(GoodDerailActivity.this, new LoginCallback(VALUE_CANCEL_COLLECT));
						}
					}
				} else {
					CommonUtils.dismissLoading();
					ShopActionHelper.isRequesting = false;
					if (GoodDerailActivity.this != null && !GoodDerailActivity.this.isFinishing())
						CommonUtils.showAlertDialog(GoodDerailActivity.this, "加载数据失败，请重新再试");
				}

			}
		}, 1);
	}

	/**
	 * 登录后继续执行对应操作的回调
	 */
	class LoginCallback implements DialogCallback {

		/**
		 * Action code passed to handleByLOGIN. It is 0 or 1 for collect and cancel, and 3 to 9 for
		 * the other actions listed there.
		 */
		private int requestCode;

		public LoginCallback(int action) {
			requestCode = action;
		}

		@Override
		public void onSuccess() {
			handleByLOGIN(requestCode);
		}
	}

	/**
	 * Runs when the user confirms a server error dialog. Only code 401 does anything: it sets
	 * LOGIN to 5 for collect or 6 for cancel, then shows the login dialog with a callback that
	 * repeats the action.
	 */
	class ErrorDialogCallback implements DialogCallback {

		private int errorCode;
		private int actionType;

		public ErrorDialogCallback(int errorCode, int actionType) {
			super();
			this.errorCode = errorCode;
			this.actionType = actionType;
		}

		@Override
		public void onSuccess() {
			CommonUtils.logDebug("Dialog的错误返回码：" + errorCode);

			switch (errorCode) {
				case 401:
					switch (actionType) {
						case VALUE_COLLECT:
							LOGIN = 5;
							break;
						case VALUE_CANCEL_COLLECT:
							CommonUtils.logDebug("登录成功后重新取消收藏");
							LOGIN = 6;
							break;
	
						default:
							break;
					}
					LoginDialog.show(GoodDerailActivity.this, LOGIN, new LoginCallback(actionType));
					break;
				default:
					break;
			}

		}

	}

	// 改变收藏商品后的按钮样式
	private void ChangeCollectButtonStyle(int i) {
		// VALUE_COLLECT (0) selects the collected text and icon and sets guanzhubutton to 1; every
		// other value selects the uncollected state and sets it to 0.
		if (i == VALUE_COLLECT) {
			CommonUtils.logDebug("收藏商品成功后改变button样式");
			guanzu.setText("已收藏");
			Drawable top = getResources().getDrawable(R.drawable.ok_collent);
			// 这一步必须要做,否则不会显示.
			top.setBounds(0, 0, top.getMinimumWidth(), top.getMinimumHeight());
			guanzu.setCompoundDrawables(null, top, null, null);
			guanzhubutton = 1;
		} else {
			guanzu.setText("收藏");
			Drawable top = getResources().getDrawable(R.drawable.no_collent);
			top.setBounds(0, 0, top.getMinimumWidth(), top.getMinimumHeight());
			guanzu.setCompoundDrawables(null, top, null, null);
			guanzhubutton = 0;
		}
	}

	// 把透明度改变放到一个函数上
	private void backgroundAlpha(float bgAlpha) {
		// Changing the window's alpha dims the whole activity behind a popup; the popups' dismiss
		// listeners set it back to 1.
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = bgAlpha;
		// 0.0-1.0
		getWindow().setAttributes(lp);
	}

	// 进入商品获取相关的信息
	private void getMassage() {
		// Loads the product. Success hands the parsed ShopInfo to getAllMassage, which also clears
		// the loading state. A 401 auto-logs in with action 5, and handleByLOGIN maps that back to
		// this method.
		RequestParams params = new RequestParams();
		params.url = "https://www.shop.example/webapi/goods/getGoodsSimple";
		params.useEncryption = false;

		params.params = new HashMap<String, Object>();
		params.params.put("goodsId", goodsId);
		params.params.put("storeId", storeId);
		params.params.put("token", M_LoginActivity.token);
		// Sends the application's current location, not the lat and lng fields that the chosen
		// delivery address sets.
		params.params.put("lng", myApp.getLongitude());// 经度
		params.params.put("lat", myApp.getLatitude());// 纬度

		NetworkTaskStarter.execute(this, params, new ResultCallback() {

			@Override
			public void onResult(String response) {
				CommonUtils.logDebug("response 商品详情数据= " + response);
				if (!CommonUtils.isEmptyValue(response)) {
					shopInfo = JSON.parseObject(response, ShopInfo.class);
					// The server's goodsId replaces the Intent value, and the store button only
					// becomes clickable after a successful load.
					if (shopInfo.code == 200) {
						goodsId = shopInfo.goodsId;
						ISClickable(true);
						// 成功后调用获取整条信息
						getAllMassage(shopInfo);
					} else if (shopInfo.code != 401) {
						CommonUtils.showAlertDialog(GoodDerailActivity.this, shopInfo.msg);
						CommonUtils.dismissLoading();
						ShopActionHelper.isRequesting = false;
					} else {
						LoginHelper.autoLogin(GoodDerailActivity.this, new LoginCallback(5));
					}

				} else {
					// An empty response clears the loading state before the alert so later taps
					// can show the loading dialog again.
					CommonUtils.dismissLoading();
					ShopActionHelper.isRequesting = false;
					CommonUtils.showAlertDialog(GoodDerailActivity.this, "加载数据失败，请重新再试");

				}
			}
		}, 1);

	}

	// 改变进入店铺标签是否可以被点击
	private void ISClickable(boolean is) {
		if (is) {
			goodsDetail_goto_shop.setClickable(true);
		} else {
			goodsDetail_goto_shop.setClickable(false);
		}

	}
	
	// 请求数据成功后内容
	private void getAllMassage(ShopInfo sh) {

	 
		// Listeners are attached only once product data exists, so taps before that do nothing.
		// Because this runs on every load, the same listener is simply set again.
		relativeLayout3.setOnClickListener(this);
		relativeLayout6.setOnClickListener(this);
		
		goods_massage.setOnClickListener(this);
		pianyi.setOnClickListener(this);
		bupianyi.setOnClickListener(this);
		goods_storename_rl.setOnClickListener(this);
		guanzu.setOnClickListener(this);
		good_detail_add.setOnClickListener(this);

		goodsDetail_goto_shop.setOnClickListener(this);

		derail_imagebutton.setOnClickListener(this);

		clothes = (TextView) findViewById(R.id.clothes);
		price = (TextView) findViewById(R.id.price);
		price2 = (TextView) findViewById(R.id.price2);
		detail_textview = (TextView) findViewById(R.id.detail_textview);
		

		// Concatenating with an empty string turns a null field into the text "null", which the
		// check below compares against.
		goodsName = sh.goodsName + "".trim();
		goodsprice = sh.price + "".trim();
		onlyShow = sh.onlyShow + "".trim(); 
		goodsState = sh.goodsState + "".trim();
		goodsShow = sh.goodsShow + "".trim();
		double jdPrice = sh.jdPrice;
		double yhdPrice = sh.yhdPrice;

		pianyi.setText("真便宜 "+sh.goodsPraise);
		bupianyi.setText("不便宜 "+sh.goodsBelit);
		
		UmengEvent.getInstance().goodsInfo(this, goodsId, goodsName);
		
		
		if(sh!=null){
			
			CommonUtils.logDebug("onlyShow:" + onlyShow);
			CommonUtils.logDebug("goodsShow:" + goodsShow);
			CommonUtils.logDebug("goodsState:" + goodsState);
			
			
			// The product counts as delisted only when both name and price came back as "null"; if
			// either one is present the full detail is shown.
			if (!(goodsName.equals("null") && goodsprice.equals("null"))) {
				isOnlyShow(false);
				clothes.setText(goodsName);
				// A positive pId selects promotion pricing, which shows nowPrice together with the
				// activity type and the pName label; otherwise the plain price is shown.
				if (sh.pId > 0){
					double nowPrice = sh.nowPrice; 
					price.setText(nowPrice+"");
					good_activity.setText(sh.typeName);  //活动类型
					store_maisong.setVisibility(View.VISIBLE);
					store_maisong.setText(sh.pName);
				} else {
					double price_before = sh.price;
					price.setText(price_before+"");
				}
				// A price of 0 means no reference price, so that row is hidden; both rows show the
				// same editTime formatted by ShopActionHelper.
				if(jdPrice != 0){
					updataTime = ShopActionHelper.formatDateDash(sh.editTime);
					jd.setText("京东价:"+ jdPrice + "元");
					jd_time.setText("数据更新时间: " + updataTime);
				}else{
					findViewById(R.id.jd_rl).setVisibility(View.GONE);
				}
				if(yhdPrice != 0){
					updataTime = ShopActionHelper.formatDateDash(sh.editTime);
					yihaodian.setText("1号店价 : "+ yhdPrice + "元");
					yihaodian_time.setText("数据更新时间: " + updataTime);
				}else{
					findViewById(R.id.yihaodian_rl).setVisibility(View.GONE);
				}
				detail_shop.setText(sh.storeName);
				goods_storename.setText("进入店铺： " + sh.storeName);
				price2.setText("原价￥" + sh.originalPrice + "");    //原价

				// 评论个数判断控制
				commentNum = sh.commentNum;
				// With zero comments the arrow icon and detail_textview5 are hidden, which matches
				// the relativeLayout6 click doing nothing in that case.
				if (commentNum == 0) {
					imageView1.setVisibility(View.INVISIBLE);
					detail_textview.setText(commentNum + "人评论");
					detail_textview5.setVisibility(View.INVISIBLE);
				} else {
					imageView1.setVisibility(View.VISIBLE);
					detail_textview.setText(commentNum + "人评论");
				}
				
				// arrStrings keeps the image URLs so a tap on the carousel can pass them to the
				// full-screen viewer.
				arrStrings = sh.imageList;
				initViewPager2(sh.imageList);
				
				
			} else {
				isOnlyShow(true);
				Toast.makeText(getApplicationContext(), "该商品已下架", Toast.LENGTH_LONG).show();
				clothes.setText("对不起，此商品已下架");
				clothes.setTextColor(0xffff0000);

				commentNum = sh.commentNum;

			}
			
			
		}

		
		// Runs on both the listed and delisted branches, so a successful load always ends the
		// loading state.
		CommonUtils.dismissLoading();
		ShopActionHelper.isRequesting = false;
	}

	// 计算时间显示
	private void getShowTime() {
		// Splits diff seconds into d/h/m/s. For example, 90061 gives 1 day (86400), 1 hour (3600),
		// 1 minute (60) and 1 second. Negative values leave the text unchanged.
		if (diff >= 0) {
			days = diff / (1 * 60 * 60 * 24);
			hours = (diff - days * (1 * 60 * 60 * 24)) / (1 * 60 * 60);
			minutes = (diff - days * (1 * 60 * 60 * 24) - hours * (1 * 60 * 60)) / (1 * 60);
			seconds = (diff - days * (1 * 60 * 60 * 24) - hours * (1 * 60 * 60) - minutes * (1 * 60));
			good_detail_time.setText("  还剩 " + days + " 天 " + hours + " 小时 " + minutes + " 分 "
					+ seconds + " 秒");
		}
		// When the countdown reaches exactly 0 the product is shown as delisted and showMode is
		// set to 1.
		if (diff == 0) {
			Toast.makeText(getApplicationContext(), "  该商品已下架", Toast.LENGTH_LONG).show();
			clothes.setText("  对不起，此商品已下架");
			clothes.setTextColor(0xffff0000);
			showMode = 1;
		}
	}
	
	/**
	 * Message 1 is one countdown tick: it decrements diff, redraws it, and posts itself again
	 * after 1000 ms while diff is still above 0, so the ticking stops on its own at zero.
	 */
	final Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					diff--;
					CommonUtils.logDebug(diff + "");
					getShowTime();
					if (diff > 0) {
						Message mes = handler.obtainMessage(1);
						handler.sendMessageDelayed(mes, 1000);
					}
					break;
			}
			super.handleMessage(msg);
		}
	};

	private void isOnlyShow(boolean b) {
	}

	private void goneShow() {
		relativeLayout3.setVisibility(View.GONE);
		detail_textview3.setVisibility(View.GONE);
	}

	/**
	 * Builds a polygon from the stores' lng/lat pairs and tests the current point {lng, lat} with
	 * PolygonUtils. When coordinates are missing or zero, or any store vertex is blank, it shows
	 * the out-of-range text.
	 */
	private void countIsDesend(List<StoreInfo.SendAddrInfo> info) {
		String returns = null;
		if(decide()){
			if(lng!=0 && lat!=0){
				if(lng!=4.9 && lat!=Double.MIN_VALUE){
					// The array has one row more than there are stores; the loop fills only the
					// first info.size() rows.
					int len = info.size() + 1;
					float[][] polygon = new float[len][2];
					for (int i = 0; i < info.size(); i++) {
						polygon[i][0] = Float.parseFloat(info.get(i).storeLng);
						polygon[i][1] = Float.parseFloat(info.get(i).storeLat);
						CommonUtils.logDebug(polygon[i][0]+"---------"+polygon[i][1]);
					}

					float[] point = {lng,lat};
					CommonUtils.logDebug(lng+"^^^"+lat);
					returns = PolygonUtils.isPointInPolygon(point, polygon) + "";
				}
				
			}
			
			if(returns!=null){
				if(returns.equals("true")){
					detail_textview3.setText("当前地址在30分钟直送范围内，欢迎选购");
				}else{
					detail_textview3.setText("当前地址不在30分钟直送范围内，欢迎选择快寄或到店购买");
				}
			}else{
				detail_textview3.setText("当前地址不在30分钟直送范围内，欢迎选择快寄或到店购买");
			}
		}else{
			detail_textview3.setText("当前地址不在30分钟直送范围内，欢迎选择快寄或到店购买");
		}
		
	}
	 
	/**
	 * Returns false as soon as any entry has a blank storeLat or storeLng, which also keeps
	 * Float.parseFloat in countIsDesend from seeing an empty string. An empty list returns true.
	 */
	private boolean decide() {
		boolean has = true;
		int len = sendAddrInfo.size();
		for(int i=0; i<len;i++){
			if(!(CommonUtils.nullIfBlank(sendAddrInfo.get(i).storeLat)!=null && CommonUtils.nullIfBlank(sendAddrInfo.get(i).storeLng)!=null)){
				has = false;
				break;
			}
		}
		return has;
	}
	
	/* 商品图片轮播 */
	private void initViewPager2(String[] images) {
		// The total is shown as "/N", for example "/5" for five images, next to the current-page
		// view.
		vp_image_layout.setVisibility(View.VISIBLE);  
		all_iamge.setText("/"+images.length);  
		mRollViewPager = new RollViewPager2(this,new RollViewPager2.OnPagerClickListener() {

			@Override
			public void onPageClick(int page) {
				// 打开大图浏览
			    intent.setClass(getApplicationContext(), GoodViewPagerActivity.class);
				// Opened with request code 1; onActivityResult reads POSITION from the viewer's
				// result to move the carousel to the page last viewed.
				intent.putExtra("IMAGE", arrStrings);
				intent.putExtra("PAGER", page);
				startActivityForResult(intent, 1);
			}
		});

		List<String> listurl = new ArrayList<String>();
		for (int i = 0; i < images.length; i++) {
			listurl.add(images[i].toString());
		} 
		mRollViewPager.setImageUrlLists(listurl);
		//开始滚动
		mRollViewPager.start(); 
		// Removing the old pager first keeps repeated loads, one per unskipped resume, from
		// stacking several carousels.
		goods_detail_viewpager.removeAllViews();
		goods_detail_viewpager.addView(mRollViewPager);
		
		
	}
	
	// 真便宜/不便宜
	public void setFavorite() {
		// type must be set before calling, 1 for cheap and 2 for not cheap; a 401 auto-logs in
		// with action 6, and the retry reuses whatever value type still holds.
		RequestParams params = new RequestParams();
		params.params = new HashMap<String, Object>();
		params.params.put("goodsId", goodsId);
		params.params.put("token", M_LoginActivity.token);
		params.params.put("type", type);
		params.url = "https://www.shop.example/webapi/favorite/praise";
		
		params.useEncryption = false;
		NetworkTaskStarter.execute(this, params, new ResultCallback() {
			BaseResponse response;

			@Override
			public void onResult(String resultjson) {
				CommonUtils.logDebug("response =分类数据 " + resultjson);
				if (!CommonUtils.isEmptyValue(resultjson)) {
					response = JSON.parseObject(resultjson, BaseResponse.class);
					if (response.code == 200) {
						CommonUtils.dismissLoading();
						ShopActionHelper.isRequesting = false;
						// The new count is the loaded count plus one; shopInfo itself is not
						// updated.
						if(type == 1){
							pianyi.setText("真便宜 "+(shopInfo.goodsPraise+1));
						}else{
							bupianyi.setText("不便宜 "+(shopInfo.goodsBelit+1));
						}
					} else if (response.code != 401) {
						CommonUtils.showAlertDialog(GoodDerailActivity.this, response.msg);
						CommonUtils.dismissLoading();
						ShopActionHelper.isRequesting = false;
					} else {
						LoginHelper.autoLogin(GoodDerailActivity.this, new LoginCallback(6));
					}

				} else {
					CommonUtils.dismissLoading();
					ShopActionHelper.isRequesting = false;
					CommonUtils.showAlertDialog(GoodDerailActivity.this, "加载数据失败，请重新再试");

				}
			}
		}, 1);
	}
	// 从大图浏览返回时定位到对应图片
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only resultCode is checked, so any activity returning RESULT_OK must include a POSITION
		// extra in its result.
		switch (resultCode) {
		case RESULT_OK:
			int pager = data.getExtras().getInt("POSITION");
			mRollViewPager.setCurrentItem(pager);
			break;

		default:
			break;
		}
	}

	/**
	 * This Intent and Bundle are shared by every navigation in the activity, so extras put for one
	 * target are still on it when the next target starts.
	 */
	Intent intent = new Intent();
	private Bundle bundle = new Bundle();
	private LocalStore dbHelper;

	/**
	 * Passed to LoginDialog.show. The collect paths set it to 5 or 6 first; the cart and praise
	 * paths pass whatever value it already holds, -1 if nothing has set it.
	 */
	public int LOGIN = -1;// 登陆

	
	/**
	 * Opens the address screen in mode 3 and then installs the static callback. Picking an address
	 * updates the text and coordinates, and reruns the range check when store areas are loaded.
	 */
	private void jumpToAddress() {
		intent.setClass(GoodDerailActivity.this, AddressServiceActivity.class);
		bundle.putInt("AddressService", 3);
		intent.putExtras(bundle);
		startActivity(intent);
		addressHandler = new AddressCallback() {

			@Override
			public void onAddressSelected(PC_Address addr) {
				address = addr;
				clothes_text2.setText(address.areaInfo
						+ address.userAddr);
				FormatLatLng(address.lat,address.lng);
				if(sendAddrInfo!=null){
					countIsDesend(sendAddrInfo);
				}
				CommonUtils.logDebug("--------------商品详情页面默认收货地址：经纬度：LAT:"+address.lat+"---LNG:"+address.lng);
			}
		};
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.relativeLayout3:
				// Prevents the return from the address screen from reloading the product, which
				// would wipe the address just picked.
				IsOnResume = false;
				if (AppState.isLoggedIn) {
					jumpToAddress();
				} else {
					// Not logged in: action 4 makes handleByLOGIN open the address screen once
					// login completes; the callback is also stored in AppState.pendingAction.
					AppState.pendingAction = new LoginCallback(4);
					LoginDialog.show(GoodDerailActivity.this, 4, AppState.pendingAction);
				}
				 
				break;
			
			case R.id.relativeLayout6:
				if (commentNum != 0) {
					IsOnResume = false;
					intent.setClass(GoodDerailActivity.this, CommentActivity.class);
					intent.putExtra("GOODSID", goodsId);
					startActivity(intent);
 
				}
				break;
			case R.id.derail_imagebutton:// home button---首页
			
				
				View popView = GoodDerailActivity.this.getLayoutInflater().inflate(
						R.layout.popwin, null);
				pw = new PopupWindow(popView, LayoutParams.WRAP_CONTENT,
						LayoutParams.WRAP_CONTENT);
				// 把透明度改变放到一个函数上
				GoodDerailActivity.this.backgroundAlpha(0.5f);
				// An empty BitmapDrawable background plus setFocusable(true) lets a tap outside or
				// the back key close the popup, and that fires the dismiss listener that restores
				// full alpha.
				pw.setBackgroundDrawable(new BitmapDrawable());
				pw.setFocusable(true);

				// The computed height is stored in the field, but the popup is placed with
				// showAsDropDown directly under the button.
				height =good_detail_relativelayout.getHeight() + StatusBarUtils.getStatusBarHeight(this);// 绝对布局高+ 电池栏高度

				final int pos[] = new int[2];
				v.getLocationInWindow(pos);
				pw.showAsDropDown(v);

				// 监听相应的视图的实践
				TextView share = (TextView) popView.findViewById(R.id.pop_share);
				TextView search = (TextView) popView.findViewById(R.id.pop_search);
				TextView frist = (TextView) popView.findViewById(R.id.pop_first);

				// 添加监听使用的类
				GoodDerailActivity.PopupClickListener popListener = new PopupClickListener();

				// PopupClickListener registers pw's dismiss listener in its constructor, so it
				// must be created after pw is assigned, as it is here.
				share.setOnClickListener(popListener);
				search.setOnClickListener(popListener);
				frist.setOnClickListener(popListener);

				break;
			case R.id.derail_buttons:// 返回按钮
			 
				onBackPressed();
				break;
			case R.id.goods_massage:// 进入商品信息
				if (shopInfo != null){
					IsOnResume = false;
					intent.setClass(GoodDerailActivity.this, ShopMassageActivity.class);
					bundle.putSerializable("GOODSMASSAGE", shopInfo);   //将所有商品信息传递到商品详情中信息界面
					intent.putExtras(bundle);
					startActivity(intent);
				}else{
					ToastHelper.showToast(getApplicationContext(), "暂无商品信息");
				}
				
				break;
			case R.id.goods_storename_rl:// 进入店铺
				intent.setClass(GoodDerailActivity.this, NearShopActivity.class);
				intent.putExtra("STORID", shopInfo.storeId);
				intent.putExtra("RETURN", 2);
				startActivity(intent);
				
				// The detail screen finishes after opening the store, so going back from the store
				// does not return here.
				finish();
			 
				break;
			case R.id.guanzu:
				if (AppState.isLoggedIn) {
					// Logged in: guanzhubutton chooses collect (0) or cancel (1), and both show a
					// loading dialog before the request.
					if (guanzhubutton == 0) {
						if (goodsId != null) {
							CommonUtils.showLoading(this, true);
							collectingCart(goodsId);
						} else {
							ToastHelper.showToast(getApplicationContext(), "暂无该商品，无法收藏");
						}

					} else {
						if (goodsId != null) {
							CommonUtils.showLoading(this, true);
							cancelCollectionOfGoods(goodsId);
						} else {
							ToastHelper.showToast(getApplicationContext(), "暂无该商品，无法取消收藏");
						}
					}
				} else {
					if (guanzhubutton == 0) {
						LOGIN = 5;
					} else {
						LOGIN = 6;
					}
					// Not logged in: guanzhubutton is 0 or 1, the same values as VALUE_COLLECT and
					// VALUE_CANCEL_COLLECT, so after login handleByLOGIN repeats the action the
					// button was showing.
					AppState.pendingAction = new LoginCallback(guanzhubutton);
					LoginDialog.show(GoodDerailActivity.this, LOGIN, AppState.pendingAction);
				}
				break;
			case R.id.good_detail_pianyi: //商品详情界面：真便宜
			            
				if (AppState.isLoggedIn) {
					if(NetworkChecker.getInstance().isNetworkConnected(this)){
						if (!ShopActionHelper.isRequesting) {
							CommonUtils.showLoading(this, false);
							ShopActionHelper.isRequesting = true;
						}
						// type is written before setFavorite because the request body and the
						// success branch both read the field.
						type = 1;
						setFavorite(); 
					}else{ToastHelper.showToast(this, "  当前网络不可用，请检查网络后再试~  ");}
					
				}else{
					// Action 8 (and 9 for not-cheap) repeats the praise after login, but through
					// handleByLOGIN, which calls setFavorite without setting type.
					AppState.pendingAction = new LoginCallback(8);
					LoginDialog.show(this, LOGIN, AppState.pendingAction);
				}
				
				break;
			case R.id.good_detail_bupianyi: //商品详情界面：不便宜
				if (AppState.isLoggedIn) {
					if(NetworkChecker.getInstance().isNetworkConnected(this)){
						if (!ShopActionHelper.isRequesting) {
							CommonUtils.showLoading(this, false);
							ShopActionHelper.isRequesting = true;
						}
						type = 2;
						setFavorite(); 
					}else{ToastHelper.showToast(this, "  当前网络不可用，请检查网络后再试~  ");}
					
				}else{
					AppState.pendingAction = new LoginCallback(9);
					LoginDialog.show(this, LOGIN, AppState.pendingAction);
				}
				
				
				break;
			case R.id.good_detail_add: // 商品添加购物车
				if (AppState.isLoggedIn) {
					if(NetworkChecker.getInstance().isNetworkConnected(this)){
						if (!ShopActionHelper.isRequesting) {
							CommonUtils.showLoading(this, false);
							ShopActionHelper.isRequesting = true;
						}
						ShopActionHelper.addSavingGoods(goodsId, this);
					}else{ToastHelper.showToast(this, "  当前网络不可用，请检查网络后再试~  ");}
					
				}else{
					// Action 7 repeats adding to the cart once login finishes.
					AppState.pendingAction = new LoginCallback(7);
					LoginDialog.show(this, LOGIN, AppState.pendingAction);
				}
				
				break;
			default:
				break;
		}

	}

	class PopupClickListener implements View.OnClickListener {

		public PopupClickListener() {
			// Restores full window alpha however the menu popup is closed.
			pw.setOnDismissListener(new PopupWindow.OnDismissListener() {

				@Override
				public void onDismiss() {
					GoodDerailActivity.this.backgroundAlpha(1f);
				}
			});

		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {

				case R.id.pop_share:
					String store = shopInfo.storeName;
					final String title = shopInfo.goodsTitle;
					final String url = shopInfo.goodsUrl;
					final String name = shopInfo.goodsName;

					// The share sheet opens only when the loaded product has a store name;
					// otherwise the tap just closes the menu.
					if (store != null) {
						View popView1 = GoodDerailActivity.this.getLayoutInflater().inflate(
								R.layout.popwin_shar, null);
						pws = new PopupWindow(popView1, LayoutParams.FILL_PARENT,
								LayoutParams.WRAP_CONTENT);
						pws.setBackgroundDrawable(new BitmapDrawable());
						pws.setFocusable(true);
						pws.setOnDismissListener(new PopupWindow.OnDismissListener() {
							@Override
							public void onDismiss() {
								GoodDerailActivity.this.backgroundAlpha(1f);
							}
						});

						// Anchored to the bottom of the window through detail_line3, and it spans
						// the full width.
						pws.showAtLocation(detail_line3, Gravity.BOTTOM, 0, 0);

						// 微信、朋友圈、微博
						LinearLayout textView1 = (LinearLayout) popView1.findViewById(R.id.weixin);
						LinearLayout textView2 = (LinearLayout) popView1.findViewById(R.id.pengyouquan);
						LinearLayout textView3 = (LinearLayout) popView1.findViewById(R.id.weibos);
  
						TextView textView5 = (TextView)popView1.findViewById(R.id.pop_shar_textView1);
						
						textView5.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								pws.dismiss();
							}
						});
						textView1.setOnClickListener(new View.OnClickListener() {
 
							@Override
							public void onClick(View v) {
								// The title is shared when a URL exists, otherwise the product
								// name; each of the three share targets follows the same rule.
								if(url!=null){
									ShareUtil.shareToWechat(GoodDerailActivity.this, title,url);	 	
								}else{
									ShareUtil.shareToWechat(GoodDerailActivity.this, name,url);	 	
								}
							}
						});
						textView2.setOnClickListener(new View.OnClickListener() {

							@SuppressWarnings("static-access")
							@Override
							public void onClick(View v) {
								if(url!=null){
									ShareUtil.shareToWechatMoments(GoodDerailActivity.this, title,url);	 	
								}else{
									ShareUtil.shareToWechatMoments(GoodDerailActivity.this, name,url);	 	
								}
							}
						});
						textView3.setOnClickListener(new View.OnClickListener() {
								 

							@Override
							public void onClick(View v) {
								if(url!=null){
									ShareUtil.shareToSinaWeibo(GoodDerailActivity.this, title,url);	 	
								}else{
									ShareUtil.shareToSinaWeibo(GoodDerailActivity.this, name,url);	 	
								}
						 
							}
						});

						// 即可让背景透明
						GoodDerailActivity.this.backgroundAlpha(0.5f);
					}

					break;
				case R.id.pop_search:
					GoodDerailActivity.this.backgroundAlpha(1f);
					intent.setClass(GoodDerailActivity.this, S_searchActivity.class);
					startActivity(intent);
					finish();
					break;
				case R.id.pop_first:
					GoodDerailActivity.this.backgroundAlpha(1f);
					// Both HomesActivity flags are set before opening home tab 0 so that activity
					// can reset its tabs and reload.
					HomesActivity.pendingTabReset=true;
					HomesActivity.restartFlag = true;
					HomeNavigator.openHome(GoodDerailActivity.this,0);
					
					break;
				default:
					break;
			}
			// Runs after every menu item, including share, so the menu closes while the share
			// sheet stays open.
			pw.dismiss();
		}
	}

	@Override
	public void onBackPressed() {
		// super.onBackPressed already finishes the activity. The home checks then run on their
		// own, so with IsBackHome set and WHAT_VIEW equal to 2, tab 0 and then tab 2 are both
		// opened.
		super.onBackPressed();
		if(IsBackHome){
			HomeNavigator.openHome(this,0);
		}
		if(WHAT_VIEW == 2){
			HomeNavigator.openHome(this,2);
			WHAT_VIEW = -1;
		}
		
		finish();
	}

	// 登录后继续执行对应的操作
	private void handleByLOGIN(int action) {
		CommonUtils.logDebug("--------------------1：收藏商品type-------------------"+action);
		// Maps the action code saved before login to the action to repeat: 0 and 1 collect or
		// cancel, 3 sets the home restart flag, 4 opens the address screen, 5 reloads the product,
		// 6, 8 and 9 resend the praise, and 7 adds to the cart.
		switch (action) {
			case VALUE_COLLECT :
				CommonUtils.logDebug("--------------------1：收藏商品-------------------");
				collecGoodsOrCancel(VALUE_COLLECT);
				break;
			case VALUE_CANCEL_COLLECT:
				collecGoodsOrCancel(VALUE_CANCEL_COLLECT);
				break;
			case 3:
				HomesActivity.restartFlag = true;
				break;
			case 4:
				jumpToAddress();
				break;
			case 5:
				getMassage();
				break;
			case 6:
				setFavorite();
				break;
			case 7://加入购物车
				if(NetworkChecker.getInstance().isNetworkConnected(this)){
					if (!ShopActionHelper.isRequesting) {
						CommonUtils.showLoading(this, false);
						ShopActionHelper.isRequesting = true;
					}
					ShopActionHelper.addSavingGoods(goodsId, this);
				}else{
					ToastHelper.showToast(this, "  当前网络不可用，请检查网络后再试~  ");
				}
				break;
			case 8://真便宜
				if(NetworkChecker.getInstance().isNetworkConnected(this)){
					if (!ShopActionHelper.isRequesting) {
						CommonUtils.showLoading(this, false);
						ShopActionHelper.isRequesting = true;
					}
					setFavorite();
				}else{
					ToastHelper.showToast(this, "  当前网络不可用，请检查网络后再试~  ");
				}
				break;
			case 9://不便宜
				if(NetworkChecker.getInstance().isNetworkConnected(this)){
					if (!ShopActionHelper.isRequesting) {
						CommonUtils.showLoading(this, false);
						ShopActionHelper.isRequesting = true;
					}
					setFavorite(); 
				}else{
					ToastHelper.showToast(this, "  当前网络不可用，请检查网络后再试~  ");
				}
				break;
			default:
				break;
		}

	}
 
	/**
	 * 根据传入的值判断是收藏还是取消收藏
	 * 
	 * @param type
	 *            VALUE_COLLECT 或 VALUE_CANCEL_COLLECT
	 */
	private void collecGoodsOrCancel(int type) {
		// The button style is switched before the request, so it already shows the intended state
		// while the request is pending; the request callbacks set the final style.
		if (type == VALUE_COLLECT) {
			ChangeCollectButtonStyle(VALUE_COLLECT);
			if (goodsId != null) {
				CommonUtils.showLoading(this, true);
				collectingCart(goodsId);
			} else {
				ToastHelper.showToast(getApplicationContext(), "暂无该商品，无法收藏");
			}
		} else {
			ChangeCollectButtonStyle(VALUE_CANCEL_COLLECT);
			if (goodsId != null) {
				CommonUtils.showLoading(this, true);
				cancelCollectionOfGoods(goodsId);
			} else {
				ToastHelper.showToast(getApplicationContext(), "暂无该商品，无法取消收藏");
			}
		}
	}
	

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);

		// The floating view is removed and its static reference cleared on every pause, and
		// onResume's initFloatView creates a new one.
		if (ShopActionHelper.pigView != null){                   //隐藏floatView
			FloatWindowUtils.hideView(ShopActionHelper.pigView);
			ShopActionHelper.pigView = null;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Compares contexts so that destroying an older instance does not clear the view owned by
		// a newer one.
		if (current_iamge != null && current_iamge.getContext() == this) {
			current_iamge = null;
		}
	}
}
