/*
 * Shows one order's details from the server and offers the action that fits its status: cancel,
 * pay, confirm receipt or review. onCreate reads the order id, status and review flag from the
 * launching Intent, then calls loadOrderDetail. Its callback maps the server status to the int
 * field state with applyOrderState, builds the bottom bar with setupBottomButtons, and fills the
 * views with bindOrderDetail. The order actions (cancelOrder, confirmReceipt, confirmAndPay, then
 * requestOnlinePay) all post encrypted requests. On a 401 they log in again automatically and then
 * rerun the same action through RetryTask, chosen by a retry type from 1 to 4. Cancel and
 * confirm-receipt end with returnToList, which sets static flags on other screens so their lists
 * reload.
 */
package com.evritro.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jallano.sidepurchase.R;
import cn.jallano.sidepurchase.alipay.Payutil;

import com.alibaba.fastjson.JSON;
import com.evritro.application.SysApplication;
import com.evritro.bean.PC_Goods;
import com.evritro.bean.PC_Shops;
import com.evritro.bean.SuccessIndent;

import common.http.NetworkTaskStarter;
import common.http.RequestParams;
import common.http.ResultCallback;
import common.util.CommonUtils;
import common.util.GlobalSettings;
import common.util.LoginCallback;
import common.util.LoginDialog;
import common.util.LoginHelper;
import common.util.DialogSizer;
import common.util.SecretKeyDecryptor;
import common.util.SessionUtil;
import common.util.ToastHelper;

import info.response.BaseResponse;
import info.response.ResponseG_ShoppingCart_onlinepay;
import info.response.ResponseG_ShoppingCart_postindent;
import info.response.ResponseG_ShoppingCart_postindent_data;
import info.response.ResponseM_PC_OneOrderDetail_wrz;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 订单详情
 * 
 */
public class PC_MIndentDetailActivity extends Activity {
	private TextView stateView;// 订单状态
	private TextView indentIdView;// 订单编号
	private TextView shopNameView;// 店铺名称
	private TextView userNameView;// 收货人
	private TextView phoneView;// 收货人电话
	private TextView addressView;// 收货人地址
	private TextView deliveryWayView;// 配送方式
	private TextView payWayView;// 支付方式
	private TextView totalMoneyView;// 商品总价
	private TextView freightView;// 运费
	private TextView realPayView;// 实付款
	private TextView zitiCodeView;// 自提取件码

	private LinearLayout goodsContainer;
	private LinearLayout bottomLayout;
	private LinearLayout bottomBar;
	private LinearLayout zitiLayout;// 自提取件码布局

	/**
	 * Goods of the loaded order, taken from the detail response; stays null until loadOrderDetail
	 * succeeds.
	 */
	private List<PC_Goods> goodsList;
	/**
	 * Summary of the loaded order, built in loadOrderDetail and passed as a Serializable to the
	 * review screen; null until the detail loads.
	 */
	private PC_Shops shopOrder;

	/**
	 * One Intent shared by every review-button click; each click sets its class and extras again
	 * before starting the activity.
	 */
	Intent intent = new Intent();
	Bundle extras = new Bundle();

	// 参数
	private String orderState;// 订单状态
	private String isComment;// 是否评价
	private String orderId;
	/**
	 * Payment string from requestOnlinePay's decrypted response, handed straight to Payutil.check.
	 */
	private String alipayData;// 获取支付宝支付必须字符串参数
	/**
	 * Goods amount from the detail response; it must be set before bindOrderDetail runs, which
	 * shows it as the total price.
	 */
	private String totalAmount;// 商品总价

	// 状态 0:无 1：待支付 2：待收货 3:待评价 4:已提交(货到付款)
	private int state = 0;

	/**
	 * 订单支付信息
	 */
	private SuccessIndent successIndent = new SuccessIndent();

