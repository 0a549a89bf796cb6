/*
 * Shows the order form for one shop's goods passed from the cart, finds a delivery address, loads
 * the shipping and payment options for it, then posts the order and, for online payment, starts
 * payment. onCreate reads and filters the goods, then loadCachedAddress uses a stored address or
 * calls requestDefaultAddress; both reach onAddressSelected and requestOrderInfo, whose response
 * feeds buildPayTypes and buildShippingOptions. Radio listeners then set shippingType and payType
 * and refresh freight, total and pay choices. The commit button runs submitOrder, then goToSuccess
 * or payOnline; server errors go through ErrorAction, and 401 answers log in again and replay the
 * call through RetryAction.
 */
package com.evritro.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jallano.sidepurchase.R;
import cn.jallano.sidepurchase.alipay.Payutil;
import cn.jallano.sidepurchase.database.LocalStore;

import com.alibaba.fastjson.JSON;
import com.evritro.application.SysApplication;
import com.evritro.bean.Cart_FreightAmt;
import com.evritro.bean.Cart_Goods;
import com.evritro.bean.Cart_PayType;
import com.evritro.bean.Cart_Shipping;
import com.evritro.bean.Cart_Shops;
import com.evritro.bean.PC_Address;
import com.evritro.bean.SuccessIndent;
import com.evritro.bean.UserAddress;
import com.evritro.utils.PreferenceUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import common.http.NetworkTaskStarter;
import common.http.RequestParams;
import common.http.ResultCallback;
import common.util.AddressCallback;
import common.util.AddressManager;
import common.util.CommonUtils;
import common.util.GlobalSettings;
import common.util.GoodsDetailNavigator;
import common.util.HtmlUtil;
import common.util.ListNullChecker;
import common.util.LoginCallback;
import common.util.LoginDialog;
import common.util.LoginHelper;
import common.util.PriceFormatter;
import common.util.SecretKeyDecryptor;
import common.util.SessionUtil;
import common.util.ShopActionHelper;
import common.util.ToastHelper;

import info.response.ResponseG_ShoppingCart_fillIndent;
import info.response.ResponseG_ShoppingCart_onlinepay;
import info.response.ResponseG_ShoppingCart_postindent;
import info.response.ResponseG_ShoppingCart_postindent_data;
import info.response.ResponseM_PC_Address;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 填写订单页面
 */
public class ShoppingCart_FillIndentActivity extends Activity implements OnClickListener {
	private LocalStore addressCache;																										 // 本地缓存收货地址
	
	private LinearLayout addressAddLayout;																							 // 新增收货地址的布局
	private RelativeLayout addressLayout;																								 // 显示收货地址内容的布局
	private TextView phoneText, nameText, addressText;																		 // 展示收货人信息的控件
	private TextView shopNameText;																											 // 店铺名
	private LinearLayout goodsContainer;																								 // 商品视图的容器
	private LinearLayout sendWayLayout;                                                      // 配送和支付展示容器
	private RadioGroup payWayGroup;																											 // 支付方式
	
	private TextView totalText;																													 // 显示订单合计
	private TextView shippingFeeText;																										 // 显示运费
	private EditText leaveWordsEdit;																										 // 留言
	private Button commitButton;																												 // 提交订单
	
	private Cart_Shops shops;																														 // 来自购物车的商家订单信息
	private List<Cart_Goods> goodsList;																									 // 商家下的订单商品集合
	private List<Cart_Shipping> shippingList;																						 // 配送方式集合
	private List<Cart_PayType> payTypeList;																							 // 支付方式集合
	private List<Cart_FreightAmt> freightAmtList;																				 // 运费集合
	/**
	 * Both static callbacks are assigned in clickButton paths and keep a reference to the activity
	 * that set them until they are replaced.
	 */
	public static LoginCallback addressRefreshListener;                                  // 添加地址后刷新收货地址

	public static AddressCallback addressChangeListener;                                 // 地址服务候选地址更换监听

	public static boolean needReload;                                                    // 重新显示页面时是否重新加载收货地址
	
	private Bundle extras = new Bundle();																								 // 业务数据
	/**
	 * Pay type ids compared with server values: updatePayWay uses them to pick which radios to
	 * show, and submitOrder sends an offline payType straight to the success page instead of
	 * payOnline.
	 */
	private final String onlineFlag = "1";
	private final String offlineFlag = "0";
	private DisplayImageOptions imageOptions;																			 	 // 图片显示配置
	private ImageLoader imageLoader;    // 图片管理器
	
	private String alipayData;                                                               // 支付宝返回必要数据
	public static String payMode = "-1";	   																								 // 支付方式 ：在线支付 or 线下支付
	
