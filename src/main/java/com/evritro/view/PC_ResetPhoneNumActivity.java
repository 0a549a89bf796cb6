/*
 * Lets the user replace the account phone number after confirming an SMS code, and sends the user
 * on to a success screen when the server accepts it. clickButton routes clicks by view id. The
 * resend branch stores the trimmed number in the static M_LoginActivity.mobile, starts the
 * 60-second button countdown and calls resendVerifyCode. The commit branch copies both inputs into
 * fields, and checkAndSubmit validates them before changeMobile posts them. A 401 reply triggers
 * LoginHelper.autoLogin with a ReloadAction, which resubmits from those fields. Any other non-200
 * reply shows a confirm dialog.
 */
package com.evritro.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.jallano.sidepurchase.R;

import com.alibaba.fastjson.JSON;
import com.evritro.application.SysApplication;
import com.evritro.utils.PreferenceUtils;

import common.http.NetworkTaskStarter;
import common.http.RequestParams;
import common.http.ResultCallback;
import common.util.CommonUtils;
import common.util.LoginDialog;
import common.util.LoginHelper;
import common.util.OnAction;
import common.util.SessionUtil;
import common.util.ToastHelper;

import info.response.ResponseValidate_wrz;

import java.util.HashMap;
import java.util.Map;

/**
 *修改手机号
 */
public class PC_ResetPhoneNumActivity extends Activity {
	
	private EditText 							phoneInput;				  //手机号输入框
	private EditText 							smsCodeInput;			 //短信验证码输入框
	private TextView 							resendButton;			 //重发验证按钮

	/**
	 * Built in onCreate and started only by the resend branch of clickButton; onTick and onFinish
	 * drive the resend button's text and clickability.
	 */
	private CountdownTimer 						countDownTimer;			//倒数计时器
	
	/**
	 * Filled by the commit branch of clickButton and read again by ReloadAction, so a resubmission
	 * after auto login reuses the values typed at the time of the commit.
	 */
	private String 								phoneNumber;			//手机号
	private String 								smsCode;			    //短信验证码
	