	/**
	 * Registers with SysApplication, reads the extras, inflates the layout and binds the views.
	 * Then it shows the loading view and starts the detail request, whose callback dismisses the
	 * loading view on every path. With no extras, orderId stays null and the request is still
	 * sent.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		SysApplication.getInstance().addActivity(this);

		extras = this.getIntent().getExtras();
		if (extras != null) {
			orderId = extras.getString("orderId");
			orderState = extras.getString("orderState");
			// The review flag uses the upper-case key "ISCOMMENT", unlike the other two keys;
			// applyOrderState reads it only for status 40.
			isComment = extras.getString("ISCOMMENT");
			CommonUtils.logDebug(orderId + "");
			CommonUtils.logDebug(orderState + "");
			CommonUtils.logDebug(isComment + "");
		}

		setContentView(R.layout.activity_pc__wait_appraise__indent_detail);

		// Views must be bound before loadOrderDetail, because its callback writes into them.
		initViews();

		// 显示加载视图
		CommonUtils.showLoading(this, true);

		// 获取订单的详细信息
		loadOrderDetail(orderId);

	}

	/**
	 * 初始化子视图
	 */
	private void initViews() {
		// 添加商品的父布局
		goodsContainer = (LinearLayout) this
				.findViewById(R.id.pc_mIndent_detail_layout_container);

		stateView = (TextView) findViewById(R.id.tv_pc_indent_detail_state);
		indentIdView = (TextView) findViewById(R.id.tv_pc_indent_detail_indentID);
		shopNameView = (TextView) findViewById(R.id.tv_pc_indent_detail_shopName);
		userNameView = (TextView) findViewById(R.id.tv_pc_indent_detail_userName);
		phoneView = (TextView) findViewById(R.id.tv_pc_indent_detail_PhoneNum);
		addressView = (TextView) findViewById(R.id.tv_pc_indent_detail_userAddress);
		deliveryWayView = (TextView) findViewById(R.id.tv_pc_indent_detail_desendWay);
		payWayView = (TextView) findViewById(R.id.tv_pc_indent_detail_payWay);
		totalMoneyView = (TextView) findViewById(R.id.tv_pc_indent_detail_totalMoney);
		freightView = (TextView) findViewById(R.id.tv_pc_indent_detail_yunfei);
		realPayView = (TextView) findViewById(R.id.tv_pc_indent_detail_realPay);
		zitiCodeView = (TextView) findViewById(R.id.tv_ziticode);

		zitiLayout = (LinearLayout) findViewById(R.id.pc_indentdetail_zitiLayout);

		bottomLayout = (LinearLayout) findViewById(R.id.pc_indent_detail_bottom);
		bottomBar = (LinearLayout) findViewById(R.id.bottom_bottom);

	}

	/**
	 * 加工订单的状态
	 */
	private void applyOrderState(String orderState) {
		// 订单状态0-已取消 10-待付款 20-待发货 30-待收货 40-交易成功(待评价) 50-提交订单(货到付款)
		// 60-确认订单(货到付款)
		int orderStateInt = Integer.parseInt(orderState);
		// Integer.parseInt throws NumberFormatException if the status is null or not a number, so
		// the server must send a numeric string.
		CommonUtils.logDebug(orderStateInt + "");

		// Maps the server status code to the bar state: 10 gives 1 (pay), 30 gives 2 (confirm
		// receipt), 40 gives 3 only while not yet reviewed, and 50 gives 4 (cancel a
		// cash-on-delivery order). Codes 0, 20 and 60 give 0, which means no buttons.
		switch (orderStateInt) {
		case 0:
			// 已取消
			state = 0;
			stateView.setText("");
			break;
		case 10:
			// 待付款
			state = 1;
			stateView.setText("");
			break;
		case 20:
			// 待发货(在线支付)
			state = 0;
			stateView.setText("");
			break;
		case 30:
			// 待收货
			state = 2;
			stateView.setText("");
			break;
		case 40:
			// 交易成功(待评价)
			if ("0".equals(isComment)) {
				// Example: status "40" with isComment "0" gives state 3, so the review button
				// appears; any other isComment value hides the bar.
				state = 3;
			} else {
				state = 0;
			}
			stateView.setText("");
			break;
		case 50:
			// 提交订单(货到付款)
			state = 4;
			stateView.setText("已提交(货到付款)");
			break;
		case 60:
			// 确认订单(货到付款)
			state = 0;
			stateView.setText("已确认(货到付款)");
			break;
		// An unknown status leaves state at whatever it held before, which is 0 on the first load.
		default:
			break;
		}

		CommonUtils.logDebug(state + "");
		// Only a non-zero state builds buttons, so setupBottomButtons is never called here with
		// state 0.
		if (state != 0) {
			bottomBar.setVisibility(View.VISIBLE);
			setupBottomButtons(bottomLayout, state);
		} else {
			bottomBar.setVisibility(View.GONE);
		}

	}

