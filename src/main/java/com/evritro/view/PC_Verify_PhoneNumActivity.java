/*
 * First step of changing the phone number: it confirms that the user controls the current number.
 * On creation it shows the number stored in M_LoginActivity.mobile, asks the server to resend a
 * code to it, and starts a 60-second countdown that locks the resend button. Submitting the typed
 * code sends it for encrypted verification. A 200 reply opens PC_ResetPhoneNumActivity and closes
 * this screen; any other outcome shows an alert. The loading indicator shown before verification
 * is dismissed in every branch of that callback.
 */
package com.evritro.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.jallano.sidepurchase.R;

import com.alibaba.fastjson.JSON;

import common.http.NetworkTaskStarter;
import common.http.RequestParams;
import common.http.ResultCallback;
import common.util.CommonUtils;

import info.response.ResponseValidate_wrz;

import java.util.HashMap;

/**
 * 个人中心_更换手机号_验证原手机
 */
public class PC_Verify_PhoneNumActivity extends Activity{
	
	private TextView resendButton,phoneText;
	private EditText codeInput;
	/**
	 * This Intent is reused only by openResetPhone to start the next screen.
	 */
	Intent intent = new Intent();
	/**
	 * The timer is created in onCreate and restarted by the resend click, so it is non-null
	 * whenever that click can run.
	 */
	private ResendTimer timer;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pc_verify__phone_num);
		bindViews();
		// The code request is sent on opening, so the user gets a code without tapping resend
		// first.
		resendCode();
		//倒计时
		timer = new ResendTimer(60 * 1000, 1000);
		timer.start();
	}

	@Override
	protected void onDestroy() {
		// Cancelling stops any further ticks from touching resendButton after the screen is gone.
		if (timer != null) {
			timer.cancel();
		}
		super.onDestroy();
	}

	protected void bindViews() {
		phoneText = (TextView) findViewById(R.id.pc_resetPwd_tips_phoneNum);
		codeInput = (EditText) findViewById(R.id.pc_verify_input);
		resendButton = (TextView) findViewById(R.id.pc_verify_ReSendVerification);
		//显示手机号
		phoneText.setText(M_LoginActivity.mobile);
	}
	
	public void clickButton(View v){
		switch (v.getId()) {

		case R.id.register_verify_back:
			
			//隐藏输入法菜单
			codeInput.setSelection(codeInput.getText().toString().trim().length());
			CommonUtils.hideKeyboard(this, codeInput);
			onBackPressed();
			finish();
			break;
			
		case R.id.register_verify_commit:
			submitCode();
			break;
			
		case R.id.pc_verify_ReSendVerification:
			// start() restarts the countdown from the full 60 seconds. onTick makes the button
			// unclickable, so this branch is normally reached only after onFinish has re-enabled
			// it.
			timer.start();
			resendCode();
			break;
		
		}
	}
	
	private void submitCode() {
		
		String code = codeInput.getText().toString().trim();
		
		// Empty or whitespace-only input shows a toast, and no request is sent.
		if (TextUtils.isEmpty(code)) {
			Toast.makeText(this, "请输入验证码", Toast.LENGTH_SHORT).show();
		} else {
			//隐藏输入法菜单
			CommonUtils.hideKeyboard(this, codeInput);
			// The loading indicator shown here is dismissed in every branch of verifyCode's
			// callback.
			CommonUtils.showLoading(this, true);	
			verifyCode(code);
		}
	}
	
	/**
	 * 重发验证码
	 */
	public void resendCode() {

		RequestParams requestParams = new RequestParams();
		requestParams.url = "https://www.shop.example/webapi/user/resend";
		requestParams.useEncryption = false;
		requestParams.params = new HashMap<String, Object>();
		// mobile and token are read from M_LoginActivity's static fields, the same number shown in
		// phoneText.
		requestParams.params.put("mobile", M_LoginActivity.mobile);
		requestParams.params.put("token", M_LoginActivity.token);

		NetworkTaskStarter.execute(this, requestParams, new ResultCallback() {

			@Override
			public void onResult(String result) {
				// An empty reply or a non-200 code shows an alert. A 200 reply is only logged,
				// because the countdown has already been restarted by the caller.
				if (!CommonUtils.isEmptyValue(result)) {
					CommonUtils.logDebug("重发验证码的的response = " + result);
					ResponseValidate_wrz responseValidate = JSON.parseObject(result,ResponseValidate_wrz.class);
					if (responseValidate.code == 200) {
						CommonUtils.logDebug("重发的code = " + responseValidate.code);
					} else {
						CommonUtils.showAlertDialog(PC_Verify_PhoneNumActivity.this,responseValidate.msg);
					}
				} else {
					CommonUtils.showAlertDialog(PC_Verify_PhoneNumActivity.this,"返回数据为空");
				}

			}
		}, 1);
	}
	
	/**
	 * 提交验证码校验
	 */
	public void verifyCode(String code) {

		RequestParams requestParams = new RequestParams();
		requestParams.url = "http://www.shop.example/webapi/userCenter/valiMobile";
		// The verification request sends only the typed code, with encryption on; the phone number
		// is not part of these params.
		requestParams.useEncryption = true;
		requestParams.params = new HashMap<String, Object>();
		requestParams.params.put("validate", code);
		NetworkTaskStarter.execute(this, requestParams, new ResultCallback() {

			@Override
			public void onResult(String result) {
				
				if (!CommonUtils.isEmptyValue(result)) {
					CommonUtils.logDebug("验证的response = " + result);
					ResponseValidate_wrz responseValidate = JSON.parseObject(result,
							ResponseValidate_wrz.class);
					// On 200 the randCode is only logged, and the next screen is opened without
					// it.
					if (responseValidate.code == 200) {
						CommonUtils.dismissLoading();
						CommonUtils.logDebug("验证后code = " + responseValidate.code);
						CommonUtils.logDebug("验证后msg = " + responseValidate.msg);
						CommonUtils.logDebug("验证后randCode = " + responseValidate.randCode);
						// 打开输入新手机号页面
						openResetPhone();
					} else {
						CommonUtils.dismissLoading();
						CommonUtils.showAlertDialog(PC_Verify_PhoneNumActivity.this,responseValidate.msg);
					}
				} else {
					CommonUtils.dismissLoading();
					CommonUtils.showAlertDialog(PC_Verify_PhoneNumActivity.this,"返回数据为空");
				}

			}
		}, 1);
	}
	
	private void openResetPhone() {
		intent.setClass(this, PC_ResetPhoneNumActivity.class);
		startActivity(intent);
		// Finishing here means that going back from the reset screen does not return to this one.
		finish();
	}
	
	
	
	/**
	 * 时间计数器
	 * 
	 */
	class ResendTimer extends CountDownTimer {

		/**
		 * It is an inner class, so the ticks can reach the activity's resendButton directly.
		 */
		public ResendTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Each tick keeps the button disabled and shows the whole seconds remaining.
			resendButton.setClickable(false);
			resendButton.setText("等待" + millisUntilFinished / 1000 + "秒");
		}

		@Override
		public void onFinish() {
			// When the countdown ends, the label is restored and the button becomes clickable
			// again.
			resendButton.setText("重新发送");
			resendButton.setClickable(true);
		}
	}

}
