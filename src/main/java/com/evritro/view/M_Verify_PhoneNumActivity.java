/*
 * Checks the code entered for the phone number in M_LoginActivity.mobile, sending
 * M_LoginActivity.token from the registration step with each request. The intent extra flag
 * controls two things: whether the phone tips are shown, and which screen the back action opens. A
 * 60-second countdown keeps the resend button disabled, and resend asks for a new code and
 * restarts the countdown. On a 200 validate reply the login statics are updated and the user is
 * marked logged in. navigateAfterSuccess then either completes the pending login callback or opens
 * M_LoginActivity.
 */
package com.evritro.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jallano.sidepurchase.R;

import com.alibaba.fastjson.JSON;
import com.evritro.application.SysApplication;

import common.http.NetworkTaskStarter;
import common.http.RequestParams;
import common.http.ResultCallback;
import common.util.AppState;
import common.util.CommonUtils;
import common.util.KeyCombiner;
import common.util.LoginClickListener;
import common.util.LoginDialog;
import common.util.ToastHelper;

import info.response.ResponseValidate_wrz;

import java.util.HashMap;

/**
 * 验证手机
 */
public class M_Verify_PhoneNumActivity extends Activity {

	private EditText codeInput; //验证码输入框
	private TextView phoneTipText; //手机号提示
	private TextView resendButton; //重新发送
	private LinearLayout phoneTipsLayout; //手机验证布局
	
	private ResendCountDownTimer countDownTimer;
	
	Intent intent = new Intent(); 
	/**
	 * Replaced in onCreate by the launching intent's extras; if those are null, flag keeps its
	 * default of 0.
	 */
	Bundle extras = new Bundle();
	private int flag = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SysApplication.getInstance().addActivity(this);

		setContentView(R.layout.activity_verify__phone_num);
		
		initViews();
		showPhoneNumber();
		
		extras = getIntent().getExtras();
		if (extras != null) 
			flag = extras.getInt("flag");
		