	/**
	 * Copies the response's text fields into the views. It also decides whether to show the pickup
	 * code, based on the delivery name and the status the server returned.
	 */
	private void bindOrderDetail(ResponseM_PC_OneOrderDetail_wrz respon_detail) {
		indentIdView.setText(respon_detail.orderSn);// 订单编号
		shopNameView.setText(respon_detail.storeName);// 店铺名称
		userNameView.setText(respon_detail.userName);// 收货人
		phoneView.setText(respon_detail.mobile);// 电话
		addressView.setText(respon_detail.userAddr);// 地址

		// 设置配送方式 shippingName、payTypeName
		// 判断是自提还是快递配送，若自提 则返回字符串为空
		deliveryWayView.setText(respon_detail.shippingName);
		payWayView.setText(respon_detail.payTypeName);

		CommonUtils.logDebug("respon_detail.shippingName:"
				+ respon_detail.shippingName);
		CommonUtils.logDebug("respon_detail.shippingCode:"
				+ respon_detail.shippingCode);

		// An empty delivery name marks a self-pickup order. A null name is not equal to "", so it
		// takes the else branch and hides the pickup row.
		if ("".equals(respon_detail.shippingName)) {
			// 如果是自提，需要显示自提取件码
			if (respon_detail.orderState.equals("0")
					|| respon_detail.orderState.equals("10")) {
				// Cancelled (0) and unpaid (10) pickup orders have no usable pickup code yet, so
				// the row stays hidden; every other status shows the code.
				zitiLayout.setVisibility(View.GONE);
			} else {
				zitiLayout.setVisibility(View.VISIBLE);
				zitiCodeView.setText(respon_detail.shippingCode + "");// 自提取件码
			}
		} else {
			zitiLayout.setVisibility(View.GONE);
		}

		// Concatenating with "" turns a null amount into the text "null" instead of passing a null
		// to setText.
		freightView.setText(respon_detail.freightAmt + "");// 运费
		realPayView.setText(respon_detail.orderAmt + "");// 实付

		// The total comes from the field set in loadOrderDetail, not from the response passed in
		// here.
		totalMoneyView.setText(totalAmount + "");

	}

	/**
	 * 设置底部按钮属性
	 * 
	 * @param layout
	 *            底部布局
	 * @param state
	 *            状态
	 */
	private void setupBottomButtons(final LinearLayout layout, int state) {
		// Each state has its own pair of bar view and main button. Only the pair for the given
		// state is inflated, and the rest stay null so the chain below can pick it out.
		Button buttonWrz = null;
		View currentWrz = null;
		Button buttonWhgm = null;
		View currentWhgm = null;
		Button buttonWsh = null;
		View currentWsh = null;
		Button buttonWpj = null;
		View currentWpj = null;
		Button buttonYqx = null;
		View currentYqx = null;
		layout.setBackgroundColor(getResources().getColor(
				R.color.shop_goods_list_bottom_bg_color));
		// Clearing first means a reload through RetryTask(1) replaces the bar instead of adding a
		// second one.
		layout.removeAllViews();

		// Each case inflates a layout and keeps only one sub-view from it. The main button is
		// later wired to bottomButtonClickListener, while cancel buttons get their own
		// CancelOrderClickListener here.
		switch (state) {
		case 0:// 已完成

			currentWhgm = LayoutInflater.from(this).inflate(
					R.layout.pc_myindent_detail_shop_layout, null);
			currentWhgm = currentWhgm
					.findViewById(R.id.layout_button_alreadyBuy);
			buttonWhgm = (Button) currentWhgm.findViewById(R.id.bt_myindent_detail);

			break;
		case 1:// 待支付 待支付=====取消、去支付
			currentWrz = LayoutInflater.from(this).inflate(
					R.layout.pc_myindent_waitpay_shop_layout, null);
			currentWrz = currentWrz.findViewById(R.id.layout_button_waitpay);
			buttonWrz = (Button) currentWrz.findViewById(R.id.bt_list_waitPay_pay);
			Button cancelOrder = (Button) currentWrz
					.findViewById(R.id.bt_list_waitPay_cancelIndent);

			CancelOrderClickListener cancelIndent = new CancelOrderClickListener();
			cancelOrder.setOnClickListener(cancelIndent);
			break;

		case 2:// 待收货 待收货----确定收货
			currentWsh = LayoutInflater.from(this).inflate(
					R.layout.pc_myindent_waitcomfirm_shop_layout, null);
			currentWsh = currentWsh.findViewById(R.id.layout_button_waitComfirm);
			buttonWsh = (Button) currentWsh.findViewById(R.id.bt_waitConfirm_confirm);

			break;
		case 3:// 待评价 待评价-----去评价
			currentWpj = LayoutInflater.from(this).inflate(
					R.layout.pc_myindent_waitapparise_shop_layout, null);
			currentWpj = currentWpj.findViewById(R.id.layout_button_waitAppraise);
			buttonWpj = (Button) currentWpj.findViewById(R.id.bt_pc_myindent_ToAprrasie);

			break;
		case 4:// 已提交(货到付款) 取消订单
			currentYqx = LayoutInflater.from(this).inflate(
					R.layout.pc_myindent_qx_xq__layout, null);
			currentYqx = currentYqx.findViewById(R.id.layout_button_already);
			buttonYqx = (Button) currentYqx.findViewById(R.id.bt_list_already_look);
			// For state 4 the main button is hidden, so the cancel button is the only visible
			// action.
			buttonYqx.setVisibility(View.GONE);

			Button cancelYqx = (Button) currentYqx
					.findViewById(R.id.bt_list_already_cancelIndent);

			CancelOrderClickListener cancelIndentYqx = new CancelOrderClickListener();
			cancelYqx.setOnClickListener(cancelIndentYqx);

			break;
		default:
			break;
		}

		View currentButton = null;
		Button button = null;

		// Takes the first non-null pair, in the order pay, state 0, confirm, review, cancel.
		// Because only one case ran, that is the pair for the current state. Example: state 2
		// leaves the first two null and selects the confirm-receipt view and button.
		currentButton = currentWrz;
		button = buttonWrz;
		if (currentButton == null) {
			currentButton = currentWhgm;
			button = buttonWhgm;
			if (currentButton == null) {
				currentButton = currentWsh;
				button = buttonWsh;
				if (currentButton == null) {
					currentButton = currentWpj;
					button = buttonWpj;
					if (currentButton == null) {
						currentButton = currentYqx;
						button = buttonYqx;

					}
				}
			}
		}
		// The inner view is added without detaching it from its inflated parent, so that parent
		// layout must not already attach it elsewhere.
		layout.addView(currentButton);

		// One shared listener tells the buttons apart by view id, so only the ids it checks have
		// any effect.
		bottomButtonClickListener listener = new bottomButtonClickListener();
		button.setOnClickListener(listener);

	}

