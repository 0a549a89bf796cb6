/*
 * Order-submitted confirmation screen. onCreate reads a SuccessIndent from the extras under
 * Payutil.SUCCESSINDENT, and when it is present fillData shows the order number, amount, payment
 * label and a tip chosen from payType and shippingType. The view-detail button opens
 * PC_MIndentDetailActivity with the order id and comment flag. Back navigation checks
 * GlobalSettings.homeState to either flag HomesActivity for restart or open the order list, then
 * finishes. A single Intent field is reused for both navigations.
 */
package com.evritro.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jallano.sidepurchase.R;
import cn.jallano.sidepurchase.alipay.Payutil;

import com.evritro.application.SysApplication;
import com.evritro.bean.SuccessIndent;

import common.util.CommonUtils;
import common.util.GlobalSettings;

/**
 * 提交订单成功界面
 *
 */
public class ShoppingCart_CommitFromSuccessActivity extends Activity implements View.OnClickListener{
	
	private ImageView backButton;	//后退按钮
	private TextView indentIdText;	//订单号
	private TextView moneyText;	//支付金额
	private TextView payWayText;  //支付方式
	private TextView lookDetailButton; //查看按钮。
	private TextView tipsText;	//提示信息
	private LinearLayout progressLayout; //进度显示
	private String orderState; // 订单状态
	
	private SuccessIndent  successIndent;
	
	/**
	 * Shared by onClick and onBackPressed; each sets its own target class and extras before
	 * starting it.
	 */
	private Intent intent = new Intent();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		SysApplication.getInstance().addActivity(this); // 添加Activity到堆栈
		setContentView(R.layout.shoppingcart_commitfillsuccess);
		bindViews();
		Bundle bundle = getIntent().getExtras();
		// Without extras or without the SuccessIndent, the views keep their layout defaults and
		// successIndent stays null.
		if(null != bundle){
			successIndent = (SuccessIndent) bundle.getSerializable(Payutil.SUCCESSINDENT);
			if(null != successIndent){
				orderState = successIndent.orderState;
				fillData();
			}
		}
	}
	/**
	 * 功能描述：绑定控件.
	 */	
	private void bindViews() {
		progressLayout = (LinearLayout)findViewById(R.id.commitindent_success_progress);
		backButton = (ImageView) findViewById(R.id.imageView_indentSuccess_fanhui);
		indentIdText = (TextView) findViewById(R.id.shoppingcart_success_indentId);
		moneyText = (TextView) findViewById(R.id.shoppingcart_success_indentMoney);
		payWayText = (TextView) findViewById(R.id.shoppingcart_success_payway);
		tipsText = (TextView) findViewById(R.id.tv_success_tips);
		lookDetailButton = (TextView) findViewById(R.id.tv_lookIndentDetail);
		backButton.setOnClickListener(this);
		lookDetailButton.setOnClickListener(this);
	}
	
	/**
	 * 功能描述：数据填充.
	 */
	private void fillData(){
		indentIdText.setText(successIndent.orderSn);
		// The amount gets a yuan sign in front, so a totalPay of 25.5 shows as "￥25.5".
		moneyText.setText("￥"+successIndent.totalPay);
		
		// payType "1" shows 支付宝. For "0", the static payMode from ShoppingCart_FillIndentActivity
		// picks between the two cash-on-delivery labels. Any other value leaves the label as the
		// layout set it.
		if(successIndent.payType.equals("1")){
			payWayText.setText("支付宝");
		}else if(successIndent.payType.equals("0")){
			if(ShoppingCart_FillIndentActivity.payMode.equals("1")){
				payWayText.setText("货到付款");
			}else if(ShoppingCart_FillIndentActivity.payMode.equals("2")){
				payWayText.setText("货到付款(POS机)");
			}
		}
		CommonUtils.logDebug("successIndent.shippingType:"+successIndent.shippingType);
		CommonUtils.logDebug("successIndent.payType:"+successIndent.payType);
		// With payType "1", shippingType "zt" picks the ziti tip and anything else picks the
		// kuaidi tip. Every other payType gets the afterPay tip.
		if("1".equals(successIndent.payType)){
			if("zt".equals(successIndent.shippingType)){
				tipsText.setText(getResources().getString(R.string.cart_success_tips_ziti));
			}else{
				tipsText.setText(getResources().getString(R.string.cart_success_tips_kuaidi));
			}
		}else{
			tipsText.setText(getResources().getString(R.string.cart_success_tips_afterPay));
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imageView_indentSuccess_fanhui:
			onBackPressed();
			break;
		case R.id.tv_lookIndentDetail:
			// Reads successIndent, so this button expects onCreate to have loaded it.
			intent.setClass(getApplicationContext(), PC_MIndentDetailActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("orderId", successIndent.orderId);
			bundle.putString("ISCOMMENT", successIndent.isComment);
			intent.putExtras(bundle);
			startActivity(intent);
			break;	
		default:
			break;
		}
	}
	
	/**
	 * 返回时根据首页状态重置首页或跳转到订单列表。
	 */
	@Override
	public void onBackPressed() {
		// Case -1 only sets HomesActivity.restartFlag. Cases 1 and 2 both mark the order list for
		// refresh and open it with FLAG 1. Other values start nothing.
		switch (GlobalSettings.homeState) {
		case -1:
			HomesActivity.restartFlag = true;
			break;
		case 1:
			PC_MIndent_ListActivity.needRefresh = true;
			intent.setClass(this, PC_MIndent_ListActivity.class);
			Bundle bundle1 = new Bundle();
			bundle1.putInt("FLAG", 1);
			intent.putExtras(bundle1);
			startActivity(intent);
			break;
		case 2:
			PC_MIndent_ListActivity.needRefresh = true;
			intent.setClass(this, PC_MIndent_ListActivity.class);
			Bundle bundle2 = new Bundle();
			bundle2.putInt("FLAG", 1);
			intent.putExtras(bundle2);
			startActivity(intent);
			break;
		default:
			break;
		}
		// The screen finishes directly instead of calling super.onBackPressed, after any
		// navigation started above.
		finish();
	}
}