	/**
	 * One Intent is reused for every navigation from this page; putExtras merges, so extras added
	 * for one target stay on it for later targets too.
	 */
	Intent intent = new Intent();
	boolean isFirst = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SysApplication.getInstance().addActivity(this);																		 // 控制多个Activity生存周期
		setContentView(R.layout.activity_shopping_cart__fill_indent__direct_send);
		addressCache = new LocalStore(getApplicationContext());
		imageOptions = ShopActionHelper.getGoodsImageOptions();
		imageLoader = ImageLoader.getInstance();
		// initViews must run before loadIntentData, because filterGoods ends in addGoodsViews,
		// which adds rows to goodsContainer.
		initViews();
		loadIntentData();
		// Needs shops from loadIntentData: an address found here leads to onAddressSelected, which
		// reads shops.storeId.
		loadCachedAddress();
		// Shows the cart's own goodsAllamt plus shippingFee first; the fee is replaced once a
		// shipping type is chosen after the order-info response.
		showTotal();
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		CommonUtils.logDebug("");
		CommonUtils.logDebug( "" + needReload);
		// needReload is static and is not cleared here, so while it stays true every return to
		// this page re-reads the cached address and requests order info again.
		if (needReload == true) {
			loadCachedAddress();
		}
	}
	
	/**
	 * 初始化组件视图
	 */
	public void initViews() {
		addressAddLayout = (LinearLayout) findViewById(R.id.cart_address_layout_add);
		addressLayout = (RelativeLayout) findViewById(R.id.layout_address);
		phoneText = (TextView) findViewById(R.id.tv_cart_fillform_userPhone);
		nameText = (TextView) findViewById(R.id.tv_cart_fillform_username);
		addressText = (TextView) findViewById(R.id.tv_cart_fillform_userAddress);
		shopNameText = (TextView) findViewById(R.id.shoppingcart_fillindent_shopName);
		goodsContainer = (LinearLayout) findViewById(R.id.shoppinCart_viewContainer);
		sendWayLayout = (LinearLayout) findViewById(R.id.cart_fill_sendway_layout);
		payWayGroup = (RadioGroup) findViewById(R.id.fillindent_RadioGroup_payway);
		commitButton = (Button) findViewById(R.id.bt_shoppingcart_fillForm_directSend_commit1);
		totalText = (TextView) findViewById(R.id.tv_fillIndent_realMoney);
		shippingFeeText = (TextView) findViewById(R.id.shoppingcart_fillIndet_shippingFee);
		leaveWordsEdit = (EditText) findViewById(R.id.et_fillIndent_leave_words);

		// Only the commit button is wired to onClick here; radio group listeners are attached
		// after order info arrives.
		commitButton.setOnClickListener(this);
	}

	/**
	 * 选择收货方式：自定义的服务地址和新增地址
	 * 
	 * @param visible
	 */
	private void setAddressVisible(boolean visible) {
		// true shows the add-address prompt and hides the address details; false does the reverse,
		// so exactly one of the two layouts is visible after each call.
		if (visible) {
			addressAddLayout.setVisibility(View.VISIBLE);
			addressLayout.setVisibility(View.GONE);
		} else {
			addressAddLayout.setVisibility(View.GONE);
			addressLayout.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * 通过intent加载从购物车传递过来的数据
	 */
	private void loadIntentData() {
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// Without extras shops stays null; showTotal then does nothing, while onAddressSelected
		// requires a non-null shops.
		if (bundle != null) {
			shops = (Cart_Shops) bundle.getSerializable("Shops");
			if (shops != null) {
				// filterGoods also calls addGoodsViews, so the goods rows are built during this
				// step.
				filterGoods(shops.goodsList);
				CommonUtils.logDebug("购物车页面接受的数据：" + goodsList);
				CommonUtils.logDebug("购物车页面接受的数据goodsCount：" + shops.goodsCount);

			}
		} else {
			Toast.makeText(getApplicationContext(), "", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 订单确认的时候处理异常情况
	 */
	private void filterGoods(List<Cart_Goods> list) {
		// Null or empty input leaves goodsList null; addGoodsViews then adds nothing, but
		// buildCartIds needs a non-null goodsList.
		if (ListNullChecker.nullIfEmpty(list) != null) {																 // 不为空时才处理
			goodsList = new ArrayList<Cart_Goods>();
			for (int i = 0; i < list.size(); i++) {
				Cart_Goods cartGoods = new Cart_Goods();
				// goodsState, goodsShow and onlyShow must be non-null, since equals is called on
				// each of them below.
				String goodsState = list.get(i).goodsState;
				String goodsShow = list.get(i).goodsShow;
				String onlyShow = list.get(i).onlyShow;
				CommonUtils.logDebug("从购物车接受：goodsState：" + goodsState);
				CommonUtils.logDebug("从购物车接受：goodsShow：" + goodsShow);
				CommonUtils.logDebug("从购物车接受：onlyShow：" + onlyShow);
				/**
				 * 商家设置不显示（goodsShow == 0）、状态异常（goodsState == 1）或仅展示（onlyShow == 1）的商品不加入订单，
				 * 同时减少该商家的商品数量
				 */

				if ((goodsShow.equals("0") || goodsState.equals("1")
						|| onlyShow.equals("1")) == false){
					Cart_Goods good = list.get(i);
					goodsList.add(good);
				} else {
					// goodsCount is a decimal string: with "3" and one excluded item it becomes
					// "2". This value is later sent as goodsCount in submitOrder and subtracted
					// from the cart count.
					shops.goodsCount = (Integer.parseInt(shops.goodsCount.trim()) - 1) + "";									 // 去掉不能显示的商品后需要改变该商家的商品数量
				}
			}
		}

		CommonUtils.logDebug( "确认订单处理过的list_goods:" + goodsList);
		addGoodsViews();		 // 动态添加商品
	}
	
	/**
	 * 拼接购物车商品的cartId，以逗号分隔
	 * 
	 * @return 没有商品时返回null
	 */
	private String buildCartIds() {
		StringBuffer sb = new StringBuffer();
		// Joins cart ids with commas: ids 11 and 12 give "11,12," and the trailing comma is
		// deleted to give "11,12". An empty goodsList returns null, which stops onAddressSelected
		// from requesting order info.
		for (int i = 0; i < goodsList.size(); i++) {
			sb.append(goodsList.get(i).cartId + ",");
		}
		if (sb.length() == 0)
			return null;
		return sb.deleteCharAt(sb.length() - 1).toString();
	}
	
	private String orderAddressId, storeId, cartIds;  // 请求订单支付、配送方式的时候手机端自己生成的cartIds

	/**
	 * 选择地址后召唤订单相关数据
	 * @param address
	 */
	private void onAddressSelected(PC_Address address) {
		// Address, store and cart ids are kept in fields so that RetryAction(2) and submitOrder
		// can reuse them after the asynchronous request.
		orderAddressId = address.addressId;
		storeId = shops.storeId;
		cartIds = buildCartIds();
		CommonUtils.logDebug( "获取订单的配送、支付方式的：addressId1="
				+ orderAddressId);
		CommonUtils.logDebug( "获取订单的配送、支付方式的：storeId=" + storeId);
		CommonUtils.logDebug( "获取订单的配送、支付方式的：cartIds=" + cartIds);
		if (cartIds != null) {
			requestOrderInfo(orderAddressId, storeId, cartIds);
		}
	}
	
	/**
	 * 计算合计并展示，以及运费
	 */
	private void showTotal() {
		if (shops != null) {
			CommonUtils.logDebug( "-----------------shops.goodsCount-------------------="
					+ shops.goodsCount);
			CommonUtils.logDebug( "---------------------填写订单页面的运费：" + shops.shippingFee);
			// A missing, empty or literal "null" fee is normalized to "0.00" and written back to
			// shops, so the parse below and the freightAmt in submitOrder see a number string.
			if (shops.shippingFee == null || "".equals(shops.shippingFee) || "null".equals(shops.shippingFee)) {
				shops.shippingFee = "0.00";
			}
			// This text replaces whatever showShippingFee wrote, because onShippingTypeChanged
			// calls showTotal right after it.
			shippingFeeText.setText("" + shops.shippingFee + " )");																					
			// parseDouble throws NumberFormatException for a non-numeric goodsAllamt or fee.
			// Example: goodsAllamt "10.5" and fee "2" give 12.5, which
			// PriceFormatter.formatTwoDecimals renders for totalText.
			double totalPrice = Double.parseDouble(shops.goodsAllamt.trim());    // 商品总价
			double shippingPrice = Double.parseDouble(shops.shippingFee.trim());
			double totalPay = totalPrice + shippingPrice;   // 应付款金额：商品总价加运费
			
			String realTotal = PriceFormatter.formatTwoDecimals(totalPay);
			CommonUtils.logDebug( "--------------------totalPay："
					+ totalPrice);
			CommonUtils.logDebug( "" + realTotal);
			totalText.setText("" + realTotal);																							 // 显示应付款金额				
			shopNameText.setText(shops.storeName);
		}
	}
	
	/**
	 * 动态添加商品视图
	 */
	public void addGoodsViews() {
		View itemView = null;
		// Rows are appended without clearing goodsContainer, so a second call would add every row
		// again; it is called once, from filterGoods.
		if (goodsList != null) {
			for (int i = 0; i < goodsList.size(); i++) {
				// Each row is inflated without a parent, and only its inner
				// shoppingcart_fillIndent_item view is added to the container.
				itemView = LayoutInflater.from(getApplicationContext()).inflate(
						R.layout.shoppingcart_fillindent_layout_container_item, null);
				View temp = (View) itemView.findViewById(R.id.shoppingcart_fillIndent_item);
				ImageView goodsImg = (ImageView) temp.findViewById(R.id.iv_fillIndent_goodsImg);
				TextView nameText = (TextView) temp.findViewById(R.id.tv_fillIndent_goodsName);
				TextView specText = (TextView) temp.findViewById(R.id.tv_fillIndent_specInfo);
				TextView priceText = (TextView) temp.findViewById(R.id.tv_fillIndent_goodsPrice);
				TextView numtText = (TextView) temp.findViewById(R.id.tv_fillIndent_goodsNum);

				imageLoader.displayImage(goodsList.get(i).goodsPic, goodsImg, imageOptions);
				nameText.setText(goodsList.get(i).goodsName);
				specText.setText(HtmlUtil.replaceNbsp(goodsList.get(i).specInfo));
				priceText.setText("" + goodsList.get(i).goodsPrice);
				numtText.setText("" + goodsList.get(i).goodsNum);
				goodsContainer.addView(temp);

				// The row index is captured so that a click opens the detail page of the goods at
				// that position.
				temp.setOnClickListener(new GoodsClickListener(i));
			}
		}
	}
	
	/**
	 * 动态构造配送方式选项
	 */
	private void buildShippingOptions() {
		// showSendWay(false) clears the container and dismisses the loading dialog before the new
		// option layout is added.
		showSendWay(false);                         							  							// 添加之前清空配送方式文本
		sendWayLayout.removeAllViews();
		View itemView = null;                                                         // 配送方式选项布局
		LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
		// shippingList is non-null here because requestOrderInfo calls this only for a non-empty
		// list. Only counts 1, 2 and 3 build a layout; other counts leave the container empty but
		// still refresh freight and payment.
		int shippingCount = shippingList.size();
		CommonUtils.logDebug( "配送方式种类：" + shippingCount);

		if (shippingCount == 1) {
			CommonUtils.logDebug( "" + shippingList.get(0).shippingType);
			// Single-type branches: the layout holds one radio, and if it starts checked
			// shippingType is set now. Their listeners refresh freight but not payment options.
			if (shippingList.get(0).shippingType.equals(ziTiType)) {									// 自提
				itemView = inflater.inflate(R.layout.activity_shopping_cart__fill_indent__ziti,
						null);
				itemView = itemView.findViewById(R.id.layout_radioButton_ziti);
				RadioGroup way3 = (RadioGroup) itemView.findViewById(R.id.RadioGropu_sendWay);
				RadioButton kd = (RadioButton) way3.getChildAt(0);
				// Whether the first radio starts checked comes from the layout; if it does not,
				// shippingType keeps its previous value, which can be null.
				if (kd.isChecked()) {
					shippingType = ziTiType;
				}
				way3.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						shippingType = ziTiType;
						onShippingTypeChanged(shippingType);
					}
				});

			} else if (shippingList.get(0).shippingType.equals(zhuanSongType)) {   	// 专送
				itemView = inflater.inflate(R.layout.activity_shopping_cart__fill_indent_zs, null);
				itemView = itemView.findViewById(R.id.layout_radioButton_zs);
				RadioGroup way3 = (RadioGroup) itemView.findViewById(R.id.RadioGropu_sendWay);
				RadioButton kd = (RadioButton) way3.getChildAt(0);
				if (kd.isChecked()) {
					shippingType = zhuanSongType;
				}
				way3.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						shippingType = zhuanSongType;
						onShippingTypeChanged(shippingType);
					}
				});
			} else if (shippingList.get(0).shippingType.equals(kuaidiType)) {					 // 快递
				itemView = inflater.inflate(R.layout.activity_shopping_cart__fill_indent_kd, null);
				itemView = itemView.findViewById(R.id.layout_radioButton_kd);
				RadioGroup way3 = (RadioGroup) itemView.findViewById(R.id.RadioGropu_sendWay);
				RadioButton kd = (RadioButton) way3.getChildAt(0);
				if (kd.isChecked()) {
					shippingType = kuaidiType;
				}
				way3.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						shippingType = kuaidiType;
						onShippingTypeChanged(shippingType);
					}
				});
			} else if (shippingList.get(0).shippingType.equals(emsType)) {                // EMS
				itemView = inflater.inflate(R.layout.activity_shopping_cart__fill_indent_ems, null);
				itemView = itemView.findViewById(R.id.layout_radioButton_ems);
				RadioGroup way3 = (RadioGroup) itemView.findViewById(R.id.RadioGropu_sendWay_ems);
				RadioButton kd = (RadioButton) way3.getChildAt(0);
				if (kd.isChecked()) {
					shippingType = emsType;
				}
				way3.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						shippingType = emsType;
						onShippingTypeChanged(shippingType);
					}
				});
			}
		} else if (shippingCount == 2) {																										// 两种
			String type1 = shippingList.get(0).shippingType.trim();
			String type2 = shippingList.get(1).shippingType.trim();
			CommonUtils.logDebug( "配送方式两个type1：" + type1);
			CommonUtils.logDebug( "配送方式两个type2：" + type2);

			// Pairs match in either order, so server lists [A,B] and [B,A] pick the same layout; a
			// pair matching none of the four cases adds no view.
			if ((type1.equals(ziTiType) && type2.equals(zhuanSongType))
					|| (type1.equals(zhuanSongType) && type2.equals(ziTiType))) {							 // 专送＋自提
				itemView = inflater.inflate(R.layout.activity_shopping_cart__fill_indent_zs_zt,
						null);
				itemView = itemView.findViewById(R.id.layout_radioButton_zs_zt);
				RadioGroup way2 = (RadioGroup) itemView.findViewById(R.id.RadioGropu_sendWay);
				RadioButton way21 = (RadioButton) way2.getChildAt(0);
				// The first radio of the two-way layout is taken as the default shipping type when
				// it starts checked.
				if (way21.isChecked()) {
					shippingType = zhuanSongType;
				}
				way2.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// Unknown checkedIds leave shippingType unchanged; after that both the
						// payment options and the freight are refreshed for the current type.
						switch (checkedId) {
						case R.id.RadioButton_dereSend1:
							shippingType = zhuanSongType;
							break;
						case R.id.RadioButton_mine1:
							shippingType = ziTiType;
							break;
						default:
							break;
						}
						updatePayOptions();
						onShippingTypeChanged(shippingType);
					}
				});

			} else if ((type1.equals(kuaidiType) && type2.equals(ziTiType))
					|| (type1.equals(ziTiType) && type2.equals(kuaidiType))) {														 // 快递+自提
				itemView = inflater.inflate(R.layout.activity_shopping_cart__fill_indent__kd_zt,
						null);
				itemView = itemView.findViewById(R.id.layout_radioButton_zs_kd);
				RadioGroup way2 = (RadioGroup) itemView.findViewById(R.id.RadioGropu_sendWay);
				RadioButton way21 = (RadioButton) way2.getChildAt(0);
				if (way21.isChecked()) {
					shippingType = kuaidiType;
				}
				way2.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						switch (checkedId) {
						case R.id.RadioButton_kd1:
							shippingType = kuaidiType;
							break;
						case R.id.RadioButton_mine2:
							shippingType = ziTiType;
							break;
						default:
							break;
						}
						updatePayOptions();
						onShippingTypeChanged(shippingType);
					}
				});
			} else if ((type1.equals(emsType) && type2.equals(ziTiType))
					|| (type1.equals(ziTiType) && type2.equals(emsType))) {															// EMS＋自提
				itemView = inflater.inflate(R.layout.activity_shopping_cart__fill_indent__ems_zt,
						null);
				itemView = itemView.findViewById(R.id.layout_radioButton_ems_zt);
				RadioGroup way2 = (RadioGroup) itemView.findViewById(R.id.RadioGropu_sendWay);
				RadioButton way21 = (RadioButton) way2.getChildAt(0);
				if (way21.isChecked()) {
					shippingType = emsType;
				}
				way2.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						switch (checkedId) {
						case R.id.RadioButton_ems1:
							shippingType = emsType;
							break;
						case R.id.RadioButton_mine3:
							shippingType = ziTiType;
							break;
						default:
							break;
						}
						updatePayOptions();
						onShippingTypeChanged(shippingType);
					}
				});

			} else if ((type1.equals(emsType) && type2.equals(kuaidiType))
					|| (type1.equals(kuaidiType) && type2.equals(emsType))) {						 						// EMS+快递
				itemView = inflater.inflate(R.layout.activity_shopping_cart__fill_indent__ems_kd,
						null);
				itemView = itemView.findViewById(R.id.layout_radioButton_ems_kd);
				RadioGroup way2 = (RadioGroup) itemView.findViewById(R.id.RadioGropu_sendWay);
				RadioButton way21 = (RadioButton) way2.getChildAt(0);
				if (way21.isChecked()) {
					shippingType = emsType;
				}
				way2.setOnCheckedChangeListener(new OnCheckedChangeListener() {  // 类型内部单选组件响应事件
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						switch (checkedId) {
						case R.id.RadioButton_ems2:
							shippingType = emsType;
							break;
						case R.id.RadioButton_kd2:
							shippingType = kuaidiType;
							break;
						default:
							break;
						}
						updatePayOptions();
						onShippingTypeChanged(shippingType);
					}
				});
			}
		} else if (shippingCount == 3) {																											 // 三种
			// The three-way layout handles the kuaidi, EMS and self-pickup ids, and its first
			// radio is mapped to kuaidiType.
			itemView = inflater.inflate(R.layout.activity_shopping_cart__fill_indent_way3, null);
			itemView = itemView.findViewById(R.id.layout_radioButton_way3);
			RadioGroup way3 = (RadioGroup) itemView.findViewById(R.id.RadioGropu_sendWay);
			RadioButton kd = (RadioButton) way3.getChildAt(0);
			if (kd.isChecked()) {
				shippingType = kuaidiType;
			}
			way3.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					switch (checkedId) {
					case R.id.RadioButton_kuaidi4:
						shippingType = kuaidiType;
						break;
					case R.id.RadioButton_ems4:
						shippingType = emsType;
						break;
					case R.id.RadioButton_mine4:
						shippingType = ziTiType;
						break;
					default:
						break;
					}
					updatePayOptions();
					onShippingTypeChanged(shippingType);
				}
			});
		}
		// itemView is still null when no branch matched, and then nothing is added.
		if (itemView != null) {
			sendWayLayout.addView(itemView);
		}
		// Runs even when no view was added, so freight and total follow the current shippingType.
		// With shippingType null and freight entries present, type.trim() in onShippingTypeChanged
		// throws.
		onShippingTypeChanged(shippingType);               // 运费应该显示对应的方式
		updatePayOptions();                                // 重新设置付款方式
	}
	
	/**
	 * 确定配送方式后更新付款方式
	 */
	private void updatePayOptions() {
		// A null shippingType hides the pay group. The payment maps come from buildPayTypes; a
		// type absent from them yields null, which updatePayWay turns into a hidden group.
		if (shippingType != null) {
			payWayGroup.setVisibility(View.VISIBLE);
			if (payTypeIdsByShipping != null && payTypeNamesByShipping != null) {
				List<String> list = payTypeIdsByShipping.get(shippingType);
				Map<String, String> map = payTypeNamesByShipping.get(shippingType);
				updatePayWay(list, map);
				CommonUtils.logDebug( "----------------------------------map:" + map);
			}
		} else {
			payWayGroup.setVisibility(View.GONE);
		}
		// Loading is always dismissed here, which ends the spinner shown while order info was
		// requested.
		CommonUtils.dismissLoading();
	}

	/**
	 * Used when both pay ways are offered: checks child 0, sets payType and payMode, and installs
	 * a listener that changes them only for the two known radio ids.
	 */
	private void selectDefaultPayType() {
		RadioButton temp = (RadioButton) payWayGroup.getChildAt(0);
		temp.setChecked(true);
		payType = "";
		payMode = "1";
		payWayGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.RadioButton_money2:
					payType = "";
					payMode = "1";
					break;
				case R.id.RadioButton_zhifubao2:
					payType = "";
				default:
					break;
				}
			}
		});
	}
	
	/**
	 * 根据支付方式有几种设置一种或者两种
	 */
	private void selectPayTypeTwo() {
		// Checks the radio at child index 2 for the single online case; selectPayTypeOne below
		// checks child 0 for the single offline case.
		RadioButton rb = (RadioButton) payWayGroup.getChildAt(2);
		rb.setChecked(true);
		payType = "";
	}	
	private void selectPayTypeOne() {
		RadioButton rb = (RadioButton) payWayGroup.getChildAt(0);
		rb.setChecked(true);
		payType = "";
	}
	
	/**
	 * 配送方式改变后更新可以选择的支付方式
	 * @param list2
	 * @param map2
	 */
	private void updatePayWay(List<String> list2, Map<String, String> map2) {
		CommonUtils.logDebug( "显示配送方式list:" + list2);
		// list2 holds the pay type ids allowed for the chosen shipping type. One id: offlineFlag
		// shows only child 0, any other id shows only child 2. Two ids: both radios are shown when
		// they are the offline and online flags in either order.
		if (list2 != null) {
			if (list2.size() == 1) {
				if (list2.get(0).equals(offlineFlag)) {   					                   // 线下
					showPayWayZero(map2);
					selectPayTypeOne();
				} else {             										                           // 线上
					showPayWayTwo(map2);
					selectPayTypeTwo();
				}
			} else if (list2.size() == 2) {
				String s1 = list2.get(0);
				String s2 = list2.get(1);
				if (s1.equals(offlineFlag) && s2.equals(onlineFlag)) {		                   // 默认两种支付都支持，选择线下
					showBothPayWays(map2);
				} else if ((s1.equals(onlineFlag) && s2.equals(offlineFlag))) {                // 默认两种支付都支持，选择线下
					showBothPayWays(map2);
				}
        // Runs for every two-id list, even when the pair matched neither flag order and no radio
        // was relabelled.
        selectDefaultPayType();
			}
		} else {
			// A shipping type with no pay ids hides the payment choices.
			payWayGroup.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 显示两种支付方式
	 * @param map2
	 */
	private void showBothPayWays(Map<String, String> map2) {																								// 显示两种支付方式
		// Children 0 and 2 are the offline and online radios. Each label is a space plus the name
		// map2 stores under id "0" or "1", so a missing id shows " null".
		payWayGroup.getChildAt(0).setVisibility(View.VISIBLE);
		payWayGroup.getChildAt(2).setVisibility(View.VISIBLE);
		TextView rb1 = (TextView) payWayGroup.getChildAt(0);
		TextView rb2 = (TextView) payWayGroup.getChildAt(2);
		rb1.setText(" " + map2.get("0"));
		rb2.setText(" " + map2.get("1"));
	}
	/**
	 * 显示线上支付
	 * @param map2
	 */
	private void showPayWayTwo(Map<String, String> map2) {
		// Online only: hides child 0 and labels child 2 with map2's name for id "1".
		payWayGroup.getChildAt(0).setVisibility(View.GONE);
		payWayGroup.getChildAt(2).setVisibility(View.VISIBLE);
		TextView rb2 = (TextView) payWayGroup.getChildAt(2);
		rb2.setText(" " + map2.get("1"));
	}
	/**
	 * 显示线下支付
	 * @param map2
	 */
	private void showPayWayZero(Map<String, String> map2) {
		// Offline only: mirrors showPayWayTwo, using child 0 and id "0".
		TextView rb1 = (TextView) payWayGroup.getChildAt(0);
		payWayGroup.getChildAt(0).setVisibility(View.VISIBLE);
		rb1.setText(" " + map2.get("0"));
		payWayGroup.getChildAt(2).setVisibility(View.GONE);
	}

	/**
	 * 显示配送方式失去焦点的布局
	 * @param b 是否显示失去焦点的提示界面
	 */
	@SuppressLint("InflateParams")
	private void showSendWay(boolean b) {
		// true replaces the container with the placeholder layout shown while no shipping options
		// exist; false just empties it. Both dismiss the loading dialog, so callers still waiting
		// for a request have to show loading again afterwards.
		if (b == true) {
			sendWayLayout.removeAllViews( );
			View itemView = LayoutInflater.from(getApplicationContext()).inflate(
					R.layout.shoppingcart_fillindent_sendway, null);
			sendWayLayout.addView(itemView);
		} else {
			sendWayLayout.removeAllViews();
		}
		CommonUtils.dismissLoading();
	}
	
	/**
	 * 加载缓存地址
	 */
	private void loadCachedAddress() {
		UserAddress cachedAddress = null;
		// Without a stored USERID the cache is not read, and the address is fetched from the
		// server instead.
		String userId = PreferenceUtils.getConfig(getApplicationContext(), "USERID", null);			// 当前用户
		if (userId != null) {
			cachedAddress = addressCache.findAddress(LocalStore.userAddressTable, userId);			// 根据用户获取缓存中的收货地址
		}

		if (cachedAddress != null) {                                                                // 有缓存的直接显示
			// Copies the cached UserAddress fields into a PC_Address, the type that the display
			// code and onAddressSelected use.
			PC_Address address = new PC_Address();
			address.addressId = cachedAddress.ADDRESSID;
			address.userName = cachedAddress.USERNAME;
			address.mobile = cachedAddress.MOBILE;
			address.userAddr = cachedAddress.USERADDR;
			address.areaInfo = cachedAddress.AREAINFO;
			if (address != null) {        	        // 有新增的缓存
				CommonUtils.logDebug( "填写订单从缓存中取：address:" + address);
				CommonUtils.logDebug( "填写订单从缓存中取：address.areaInfo:"
						+ address.areaInfo);
				if (address.addressId != null
						&& !"".equals(cachedAddressId)) {
					// selectedAddressId is the value submitOrder sends as addressId.
					selectedAddressId = address.addressId;
					phoneText.setText(address.mobile);
					nameText.setText(address.userName);
					addressText.setText(address.areaInfo + address.userAddr);
					setAddressVisible(false);
					showSendWay(true);
					// Loading is shown after showSendWay, which dismisses it, so the spinner stays
					// up until the order-info response ends it.
					CommonUtils.showLoading(this, true);
					onAddressSelected(address);

				} else {
					requestAddressOnline();
				}
			}
		} else {
			requestAddressOnline();
		}
	}

	private void requestAddressOnline() {
		CommonUtils.logDebug("从本地为获取到收货地址，去联网获取");

		CommonUtils.showLoading(this, true);
		// Shows the add-address prompt and the placeholder until the server reply shows whether an
		// address exists.
		setAddressVisible(true);
		showSendWay(true);                                    // 加载管理收获地址
		payWayGroup.setVisibility(View.GONE);
		requestDefaultAddress();
	}
	
	/**
	 * 再次根据收货地址请求配送和支付方式
	 * @param addressId
	 * @param shopId
	 * @param cartId
	 */
	public void requestOrderInfo(final String addressId, final String shopId, final String cartId) {
		RequestParams params = new RequestParams();
		params.url = "http://www.shop.example/webapi/order/getOrderInfo";
		params.useEncryption = false;
		params.params = new HashMap<String, String>();

		// Uses the login token held statically in M_LoginActivity; if the server answers 401, the
		// page logs in again and replays this call.
		params.params.put("token", M_LoginActivity.token);
		params.params.put("addressId", addressId);
		params.params.put("storeId", shopId);
		params.params.put("cartIds", cartId);
		NetworkTaskStarter.execute(this, params, new ResultCallback() {
			@Override
			public void onResult(String response) {
				CommonUtils.logDebug( "" + response);

				if (!CommonUtils.isEmptyValue(response)) {
					ResponseG_ShoppingCart_fillIndent data = JSON.parseObject(response,
							ResponseG_ShoppingCart_fillIndent.class);
					if (data.code == 200) {																// 网络操作正常
						shippingList = data.shippingList;
						payTypeList = data.payTypeList;
						freightAmtList = data.freightAmtList;
						// Empty lists become null, so the null checks that follow cover both
						// cases.
						shippingList = ListNullChecker.nullIfEmpty(shippingList);
						payTypeList = ListNullChecker.nullIfEmpty(payTypeList);
						freightAmtList = ListNullChecker.nullIfEmpty(freightAmtList);
						// Must come before buildShippingOptions, because its updatePayOptions call
						// reads the maps built here.
						buildPayTypes();				 // 构造两个map <物流方式，支付方式Id的集合><支付方式Id，支付方式名称>
						CommonUtils.logDebug( "" + shippingList);
						String tmp = "" + shippingList;
						// The string is "null" only when shippingList is null, and nullIfEmpty has
						// already turned an empty list into null.
						if ((tmp).equals("null")) {							 // 是否没有配送方式
							showSendWay(true);
						} else {
							buildShippingOptions();						// 显示解析结果
						}
					} else {																				// 网络操作失败
						CommonUtils.dismissLoading();
						// A non-401 error shows a dialog whose ErrorAction does nothing further
						// for actionType 2. A 401 logs in again, and RetryAction(2) repeats this
						// request with the stored orderAddressId, storeId and cartIds.
						if (data.code != 401) {
							CommonUtils.showConfirmDialog(ShoppingCart_FillIndentActivity.this, data.msg, new ErrorAction(
									data.code, 2));
						} else {
							LoginHelper.autoLogin(ShoppingCart_FillIndentActivity.this, new RetryAction(2));			// 订单页面自动登录且再次请求配送和支付
						}
					}
				} else {
					CommonUtils.dismissLoading();
					ToastHelper.showNoDataToast(getApplicationContext());
				}
			}
		},1);
	}
	
	private String shippingType;				// 配送方式
	private String payType;						  // 支付方式类型:选择之后的类型
	private String remark;						  // 留言
	
	private String kuaidiType = "";			  // 快递
	private String ziTiType = "";		    	// 自提
	private String zhuanSongType = "";		// 专送
	private String emsType = "";		    	// EMS
	
	private Map<String, String> freightAmtMap;	    // 初始化记录运费与配送方式的对应关系
	
	private Map<String, String> payTypeIdByName = new HashMap<String, String>();	  // 获取payTypeId
	
	private Map<String, List<String>> payTypeIdsByShipping;								// 每一种配送方式的对应的支付方式
	private Map<String, Map<String, String>> payTypeNamesByShipping;			// 每一种配送方式的对应的支付方式

	private Map<String, List<Cart_PayType>> payTypeListByShipping = new HashMap<String, List<Cart_PayType>>();
	
	private String selectedAddressId = null;
	private String cachedAddressId = null;
	
	private SuccessIndent successIndent = new SuccessIndent();
	
	List<PC_Address> addressList = new ArrayList<PC_Address>();
	PC_Address selectedAddress = null;
	
	class GoodsClickListener implements OnClickListener {
		private int position;

		public GoodsClickListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			// goodsList is read at click time through the captured index, so this relies on
			// goodsList not shrinking after the rows were built.
			String goodsId = goodsList.get(position).goodsId;
			GoodDerailActivity.IsBackHome = false;
			GoodsDetailNavigator.openGoodsDetail(ShoppingCart_FillIndentActivity.this, goodsId, false);
		}
	}
	
	/**
	 * 提交订单
	 */
	public void submitOrder() {
		RequestParams params = new RequestParams();
		params.url = "http://www.shop.example/webapi/order/postOrder";
		params.useEncryption = true;
		params.params = new HashMap<String, String>();
		// Every value comes from an earlier step: selectedAddressId from an address path, cartIds
		// from onAddressSelected, shippingType and payType from the radio handlers, and remark
		// from onClick.
		params.params.put("addressId", selectedAddressId);
		params.params.put("storeId", shops.storeId);
		params.params.put("cartIds", cartIds);
		params.params.put("shippingType", shippingType);
		params.params.put("payType", payType);
		params.params.put("goodsCount", shops.goodsCount);
		params.params.put("goodsAllamt", shops.goodsAllamt);
		// Recomputes the freight for the selected shippingType just before freightAmt is read, so
		// the fee sent matches the chosen shipping.
		onShippingTypeChanged(shippingType);
		params.params.put("freightAmt", shops.shippingFee); // 配送方式选择后传值
		params.params.put("taxCompany", "");
		params.params.put("", "");
		params.params.put("detailTax", "");
		params.params.put("remark", remark);

		NetworkTaskStarter.execute(this, params, new ResultCallback() {
			@Override
			public void onResult(String response) {
				CommonUtils.logDebug( "" + response);

				if (!CommonUtils.isEmptyValue(response)) {
					ResponseG_ShoppingCart_postindent_data data = JSON.parseObject(response,
							ResponseG_ShoppingCart_postindent_data.class);
					// On 200 the data field is decrypted with SecretKeyDecryptor and parsed again;
					// any exception there is printed, and nothing else happens.
					if (data.code == 200) {
						String tmp;
						try {
							tmp = SecretKeyDecryptor.decrypt(data.data);
							CommonUtils.logDebug( "提交订单成功后解密数据："
									+ tmp);

							ResponseG_ShoppingCart_postindent data1 = JSON.parseObject(tmp,
									ResponseG_ShoppingCart_postindent.class);
							if (successIndent == null) {
								successIndent = new SuccessIndent();
							}
							successIndent.orderSn = data1.orderSn;
							successIndent.shippingType = data1.shippingType;
							successIndent.payType = data1.payType;
							successIndent.totalPay = data1.orderAmt;
							successIndent.orderId = data1.orderId;
							successIndent.isComment = "";
							successIndent.orderId = data1.orderId;
							successIndent.orderState = data1.orderState; // 提交成功时候的订单状态
							// When paymentList is null or empty nothing further happens: the page
							// stays open with no navigation and no payment.
							if (data1.paymentList != null && data1.paymentList.size() != 0) {
								String orderId = data1.orderId;
								String paymentId = data1.paymentList.get(0).paymentId;
								CommonUtils.logDebug( "提交订单成功后返回的支付类型："
										+ payType);
								// payType must be non-null here, which onClick checks before
								// calling. Offline payment goes straight to the success page;
								// otherwise the first paymentId is paid online.
								if (payType.equals(offlineFlag)) {
									CommonUtils.logDebug( "");
									goToSuccess();
									CommonUtils.dismissLoading();
									finish();
								} else {
									CommonUtils.logDebug( ""
											+ data1.paymentList);
									CommonUtils.logDebug( ""
											+ data1.paymentList.get(0).paymentId);
									CommonUtils.logDebug( "");
									payOnline(orderId, paymentId);
								}
								// Cart count minus the ordered goods: "5" and goodsCount "2" give
								// "3". It runs after navigation or payment has started and throws
								// on non-numeric strings, which the catch below prints.
								M_LoginActivity.cartGoodsNum = (Integer.parseInt(M_LoginActivity.cartGoodsNum.trim()) - Integer
										.parseInt(shops.goodsCount.trim())) + "";
							}
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						CommonUtils.dismissLoading();
						// A 401 logs in again and RetryAction(3) resubmits; other codes show a
						// dialog that takes no further action.
						if (data.code != 401)
							CommonUtils.showConfirmDialog(ShoppingCart_FillIndentActivity.this, data.msg, new ErrorAction(
									data.code, 3));
						else
							LoginHelper.autoLogin(ShoppingCart_FillIndentActivity.this, new RetryAction(3));
					}
				} else {
					CommonUtils.dismissLoading();
					CommonUtils.showAlertDialog(ShoppingCart_FillIndentActivity.this, "");
				}
			}
		},1);
	}
	
	/**
	 * 在线支付
	 */
	private void payOnline(String orderId, String paymentId) {
		RequestParams params = new RequestParams();
		params.url = "http://www.shop.example/webapi/pay/orderPay";
		params.useEncryption = true;
		params.params = new HashMap<String, String>();

		params.params.put("orderId", orderId);
		params.params.put("paymentId", paymentId);
		
		NetworkTaskStarter.execute(this, params, new ResultCallback() {
			@Override
			public void onResult(String response) {
				CommonUtils.logDebug( "在线支付接口：response = " + response);

				if (!CommonUtils.isEmptyValue(response)) {
					ResponseG_ShoppingCart_postindent_data data = JSON.parseObject(response,
							ResponseG_ShoppingCart_postindent_data.class);
					// On 200 the alipaydata from the decrypted payload is handed to Payutil.check
					// together with successIndent.
					if (data.code == 200) {
						String tmp;
						try {
							tmp = SecretKeyDecryptor.decrypt(data.data);
							CommonUtils.logDebug( "在线支付成功后解密数据："
									+ tmp);
							ResponseG_ShoppingCart_onlinepay data1 = JSON.parseObject(tmp,
									ResponseG_ShoppingCart_onlinepay.class);
							alipayData = data1.alipaydata;
							CommonUtils.logDebug( "在线支付返回：alipaydata："
									+ alipayData);
							CommonUtils.logDebug( "要去支付宝了");
							Payutil.check(ShoppingCart_FillIndentActivity.this, alipayData, successIndent);
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						} catch (Exception e) {
							e.printStackTrace();
						}

					} else {
						// Errors use actionType -1: closing the dialog for a non-401 code finishes
						// this page and sets HomesActivity.restartFlag.
						CommonUtils.dismissLoading();
						CommonUtils.showConfirmDialog(ShoppingCart_FillIndentActivity.this, data.msg, new ErrorAction(
								data.code, -1));
					}
				} else {
					CommonUtils.dismissLoading();
					CommonUtils.showAlertDialog(ShoppingCart_FillIndentActivity.this, "");
				}
			}
		},1);
	}

	/**
	 * 请求默认收货地址
	 */
	public void requestDefaultAddress() {
		RequestParams params = new RequestParams();
		params.url = "https://www.shop.example/webapi/userCenter/getAddress";
		params.useEncryption = false;
		params.params = new HashMap<String, String>();
		params.params.put("token", M_LoginActivity.token);
		params.params.put("client", CommonUtils.platform);
		params.params.put("deviceId", CommonUtils.deviceId);
		params.params.put("version", CommonUtils.versionName);
		
	  NetworkTaskStarter.execute(this, params, new ResultCallback() {
			@Override
			public void onResult(String response) {
				if (!CommonUtils.isEmptyValue(response)) {
					CommonUtils.logDebug( "" + response);
					ResponseM_PC_Address data = JSON.parseObject(response, ResponseM_PC_Address.class);
					if (data.code == 200) {
						List<PC_Address> addressList;
						addressList = data.data;
						CommonUtils.logDebug( "" + addressList);
						// Only the first returned address is used; it is saved through
						// AddressManager and then drives onAddressSelected the same way a cached
						// address does.
						if (addressList != null && !addressList.isEmpty()) {
							AddressManager.getInstance().restoreAddress(
									getApplicationContext(),
									addressList.get(0));
							selectedAddressId = addressList.get(0).addressId;
							phoneText.setText(addressList.get(0).mobile);
							nameText.setText(addressList.get(0).userName);
							addressText.setText(addressList.get(0).areaInfo
									+ addressList.get(0).userAddr);
							setAddressVisible(false);
							showSendWay(true);
							onAddressSelected(addressList.get(0));
						} else {
							// With no saved address, loading ends and the add-address prompt
							// stays, with payment hidden, until the user adds one.
							CommonUtils.dismissLoading();
							setAddressVisible(true);
							showSendWay(true);
							payWayGroup.setVisibility(View.GONE);
						}
					} else {
						CommonUtils.dismissLoading();
						// A 401 logs in again and RetryAction(1) repeats this request.
						if (data.code != 401)
							CommonUtils.showConfirmDialog(ShoppingCart_FillIndentActivity.this, data.msg, new ErrorAction(
									data.code, 1));
						else
							LoginHelper.autoLogin(ShoppingCart_FillIndentActivity.this, new RetryAction(1));
					}
				} else {
					CommonUtils.dismissLoading();
					ToastHelper.showNoDataToast(getApplicationContext());
				}
			}
		},1);
	}

	private void initAddressListener() {
		// Registered each time the address manager page is opened. When that page reports a
		// choice, the display and selectedAddressId are updated and order info is requested again.
		// It passes local store and cart ids, so the orderAddressId, storeId and cartIds fields
		// keep their values from the last onAddressSelected call.
		addressChangeListener = new AddressCallback() {

			@Override
			public void onAddressSelected(PC_Address address) {  // 选中的候选地址
				phoneText.setText(address.mobile);
				nameText.setText(address.userName);
				CommonUtils.logDebug( "填写订单从AddressService获取的：address.areaInfo："
						+ address.areaInfo);
				addressText.setText(address.areaInfo + address.userAddr);

				String shopId = shops.storeId;
				String cartIds = buildCartIds();
				selectedAddressId = address.addressId;
				CommonUtils.logDebug( "更换收货地址后的："
						+ "ADDRESSID=" + selectedAddressId);
				CommonUtils.logDebug( "更换收货地址后的："
						+ "storeId=" + shopId);
				CommonUtils.logDebug( "更换收货地址后的："
						+ "cartIds=" + cartIds);
				CommonUtils.showLoading(ShoppingCart_FillIndentActivity.this, true);
				requestOrderInfo(selectedAddressId, shopId, cartIds);
			}
		};
	}

	private void goToSuccess() {
		GlobalSettings.homeState = -1;
		// Passes successIndent as a serializable extra under Payutil.SUCCESSINDENT for the success
		// page.
		intent.setClass(getApplicationContext(), ShoppingCart_CommitFromSuccessActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable(Payutil.SUCCESSINDENT, successIndent);
		intent.putExtras(bundle);
		startActivity(intent);
		finish();
	}
	
	/**
	 * 当配送方式选择后更换运费，同时更新应付款
	 */
	private void onShippingTypeChanged(String type) {
		// The freight map is rebuilt on every call from the latest freightAmtList.
		buildFreightMap();
		// The body repeats identically once per map entry, and with an empty map it never runs, so
		// the old fee and total stay. A type with no freight entry sets the fee to null:
		// showShippingFee clears the text, then showTotal turns the fee into "0.00". type must be
		// non-null when entries exist.
		for (int i = 0; i < freightAmtMap.size(); i++) {
			shops.shippingFee = freightAmtMap.get(type.trim());
			CommonUtils.logDebug( "该订单运费为：" + shops.shippingFee);
			showShippingFee(shops.shippingFee);
			showTotal();
		}
	}
	
	/**
	 * 显示运费
	 * @param key 为null时不显示运费
	 */
	private void showShippingFee(String key) {
		// key is the same value as shops.shippingFee, so only whether it is null matters here.
		if (key == null) {
			shippingFeeText.setText("");
		} else {
			shippingFeeText.setText("" + shops.shippingFee + "");
		}
	}
	
	/**
	 * 获取不同物流方式的运费
	 */
	private void buildFreightMap() {
		freightAmtMap = new HashMap<String, String>();
		CommonUtils.logDebug( "运费freightAmtList：" + freightAmtList);
		// A null list leaves the map empty; duplicate shippingType entries keep the last
		// freightAmt.
		if (freightAmtList != null) {
			for (int i = 0; i < freightAmtList.size(); i++) {
				String key = freightAmtList.get(i).shippingType;
				String value = freightAmtList.get(i).freightAmt;
				CommonUtils.logDebug( key + ":" + value);
				freightAmtMap.put(key, value);
			}
			CommonUtils.logDebug( "" + freightAmtMap);
		}

	}
	
	/*
	 * 构造传输的数据 
	 */
	private void buildPayTypes() {
		// Both outer maps are replaced for each response, so options from an earlier address do
		// not carry over; payTypeIdByName and payTypeListByShipping live across responses, and
		// their entries are only overwritten.
		payTypeIdsByShipping = new HashMap<String, List<String>>();
		payTypeNamesByShipping = new HashMap<String, Map<String, String>>();

		List<Cart_PayType> payTypeForZt = new ArrayList<Cart_PayType>();
		List<Cart_PayType> payTypeForKd = new ArrayList<Cart_PayType>();
		List<Cart_PayType> payTypeForZs = new ArrayList<Cart_PayType>();
		List<Cart_PayType> payTypeForEms = new ArrayList<Cart_PayType>();
		
		List<String> payTypeIdsForZt = new ArrayList<String>();
		List<String> payTypeIdsForKd = new ArrayList<String>();
		List<String> payTypeIdsForZs = new ArrayList<String>();
		List<String> payTypeIdsForEms = new ArrayList<String>();
		
		Map<String, String> payTypeNamesForZt = new HashMap<String, String>();
		Map<String, String> payTypeNamesForKd = new HashMap<String, String>();
		Map<String, String> payTypeNamesForZs = new HashMap<String, String>();
		Map<String, String> payTypeNamesForEms = new HashMap<String, String>();

		CommonUtils.logDebug( "获取支付方式集合支付方式payTypeList："
				+ payTypeList);
		if (payTypeList != null) {
			for (int i = 0; i < payTypeList.size(); i++) {
				String shippingType = payTypeList.get(i).shippingType;
				String payTypeId = payTypeList.get(i).payType;
				String payTypeName = payTypeList.get(i).payTypeName;
				CommonUtils.logDebug( "获取支付方式集合:shippingType:"
						+ shippingType);
				// Keyed by display name, so two pay types with the same name keep the last id.
				payTypeIdByName.put(payTypeName, payTypeId);

				// The first matching shipping constant wins, and an entry matching none reaches
				// only payTypeIdByName. Putting the same list again on each match keeps the map
				// pointing at the growing bucket.
				if (zhuanSongType.equals(shippingType)) 								// 专送
				{
					payTypeIdsForZs.add(payTypeId);
					payTypeNamesForZs.put(payTypeId, payTypeName);
					payTypeIdsByShipping.put(zhuanSongType, payTypeIdsForZs);
					payTypeNamesByShipping.put(zhuanSongType, payTypeNamesForZs);
					payTypeForZs.add(payTypeList.get(i));
				} else if (kuaidiType.equals(shippingType)) {

					payTypeIdsForKd.add(payTypeId);
					payTypeNamesForKd.put(payTypeId, payTypeName);
					payTypeIdsByShipping.put(kuaidiType, payTypeIdsForKd);
					payTypeNamesByShipping.put(kuaidiType, payTypeNamesForKd);
					payTypeForKd.add(payTypeList.get(i));
				} else if (emsType.equals(shippingType)) {

					payTypeIdsForEms.add(payTypeId);
					payTypeNamesForEms.put(payTypeId, payTypeName);
					payTypeIdsByShipping.put(emsType, payTypeIdsForEms);
					payTypeNamesByShipping.put(emsType, payTypeNamesForEms);
					payTypeForEms.add(payTypeList.get(i));
				} else if (ziTiType.equals(shippingType)) {

					payTypeIdsForZt.add(payTypeId);
					payTypeNamesForZt.put(payTypeId, payTypeName);
					payTypeIdsByShipping.put(ziTiType, payTypeIdsForZt);
					payTypeNamesByShipping.put(ziTiType, payTypeNamesForZt);
					payTypeForZt.add(payTypeList.get(i));
				}
			}

			payTypeListByShipping.put(zhuanSongType, payTypeForZs);
			payTypeListByShipping.put(ziTiType, payTypeForZt);
			payTypeListByShipping.put(kuaidiType, payTypeForKd);
			payTypeListByShipping.put(emsType, payTypeForEms);
		} else {
			// With no pay types the maps stay empty and the payment choices are hidden.
			payWayGroup.setVisibility(View.GONE);
		}
		CommonUtils.logDebug( "" + payTypeIdsForZs);
		CommonUtils.logDebug( "" + payTypeIdsForZt);
		CommonUtils.logDebug( "" + payTypeIdsForKd);
		CommonUtils.logDebug( "" + payTypeIdsForEms);
		CommonUtils.logDebug( "" + payTypeIdsByShipping);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_shoppingcart_fillForm_directSend_commit1: 	// 提交订单
			// Blocks submission until the radio handlers have set both a shipping type and a pay
			// type.
			if (shippingType == null || payType == null) {
				ToastHelper.showToast(getApplicationContext(), "请选择配送方式和支付方式");
			} else {
				CommonUtils.showLoading(ShoppingCart_FillIndentActivity.this, true);
				GlobalSettings.homeState = -1;
				// remark is read at submit time, so RetryAction(3) resends the same text.
				remark = leaveWordsEdit.getText().toString();
				submitOrder();
			}
			break;
		}
	}
	
	/* ---------------------------- 界面点击事件 ------------------------------ */
	public void clickButton(View v) {
		switch (v.getId()) {
		case R.id.shoppingCart_fillForm_back:												// 返回
			onBackPressed();
			break;
		case R.id.cart_address_layout_add: 											// 新增收货地址的代码执行
			// Both address cases use the shared intent and extras, so after both have been clicked
			// the intent carries FLAG and AddressService together.
			intent.setClass(getApplicationContext(), Create_NewAddressActivity.class);
			extras.putInt("FLAG", 2);															// 保持从订单页面过来
			intent.putExtras(extras);
			startActivity(intent);
			// When the new-address page reports success through this static callback, the cached
			// address is reloaded, which can request order info again.
			addressRefreshListener = new LoginCallback(){

				@Override
				public void onSuccess() {
					loadCachedAddress();	
				}		
			};
			break;
		case R.id.layout_address:  // 管理收获地址
			
			intent.setClass(getApplicationContext(), AddressServiceActivity.class);
			extras.putInt("AddressService", 2);
			intent.putExtras(extras);
			startActivity(intent);
			// Registered after startActivity; the address page reports its choice through this
			// static callback.
			initAddressListener();
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// super.onBackPressed finishes this activity first; the home page is then reopened with
		// restartFlag set and currentView set to 3.
		super.onBackPressed();
		HomesActivity.restartFlag = true;
		HomesActivity.currentView = 3;
		intent.setClass(getApplicationContext(), HomesActivity.class);
		startActivity(intent);
		finish();
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Activity.onTouchEvent receives only touches that no child view consumed, so tapping
		// empty space closes the keyboard opened for the remark field.
		hideKeyboard();
		return super.onTouchEvent(event);
	}
	
	private void hideKeyboard() {
		CommonUtils.hideKeyboard(this, leaveWordsEdit);
	}
	
	/**
	 * 网络请求失败的处理
	 */
	class ErrorAction implements LoginCallback {

		private int errorCode;
		private int actionType;

		public ErrorAction(int errorCode, int actionType) {
			this.errorCode = errorCode;
			this.actionType = actionType;
		}

		@Override
		public void onSuccess() {
			// Among the callers, only payOnline can pass 401 here, with actionType -1, which
			// leaves reasonCode 0. The other callers pass only non-401 codes with actionType 1 to
			// 3, so for them onSuccess does nothing.
			if (errorCode == 401) {
				SessionUtil.clearSession(getApplicationContext());

				int reasonCode = 0;

				// actionType 1, 2 and 3 map to reasonCode 13, 14 and 15 for LoginDialog; any other
				// value keeps 0.
				switch (actionType) {
				case 1:
					reasonCode = 13;
					break;
				case 2:
					reasonCode = 14;
					break;
				case 3:
					reasonCode = 15;
					break;
				default:
					break;
				}

				LoginDialog.show(ShoppingCart_FillIndentActivity.this, reasonCode,
						new RetryAction(actionType));
			} else if (actionType == -1) {
				finish();
				HomesActivity.restartFlag = true;
				finish();
			}
		}
	}

	class RetryAction implements LoginCallback {

		private int actionType;

		public RetryAction(int actionType) {
			this.actionType = actionType;
		}

		@Override
		public void onSuccess() {
			// Loading is shown first; for values other than 1 to 3 it is shown and nothing is
			// replayed.
			CommonUtils.showLoading(ShoppingCart_FillIndentActivity.this, true);

			switch (actionType) {
			case 1: // 加载管理收获地址
				requestDefaultAddress();
				break;
			case 2: // 再次根据收货地址请求配送和支付方式
				requestOrderInfo(orderAddressId, storeId, cartIds);
				break;
			case 3: // 提交订单
				GlobalSettings.homeState = -1;
				submitOrder();
				break;
			default:
				break;
			}
		}
	}
}