	/**
	 * 取消订单对话框
	 */
	private void showCancelDialog(final String orderId) {
		// Builds a custom dialog. Its cancel text closes it, and its confirm text shows the
		// loading view and sends the cancel request for the given id.
		final Dialog dialog = new Dialog(this, R.style.my_dialog);
		LayoutInflater factory = LayoutInflater.from(this);
		View view = factory.inflate(R.layout.alertdialog_pc_cancel_indent, null);
		TextView cancel = (TextView) view.findViewById(R.id.pc_pay_cancel);
		TextView confirm = (TextView) view.findViewById(R.id.pc_pay_confirm);
		dialog.setContentView(view);

		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is closed before the request, so a second tap cannot send a second
				// cancel.
				dialog.cancel();

				// 显示加载视图
				CommonUtils.showLoading(PC_MIndentDetailActivity.this, true);

				cancelOrder(orderId);

			}
		});
		// The width is set after show(), once the dialog is on screen.
		dialog.show();
		// 设置dialog大小
		DialogSizer.setDialogWidthSixSevenths(this, dialog);
	}

	/**
	 * 确认收货对话框
	 */
	private void showConfirmDialog(final String oId) {
		// Same dialog pattern as showCancelDialog, with a different layout; confirming sends
		// confirmReceipt for the given id.
		final Dialog dialog = new Dialog(this, R.style.my_dialog);
		LayoutInflater factory = LayoutInflater.from(this);
		View view = factory.inflate(R.layout.alertdialog_pc_confirm, null);
		TextView cancel = (TextView) view.findViewById(R.id.pc_cancel);
		TextView confirm = (TextView) view.findViewById(R.id.pc_confirm);
		dialog.setContentView(view);

		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();

				confirmReceipt(oId);

			}
		});

		dialog.show();
		// 设置dialog大小
		DialogSizer.setDialogWidthSixSevenths(this, dialog);
	}

	/**
	 * 提交请求，获取订单的详细信息
	 */
	public void loadOrderDetail(String orderId) {
		// Fetches the order by id and, on code 200, stores the goods and total, builds shopOrder,
		// then applies the state and binds the views, in that order.
		RequestParams params = new RequestParams();
		params.url = "http://api.shop.example/webapi/order/getOrderDetail";
		// Every request in this class sets useEncryption, so the helper sends the parameters
		// encrypted.
		params.useEncryption = true; // 向服务器发送加密请求

		Map<String, String> map = new HashMap<String, String>();
		// The session token is read from a static field on the login screen, so a failed login
		// sends a stale or null token, which the server answers with 401.
		map.put("token", M_LoginActivity.token);
		map.put("orderId", orderId);
		params.params = map;

		ResultCallback callback = new ResultCallback() {
			@Override
			public void onResult(String responStr) {
				if (!CommonUtils.isEmptyValue(responStr)) {
					CommonUtils.logDebug(responStr + "");
					ResponseM_PC_OneOrderDetail_wrz orderdetailResponse = JSON
							.parseObject(responStr,
									ResponseM_PC_OneOrderDetail_wrz.class);

					// Only code 200 fills the screen; every other path first dismisses the loading
					// view and then shows an error or logs in again.
					if (orderdetailResponse.code == 200) {
						goodsList = orderdetailResponse.goodsList;// 获取每单商品列表
						totalAmount = orderdetailResponse.goodsAmt;

						// shopOrder copies the detail fields the review screen needs, including
						// the same goods list reference.
						shopOrder = new PC_Shops();
						shopOrder.orderId = orderdetailResponse.orderId;
						shopOrder.orderSn = orderdetailResponse.orderSn;
						shopOrder.orderState = orderdetailResponse.orderState;
						shopOrder.orderAmt = orderdetailResponse.orderAmt;
						shopOrder.freightAmt = orderdetailResponse.freightAmt;
						shopOrder.isComment = orderdetailResponse.isComment;
						shopOrder.storeId = orderdetailResponse.storeId;
						shopOrder.storeName = orderdetailResponse.storeName;
						shopOrder.goodsCount = orderdetailResponse.goodsCount;
						shopOrder.goodsList = orderdetailResponse.goodsList;

						// 加工订单的状态
						applyOrderState(shopOrder.orderState);

						bindOrderDetail(orderdetailResponse);

						CommonUtils.dismissLoading();
						return;
					} else {
						CommonUtils.dismissLoading();
						// A 401 logs in again silently and then reloads through RetryTask(1); any
						// other code shows the server message with an ErrorRetryTask.
						if (orderdetailResponse.code != 401) {
							CommonUtils.showConfirmDialog(
									PC_MIndentDetailActivity.this,
									orderdetailResponse.msg,
									new ErrorRetryTask(orderdetailResponse.code,
											1));
						} else {
							LoginHelper.autoLogin(
									PC_MIndentDetailActivity.this, new RetryTask(
											1));
						}
					}

				} else {
					// An empty response body counts as a network failure and shows an alert.
					CommonUtils.dismissLoading();
					CommonUtils.showAlertDialog(PC_MIndentDetailActivity.this,
							"");
				}

			}

		};
		// Same starter call and trailing argument 1 as every other request here.
		NetworkTaskStarter.execute(this, params, callback, 1);
	}

	/**
	 * 取消订单监听类
	 */
	class CancelOrderClickListener implements View.OnClickListener {

		/**
		 * Uses the activity's orderId field, so both cancel buttons act on the order this screen
		 * loaded from its Intent.
		 */
		@Override
		public void onClick(View v) {
			CommonUtils.logDebug(orderId + "");

			if (orderId != null) {
				CommonUtils.logDebug("");
				showCancelDialog(orderId);
			}

		}

	}

	/**
	 * 取消订单请求
	 * 
	 */
	private void cancelOrder(String orderId2) {
		// Sends only the order id, without the token that loadOrderDetail adds. Code 200 returns
		// to the list, 401 logs in again and retries with type 2, and other codes show the
		// message.
		RequestParams params = new RequestParams();
		params.url = "http://api.shop.example/webapi/order/delOrder";
		params.useEncryption = true;

		Map<String, String> maps = new HashMap<String, String>();
		CommonUtils.logDebug(orderId2 + "");
		maps.put("orderId", orderId2);

		params.params = maps;

		ResultCallback callback = new ResultCallback() {

			@Override
			public void onResult(String responseStr) {
				CommonUtils.logDebug("" + responseStr);
				if (!CommonUtils.isEmptyValue(responseStr)) {
					BaseResponse baseResponse = JSON.parseObject(responseStr,
							BaseResponse.class);
					if (baseResponse.code == 200) {
						CommonUtils.dismissLoading();
						returnToList();
						return;
					} else {
						CommonUtils.dismissLoading();
						if (baseResponse.code != 401) {
							CommonUtils.showConfirmDialog(
									PC_MIndentDetailActivity.this,
									baseResponse.msg,
									new ErrorRetryTask(baseResponse.code,
											2));
						} else {
							LoginHelper.autoLogin(
									PC_MIndentDetailActivity.this,
									new RetryTask(2));
						}

					}

				} else {
					CommonUtils.dismissLoading();
					CommonUtils.showAlertDialog(PC_MIndentDetailActivity.this,
							"");
				}
			}

		};
		NetworkTaskStarter.execute(this, params, callback, 1);
	}

	/**
	 * 返回上个页面
	 */
	private void returnToList() {
		// 重新刷新列表
		PC_MIndent_ListActivity.needRefresh = true;

		// These static flags tell HomesActivity which view to open and that it should restart when
		// it is shown again.
		HomesActivity.currentView = 2;
		HomesActivity.restartFlag = true;

		// needRefresh is set before finish() so the list screen sees it when it resumes.
		finish();
	}

	/**
	 * btn点击事件
	 * 
	 * @param view
	 */
	public void clickButton(View view) {
		// Only the back id is handled; any other view id does nothing.
		switch (view.getId()) {

		case R.id.pc_myindent_waitPay_detail_back:
			onBackPressed();
			break;
		default:
			break;
		}

	}

	/**
	 * Callback given to the error dialog. It remembers the failing response code and which action
	 * to rerun.
	 */
	class ErrorRetryTask implements LoginCallback {

		private int errorCode;
		private int retryType;

		public ErrorRetryTask(int errorCode, int retryType) {
			this.errorCode = errorCode;
			this.retryType = retryType;
		}

		@Override
		public void onSuccess() {
			// Acts only when the stored code is 401: it clears the saved session and opens the
			// login dialog. Any other code does nothing.
			switch (errorCode) {
			case 401:
				SessionUtil.clearSession(getApplicationContext());
				int messageId = 0;

				// Retry types 1 to 4 each pick a message id for the login dialog; any other type,
				// such as the 33 from requestOnlinePay, leaves it at 0.
				switch (retryType) {
				case 1:
					messageId = 116;
					break;
				case 2:
					messageId = 17;
					break;
				case 3:
					messageId = 18;
					break;
				case 4:
					messageId = 19;
					break;
				default:
					break;
				}

				// After a successful login, RetryTask reruns the same action.
				LoginDialog.show(PC_MIndentDetailActivity.this, messageId,
						new RetryTask(retryType));
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Reruns an order action after logging in again. Types 1 to 4 match detail, cancel, pay and
	 * confirm receipt; other types only show the loading view.
	 */
	class RetryTask implements LoginCallback {

		private int retryType;

		public RetryTask(int retryType) {
			this.retryType = retryType;
		}

		@Override
		public void onSuccess() {
			// Shows the loading view first, because each request's callback dismisses it.
			CommonUtils.showLoading(PC_MIndentDetailActivity.this, true);
			switch (retryType) {
			// 订单详情
			case 1:
				loadOrderDetail(orderId);
				break;
			// 取消订单
			case 2:
				cancelOrder(orderId);
				break;
			// 去在线支付
			case 3:
				CommonUtils.logDebug("重新去付款--我的订单：确认付款---在线支付---支付宝");
				// 确认付款调用接口
				GlobalSettings.homeState = 2;

				// Retries use the orderId field, not an id from the failed call, so they always
				// act on this screen's order.
				confirmAndPay(orderId);
				break;

			// 确认收货
			case 4:
				confirmReceipt(orderId);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 底部按钮点击事件
	 * 
	 */
	class bottomButtonClickListener implements View.OnClickListener {

		/**
		 * Tells the buttons apart by view id; ids of buttons that do not reach this listener fall
		 * through to default.
		 */
		@Override
		public void onClick(View v) {
			CommonUtils.logDebug(orderId + "");
			CommonUtils.logDebug(orderState + "");
			switch (v.getId()) {
			case R.id.bt_pc_myindent_ToAprrasie:// 到评价
				// The review screen gets the whole shopOrder under the key "Shops", so it needs
				// the detail to have loaded first.
				intent.setClass(PC_MIndentDetailActivity.this,
						PC_MAppraise_Activity.class);
				Bundle bunde = new Bundle();
				bunde.putSerializable("Shops", shopOrder);
				intent.putExtras(bunde);
				startActivity(intent);
				break;

			case R.id.bt_waitConfirm_confirm:// 待收货----确认收货
				showConfirmDialog(orderId);
				break;

			case R.id.bt_list_waitPay_pay:// 未付款订单---支付宝支付
				// Sets the global home state to 2 before paying; the retry path in RetryTask sets
				// the same value.
				GlobalSettings.homeState = 2;

				CommonUtils.logDebug("我的订单：确认付款---在线支付---支付宝");
				// 确认付款调用接口
				CommonUtils.showLoading(PC_MIndentDetailActivity.this, true);
				confirmAndPay(orderId);
				break;

			default:
				break;
			}

		}
	}

	/**
	 * 确认收货
	 */
	private void confirmReceipt(String oId) {
		// Posts the receipt confirmation. On code 200 it leaves through returnToList; on 401 it
		// logs in again and retries with type 4.
		RequestParams params = new RequestParams();
		params.url = "http://api.shop.example/webapi/order/postGoodsReceipt";
		params.useEncryption = true;

		Map<String, String> map = new HashMap<String, String>();
		map.put("orderId", oId);
		params.params = map;

		ResultCallback callback = new ResultCallback() {
			@Override
			public void onResult(String responseStr) {
				if (!CommonUtils.isEmptyValue(responseStr)) {
					CommonUtils.logDebug("" + responseStr);
					BaseResponse response = JSON.parseObject(responseStr,
							BaseResponse.class);
					// Every branch below dismisses the loading view, even though showConfirmDialog
					// did not show it.
					if (response.code == 200) {
						CommonUtils.dismissLoading();
						returnToList();
						return;

					} else {
						CommonUtils.dismissLoading();

						if (response.code != 401) {
							CommonUtils.showConfirmDialog(
									PC_MIndentDetailActivity.this, response.msg,
									new ErrorRetryTask(response.code,
											4));
						} else {
							LoginHelper.autoLogin(
									PC_MIndentDetailActivity.this, new RetryTask(
											4));
						}

					}
				} else {
					CommonUtils.dismissLoading();
					CommonUtils.showAlertDialog(PC_MIndentDetailActivity.this,
							"");
				}
			}

		};
		NetworkTaskStarter.execute(PC_MIndentDetailActivity.this, params,
				callback, 1);

	}

	/**
	 * 确认付款
	 */
	public void confirmAndPay(String oId) {
		// First step of paying. It confirms the order, decrypts the returned data and fills
		// successIndent for the payment step. Then it passes the order id and the first payment
		// channel to requestOnlinePay.
		RequestParams params = new RequestParams();
		params.url = "http://api.shop.example/webapi/order/confirmOrder";
		params.useEncryption = true;

		Map<String, String> map = new HashMap<String, String>();
		map.put("orderId", oId);
		params.params = map;

		ResultCallback callback = new ResultCallback() {
			@Override
			public void onResult(String responseStr) {
				if (!CommonUtils.isEmptyValue(responseStr)) {
					CommonUtils.logDebug("" + responseStr);
					ResponseG_ShoppingCart_postindent_data response = JSON
							.parseObject(responseStr,
									ResponseG_ShoppingCart_postindent_data.class);

					if (response.code == 200) {
						try {
							// The data field is encrypted on its own, on top of the request
							// encryption, so it must be decrypted before it can be parsed.
							String decrypt = SecretKeyDecryptor
									.decrypt(response.data);
							CommonUtils.logDebug("" + decrypt);
							// 解析数据---》ResponseG_ShoppingCart_postindent
							ResponseG_ShoppingCart_postindent postindentResponse = JSON
									.parseObject(decrypt,
											ResponseG_ShoppingCart_postindent.class);

							// The field starts out non-null, so these checks only matter if
							// successIndent was set to null somewhere else.
							if (successIndent == null) {
								successIndent = new SuccessIndent();
							}

							if (successIndent == null) {
								successIndent = new SuccessIndent();
							}

							// 赋值成功后的值
							successIndent.orderSn = postindentResponse.orderSn;
							successIndent.shippingType = postindentResponse.shippingType;
							successIndent.payType = postindentResponse.payType;
							successIndent.totalPay = postindentResponse.orderAmt;

							successIndent.orderId = postindentResponse.orderId;

							// The review flag is reset to an empty string for the order that is
							// about to be paid.
							successIndent.isComment = "";
							successIndent.orderId = postindentResponse.orderId;
							// 设置当前订单的状态
							successIndent.orderState = postindentResponse.orderState;

							CommonUtils
									.logDebug("" + postindentResponse.paymentList);

							// 判断支付渠道是否为空
							if (postindentResponse.paymentList == null
									|| postindentResponse.paymentList.size() == 0) {
								// With no payment channel, the flow stops here with a toast and
								// does not call requestOnlinePay.
								ToastHelper.showToast(getApplicationContext(),
										"支付渠道为空");
								CommonUtils.dismissLoading();
							} else {

								// This local orderId comes from the server response and hides the
								// field of the same name inside this block.
								String orderId = postindentResponse.orderId;
								// Always takes the first channel in the list. Example: with a list
								// of two channels, only get(0).paymentId is sent.
								String paymentId = postindentResponse.paymentList
										.get(0).paymentId;

								CommonUtils.logDebug("确认付款--去在线支付：");
								CommonUtils.logDebug(""+postindentResponse.paymentList);
								CommonUtils.logDebug(""+postindentResponse.paymentList.get(0).paymentId);
								
								// 在线支付--请求数据
								requestOnlinePay(orderId, paymentId);
							}

						} catch (UnsupportedEncodingException e) {
							// Any decrypt or parse failure is only printed, so the screen gets no
							// message and the loading view stays up.
							e.printStackTrace();
						} catch (Exception e) {
							e.printStackTrace();
						}

						return;
					} else {

						CommonUtils.dismissLoading();

						if (response.code != 401) {
							CommonUtils.showConfirmDialog(
									PC_MIndentDetailActivity.this, response.msg,
									new ErrorRetryTask(response.code,
											3));
						} else {
							LoginHelper.autoLogin(
									PC_MIndentDetailActivity.this, new RetryTask(
											3));
						}

					}
				} else {
					CommonUtils.dismissLoading();
					CommonUtils.showAlertDialog(PC_MIndentDetailActivity.this,
							"");
				}
			}
		};
		NetworkTaskStarter.execute(PC_MIndentDetailActivity.this, params,
				callback, 1);

	}

	/**
	 * 获取支付宝支付必须字符串参数
	 */
	private void requestOnlinePay(String orderId, String paymentId) {
		// Second step of paying. It sends the order and channel ids, decrypts the reply to get the
		// payment string, and passes it to Payutil.check together with the successIndent filled
		// earlier.
		RequestParams params = new RequestParams();
		params.url = "http://api.shop.example/webapi/pay/orderPay";
		params.useEncryption = true;

		Map<String, String> map = new HashMap<String, String>();
		map.put("orderId", orderId);
		map.put("paymentId", paymentId);
		params.params = map;

		ResultCallback callback = new ResultCallback() {
			@Override
			public void onResult(String responseStr) {
				CommonUtils.logDebug("在线支付接口：response = " + responseStr);

				if (!CommonUtils.isEmptyValue(responseStr)) {

					ResponseG_ShoppingCart_postindent_data response = JSON
							.parseObject(responseStr,
									ResponseG_ShoppingCart_postindent_data.class);

					// 网络接口请求成功-----进一步判断其中的data数据
					if (response.code == 200) {
						try {
							// Same two-layer decoding as confirmAndPay: check the outer code, then
							// decrypt data and parse it as the online-pay response.
							String decrypt = SecretKeyDecryptor
									.decrypt(response.data);

							CommonUtils.logDebug("在线支付成功后解密数据：" + decrypt);

							ResponseG_ShoppingCart_onlinepay onlinepayResponse = JSON
									.parseObject(decrypt,
											ResponseG_ShoppingCart_onlinepay.class);

							// The string is stored in the field before use, so it is still
							// available after this callback returns.
							alipayData = onlinepayResponse.alipaydata;

							CommonUtils.logDebug("在线支付返回：" + "alipaydata："
									+ alipayData);
							
							CommonUtils.logDebug("要去支付宝了");

							// The loading view is not dismissed on this path, so it stays up until
							// the payment helper takes over the screen.
							Payutil.check(PC_MIndentDetailActivity.this, alipayData,
									successIndent);

						} catch (UnsupportedEncodingException e) {

							e.printStackTrace();

						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						CommonUtils.dismissLoading();
						// Unlike the other requests, a 401 here is not retried automatically; it
						// goes to ErrorRetryTask with type 33.
						CommonUtils.showConfirmDialog(
								PC_MIndentDetailActivity.this, response.msg,
								new ErrorRetryTask(response.code, 33));
					}

				} else {
					CommonUtils.dismissLoading();
					CommonUtils.showAlertDialog(PC_MIndentDetailActivity.this,
							"");
				}
			}
		};
		NetworkTaskStarter.execute(PC_MIndentDetailActivity.this, params,
				callback, 1);

	}

	@Override
	public void onBackPressed() {
		// The flag is set after super.onBackPressed(), which finishes the activity; the list
		// screen still sees it when it resumes.
		super.onBackPressed();

		// 修改标记 刷新列表数据
		PC_MIndent_ListActivity.needRefresh = true;
	}

}
