/*
 * Shows the bound phone number and routes to the password or phone-change screens. onCreate calls
 * showPhoneNumber, which reloads the MOBILE preference into the static M_LoginActivity.mobile and
 * enables the phone row only when that number is nonempty. clickButton opens the matching screen,
 * and back goes to the home screen.
 */
package com.evritro.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jallano.sidepurchase.R;

import com.evritro.application.SysApplication;
import com.evritro.utils.PreferenceUtils;

import common.util.CommonUtils;
import common.util.HomeNavigator;
import common.util.ToastHelper;

/**
 * 本类为产品"个人中心"模块账户安全界面事件实现类
 */
public class PC_AccountSecurity_Activity extends Activity {
	/**
	 * One Intent is reused by clickButton, and each setClass overwrites its target before it
	 * starts.
	 */
	private Intent intent = new Intent();
	private TextView phoneNumText;
	private RelativeLayout alterPhoneLayout;
	private ImageView nextArrow;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SysApplication.getInstance().addActivity(this);
		setContentView(R.layout.pc_account_security);
		phoneNumText = (TextView) findViewById(R.id.tv_accountSecurity_phoneNum);
		nextArrow = (ImageView) findViewById(R.id.imageView_phonenum_next);
		alterPhoneLayout = (RelativeLayout) findViewById(R.id.layout_alterPhoneNum);
		showPhoneNumber();
	}

	private void showPhoneNumber() {
		// 获取手机号
		M_LoginActivity.mobile = PreferenceUtils.getConfig(
				getApplicationContext(), "MOBILE", null);
		CommonUtils.logDebug("获取短信验证码的手机号：" + M_LoginActivity.mobile);

		// 账户安全界面显示手机号以及相应的提示语句
		if (M_LoginActivity.mobile != null && !"".equals(M_LoginActivity.mobile)) {
			CommonUtils.logDebug("可以修改手机号");
			phoneNumText.setText(M_LoginActivity.mobile);
			nextArrow.setVisibility(View.VISIBLE);
			alterPhoneLayout.setClickable(true);
		} else {
			CommonUtils.logDebug("不可以修改手机号");
			phoneNumText.setText("未绑定号码，暂无法修改");
			nextArrow.setVisibility(View.INVISIBLE);
			alterPhoneLayout.setClickable(false);
		}
	}

	public void clickButton(View view) {
		switch (view.getId()) {
		// 点击修改密码
		case R.id.layout_alterPwd:
			intent.setClass(this, PC_ChangePwdActivity.class);
			startActivity(intent);
			break;
		// 点击修改手机号
		case R.id.layout_alterPhoneNum:
			CommonUtils.logDebug("获取短信验证码的手机号：" + M_LoginActivity.mobile);
			// Only null is checked here, because showPhoneNumber already made this row unclickable
			// when the number is null or empty.
			if (M_LoginActivity.mobile != null) {
				intent.setClass(this, PC_Verify_PhoneNumActivity.class);
				startActivity(intent);
			} else {
				ToastHelper.showToast(getApplicationContext(), "您暂无绑定手机号");
			}
			break;
		case R.id.personalcenter_account_security_back:
			onBackPressed();
			break;
		default:
			break;
		}

	}

	@Override
	public void onBackPressed() {
		// super finishes this activity, then HomeNavigator.openHome is called with argument 4
		// before the extra finish().
		super.onBackPressed();
		HomeNavigator.openHome(PC_AccountSecurity_Activity.this, 4);
		finish();
	}
}