		// Total of 60000 ms with a tick every 1000 ms, so the button counts down about once per
		// second.
		countDownTimer = new ResendCountDownTimer(60000, 1000);
		countDownTimer.start();
		// Runs after flag has been read from the extras, so the tips follow the launching screen.
		updateTipsVisibility();
	}
	
	/**
	 * 初始化视图资源
	 */
	private void initViews() {
		phoneTipText = (TextView)findViewById(R.id.tv_resetPwd_tips_phone);
		codeInput = (EditText)findViewById(R.id.register_verify_input);
		resendButton = (TextView)findViewById(R.id.register_verify_ReSendVerification);
		phoneTipsLayout = (LinearLayout)findViewById(R.id.verify_phoneNum_tips);
	}

	/**
	 * 显示手机号码
	 */
	private void showPhoneNumber() {
		if (M_LoginActivity.mobile != null) {
			phoneTipText.setText(M_LoginActivity.mobile);
		}	
		
	}
	
	/**
	 * 更新手机验证提示
	 */
	private void updateTipsVisibility() {
		// Values other than 0 and 1 leave the tips layout as the XML defines it.
		switch (flag) {
		case 0:
			phoneTipsLayout.setVisibility(View.VISIBLE);
			break;

		case 1:
			phoneTipsLayout.setVisibility(View.GONE);
			break;
		}
	}

	/**
	 * 按钮点击监听
	 * @param view
	 */
	public void clickButton(View view) {
		switch (view.getId()) {
		
		case R.id.register_verify_back:  //返回键
			codeInput.setSelection(codeInput.getText().toString().trim().length());
			CommonUtils.hideKeyboard(this, codeInput);
			// The overridden onBackPressed below starts the previous screen and finishes this one.
			onBackPressed();
			finish();
			break;
		case R.id.register_verify_commit:  //手机号验证
			codeInput.setSelection(codeInput.getText().toString().trim().length());
			CommonUtils.hideKeyboard(this, codeInput);
			verifyCode();
			break;
		case R.id.register_verify_ReSendVerification:   //重新发送验证码
			requestResend();
			// The button is not clickable while a countdown runs, so this starts a fresh 60-second
			// wait without waiting for the resend reply.
			countDownTimer.start();  //重发后倒计时开始  60s
			break;
		}
	}

	/**
	 * 验证码验证
	 */
	private void verifyCode() {
		String code = codeInput.getText().toString().trim();
		// A code that is empty after trimming is rejected before any loading indicator or request.
		if ("".equals(code) || code == null) {
			ToastHelper.showToast(M_Verify_PhoneNumActivity.this,"  请输入验证码  ");
			return;
		}
		
		CommonUtils.showLoadingMessage(M_Verify_PhoneNumActivity.this, "努力加载中...", true); //显示加载内容
		//请求验证
		requestValidate(M_LoginActivity.mobile, code);
	}
	
	/**
	 * 请求验证码
	 * 服务器返回数据
	 * @param phone
	 * @param code
	 */
	public void requestValidate(String phone,String code){
		RequestParams params = new  RequestParams();
		params.url = "https://www.shop.example/webapi/user/validate";
		params.useEncryption = false;
		params.params = new HashMap<String, String>();
		params.params.put("mobile", phone);
		// The token saved by the registration reply identifies this attempt to the server.
		params.params.put("token", M_LoginActivity.token);
		params.params.put("validate", code);
		NetworkTaskStarter.execute(M_Verify_PhoneNumActivity.this, params, new ResultCallback() {
			
			@Override
			public void onResult(String result) {
				if (!CommonUtils.isEmptyValue(result)) {
					CommonUtils.logDebug("验证的response = " + result);
					ResponseValidate_wrz res = JSON.parseObject(result, ResponseValidate_wrz.class);
					if (res.code == 200) {  //注册成功
						// Replaces the mobile with the number entered on the registration form.
						M_LoginActivity.mobile = M_Registctivity.registeredMobile;
						CommonUtils.logDebug("注册成功后的mobile:"+M_LoginActivity.mobile);
						CommonUtils.logDebug("注册界面 验证手机号M_LoginActivity.TOKEN：***");
						// Combines the registration token with the randCode from this reply and
						// stores the result for later use.
						M_LoginActivity.combinedKey = KeyCombiner.combineKey(M_LoginActivity.token,res.randCode);
						// 验证成功
						AppState.isLoggedIn = true;
						
						ToastHelper.showToast(M_Verify_PhoneNumActivity.this, "注册成功");
						navigateAfterSuccess(); //导航操作
						CommonUtils.dismissLoading(); //关闭加载条
					} else {
						CommonUtils.dismissLoading();
						CommonUtils.showAlertDialog(M_Verify_PhoneNumActivity.this, res.msg);
					}
				} else {
					CommonUtils.dismissLoading();
					CommonUtils.showAlertDialog(M_Verify_PhoneNumActivity.this, "加载数据失败，请重新再试");
				}
			}
		}, 1);
	}
	
	/**
	 * 请求重发验证码
	 */
	public void requestResend(){
		RequestParams params = new RequestParams();
		params.url = "https://www.shop.example/webapi/user/resend";
		params.useEncryption = false;
		params.params = new HashMap<String, String>();
		params.params.put("mobile", M_LoginActivity.mobile);
		params.params.put("token", M_LoginActivity.token);
		NetworkTaskStarter.execute(M_Verify_PhoneNumActivity.this, params, new ResultCallback() {
			
			@Override
			public void onResult(String result) {
				if (!CommonUtils.isEmptyValue(result)) {
					CommonUtils.logDebug("重发验证码的的response = " + result);
					ResponseValidate_wrz res = JSON.parseObject(result, ResponseValidate_wrz.class);
					if (res.code == 200) {
						// On success it only logs; the countdown was already restarted by
						// clickButton.
						CommonUtils.logDebug("重发的code = "+res.code);
					} else {
						CommonUtils.showAlertDialog(M_Verify_PhoneNumActivity.this, res.msg);
					}
				} else {
					// Unlike the validate request, neither branch here shows or closes a loading
					// indicator.
					CommonUtils.showAlertDialog(M_Verify_PhoneNumActivity.this, "返回数据为空");
				}
			}
		}, 1);
	}
	
	/**
	 * 成功后导航操作
	 */
	private void navigateAfterSuccess() {
		// While the login dialog is showing, the stored login callback is run and both the
		// registration and verification screens are closed. Otherwise M_LoginActivity is opened
		// with loginFlag set to 1.
		if (LoginDialog.isVisible) {
			GoodDerailActivity.IsOnResume = false;
			LoginClickListener.loginCallback.onSuccess();
			//关闭注册页面 
			if (M_Registctivity.currentActivity != null) {
				M_Registctivity.currentActivity.finish();
			}
			finish();
		} else {
			M_LoginActivity.loginFlag = 1;
			intent.setClass(getApplicationContext(), M_LoginActivity.class);
			startActivity(intent);
			finish();
		}
	}
	
	@Override
	public void onBackPressed() {
		// flag 0 returns to the registration form and flag 1 returns to account security; this
		// screen finishes either way.
		switch (flag) {
		case 0:
			intent.setClass(M_Verify_PhoneNumActivity.this, M_Registctivity.class);
			break;

		case 1:
			intent.setClass(this, PC_AccountSecurity_Activity.class);
			break;
		}
		
		startActivity(intent);
		finish();
	}
	
	@Override
	protected void onDestroy() {
		if (countDownTimer != null) {
			// Cancelled so no ticks update resendButton after the activity is gone.
			countDownTimer.cancel();
		}
		super.onDestroy();
	}
	
	class ResendCountDownTimer extends CountDownTimer
	{
		public ResendCountDownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			resendButton.setClickable(false);
			// Shows whole seconds left. For example, 59400 ms remaining shows 59.
			resendButton.setText("等待" + (millisUntilFinished / 1000) + "秒");
		}

		@Override
		public void onFinish() {
			resendButton.setText("重新获取");
			// Restores the label and makes the button clickable again, which enables the resend
			// case in clickButton.
			resendButton.setClickable(true);
		}
	}
}