	/**
	 * Shared intent that openSuccessActivity retargets on each call.
	 */
	Intent jumpIntent = new Intent();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SysApplication.getInstance().addActivity(PC_ResetPhoneNumActivity.this);
		setContentView(R.layout.activity_pc__reset_phone_num);
		initViews();
		// 60000 ms in total with a tick every 1000 ms, so the resend button stays disabled for
		// about a minute after each start.
		countDownTimer = new CountdownTimer(60000,1000) ;
	}

	@Override
	protected void onDestroy() {
		// Cancelling stops onTick and onFinish from touching the resend button after the activity
		// is gone.
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
		super.onDestroy();
	}

	protected void initViews() {
		phoneInput = (EditText) this.findViewById(R.id.resetpwd_input_phoneNum);
		smsCodeInput = (EditText) this.findViewById(R.id.resetPwd_input_smsVerify);
		resendButton = (TextView) this.findViewById(R.id.register_verify_ReSendVerification);
	
	}

	public void clickButton(View v) {
		switch (v.getId()) {
		case R.id.resetPwd_back:
			onBackPressed();
			break;
		case R.id.register_verify_ReSendVerification:
			// A blank number only shows a hint; the timer is not started and no request is sent.
			if(phoneInput.getText().toString().trim().equals("") || phoneInput.getText().toString().trim() == null) {			
				ToastHelper.showToast(getApplicationContext(), "您还未输入新的手机号");
			} else {
				// resendVerifyCode reads the number from this static field rather than from the
				// input, so it must be set before the call.
				M_LoginActivity.mobile = phoneInput.getText().toString().trim();
			
				// The countdown starts before the request goes out, so the button is disabled
				// whether or not the send succeeds.
				countDownTimer.start();
				resendVerifyCode();
			}
			break;
		case R.id.pc_reset_commit:
			// Kept in fields, not only passed along, because ReloadAction later calls
			// checkAndSubmit with these same values.
			phoneNumber = phoneInput.getText().toString().trim();
			smsCode = smsCodeInput.getText().toString().trim();
			checkAndSubmit(phoneNumber,smsCode);
			break;

		default:
			break;
		}
	}
	
	private void checkAndSubmit(String phoneNumber2, String smsCode2) {
		// Both values are already trimmed by the caller, so whitespace-only input counts as empty
		// here.
		if (phoneNumber2 == null || "".equals(phoneNumber2) || smsCode2 == null || "".equals(smsCode2)) {
			Toast.makeText(PC_ResetPhoneNumActivity.this, "请输入手机号|验证码",  Toast.LENGTH_SHORT).show();
		} else {
			// The loading indicator shown here is dismissed in every branch of the changeMobile
			// callback.
			CommonUtils.showLoading(PC_ResetPhoneNumActivity.this,true);
			changeMobile(phoneNumber2,smsCode2);       //提交修改手机号服务器请求
		}
	
	}
		
	//重发验证码
	public void resendVerifyCode() {
		RequestParams params = new RequestParams();
		params.url = "https://www.shop.example/webapi/user/resend";
		params.useEncryption = false;
		final Map<String, Object> paraMap = new HashMap<String, Object>();
	 	// Sends the number saved by clickButton together with the current login token.
	 	paraMap.put("mobile", M_LoginActivity.mobile);
	 	paraMap.put("token", M_LoginActivity.token);
	 	
		params.params = paraMap;
		
		NetworkTaskStarter.execute(PC_ResetPhoneNumActivity.this, params, new ResultCallback(){
			@Override
			public void onResult(String response) {
				// An empty response produces a generic alert; otherwise any code other than 200
				// shows the server's msg in an alert.
				if (!CommonUtils.isEmptyValue(response)) {
					CommonUtils.logDebug("重发验证码的的response = " + response);
					ResponseValidate_wrz reValidate = JSON.parseObject(response, ResponseValidate_wrz.class);
					
					if(reValidate.code != 200) {
						CommonUtils.showAlertDialog(PC_ResetPhoneNumActivity.this, reValidate.msg);
					} else {
						CommonUtils.logDebug("重发的code = " + reValidate.code);
						ToastHelper.showToast(getApplicationContext(), "验证码已发送");
					}
				} else {
					CommonUtils.showAlertDialog(PC_ResetPhoneNumActivity.this, "返回数据为空");
				}
			}
			
		}, 1);
	}
	
	//修改手机号传验证码
	public void changeMobile(final String mobile, final String validate) {
		RequestParams params = new RequestParams();
		params.url = "http://www.shop.example/webapi/userCenter/changeMobile";
		params.useEncryption = true;
		final Map<String, Object> paraMap = new HashMap<String, Object>();
		// Unlike the resend request, this one carries no token and is sent with useEncryption set
		// to true.
		paraMap.put("mobile", mobile);
		paraMap.put("validate", validate);
		
		params.params = paraMap;
		
		NetworkTaskStarter.execute(PC_ResetPhoneNumActivity.this, params, new ResultCallback(){

			@Override
			public void onResult(String response) {
				if (!CommonUtils.isEmptyValue(response)) {
					CommonUtils.logDebug("验证的response = " + response);
					ResponseValidate_wrz resValidate = JSON.parseObject(response, ResponseValidate_wrz.class);
					
					// On success the new number updates both the static login field and the saved
					// "MOBILE" preference before the success screen opens.
					if(resValidate.code == 200) {
						CommonUtils.dismissLoading();
						CommonUtils.logDebug("验证后code = " + resValidate.code);
						CommonUtils.logDebug("验证后msg = " + resValidate.msg);
						M_LoginActivity.mobile = mobile;
						PreferenceUtils.saveConfig(getApplicationContext(), "MOBILE", mobile);
						ToastHelper.showToast(getApplicationContext(), "修改手机号码成功");
						openSuccessActivity();
					} else if (resValidate.code != 401) {
						CommonUtils.dismissLoading();
						CommonUtils.showConfirmDialog(PC_ResetPhoneNumActivity.this, resValidate.msg,new ErrorRetryAction(resValidate.code, 1));
					} else {
						CommonUtils.dismissLoading();
						LoginHelper.autoLogin(PC_ResetPhoneNumActivity.this, new ReloadAction(1));
					}
				} else {
					CommonUtils.dismissLoading();
					CommonUtils.showAlertDialog(PC_ResetPhoneNumActivity.this, "加载数据失败，请重新再试");
				}
				
			}	
		}, 1);
	}
	
	private void openSuccessActivity() {
		jumpIntent.setClass(getApplicationContext(), PC_AS_AlterMobile_SuccessActivity.class);
		startActivity(jumpIntent);
		// Finishing means the back button on the success screen does not return to this form.
		finish();
	}
	
	//倒数计时器
	class CountdownTimer extends CountDownTimer {

		public CountdownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}
		
		@Override
		public void onFinish() {
			resendButton.setText("重新发送");
			resendButton.setClickable(true);
		}
	
		@Override
		public void onTick(long millisUntilFinished) {
			resendButton.setClickable(false);
			// Integer division drops the remainder, e.g. 45300 ms left shows "等待45秒".
			resendButton.setText("等待" + millisUntilFinished / 1000 + "秒");
		
		}
	}
	
	/**
	 * Confirm-dialog action: for code 401 it clears the session and shows the login dialog, which
	 * reloads through ReloadAction; any other code does nothing.
	 */
	class ErrorRetryAction implements OnAction {
		private int errorCode;
		private int actionType;	
		
		public ErrorRetryAction(int errorCode, int actionType) {
			this.errorCode = errorCode;
			this.actionType = actionType;
		}
		
		@Override
		public void onSuccess() {
			int loginType = 0;
			switch (errorCode) {
			case 401:
				SessionUtil.clearSession(getApplicationContext());
				switch (actionType) {
				case 1:
					// actionType 1 maps to login type 31; every other action type keeps 0.
					loginType = 31;
					break;
				default:
					break;
				}
				LoginDialog.show(PC_ResetPhoneNumActivity.this, loginType, new ReloadAction(actionType));
				break;
			default:
				break;
			}
		}
	}
	
	class ReloadAction implements OnAction {
		private int actionType;

		public ReloadAction(int actionType) {
			this.actionType = actionType;
		}

		@Override
		public void onSuccess() {
			switch (actionType) {
			case 1:
				// Repeats validation and submission with the stored fields, and checkAndSubmit
				// shows the loading indicator again.
				checkAndSubmit(phoneNumber,smsCode);
				break;

			default:

				break;
			}
		}
	}
}
