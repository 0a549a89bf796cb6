/*
 * Changes the signed-in user's password with an SMS verification code. onCreate resolves the
 * account phone, requests a code at once and starts a 60-second SendCodeTimer that keeps the
 * resend button disabled, while clickButton handles back, resend and submit by view id. Submitting
 * trims both inputs, checks that a code is present and that the password fits the length rule;
 * changePassword then sends the MD5 of the new password. On code 200 it stores that hash, marks
 * the app logged in and opens the success screen. A 401 reply leads to auto-login and ResetAction,
 * which submits again from the current fields.
 */
package com.evritro.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import cn.jallano.sidepurchase.R;

import com.alibaba.fastjson.JSON;
import com.evritro.application.SysApplication;
import com.evritro.utils.PreferenceUtils;

import common.http.NetworkTaskStarter;
import common.http.RequestParams;
import common.http.ResultCallback;
import common.util.AppState;
import common.util.CommonUtils;
import common.util.DialogSizer;
import common.util.LoginDialog;
import common.util.LoginHelper;
import common.util.OnAction;
import common.util.PasswordToggle;
import common.util.ResendCodeHelper;
import common.util.SessionUtil;
import common.util.ToastHelper;

import info.response.ResponseValidate_wrz;

import java.util.HashMap;

public class PC_ChangePwdActivity extends Activity {

	private EditText codeInput;
	private EditText newPwdInput;

	private CheckBox showPwdCheck;

	/**
	 * Account name sent as userName in the change request; filled by loadAccount.
	 */
	private String phone;
	/**
	 * Reused by goToSuccess as the intent that opens the success screen.
	 */
	private Intent intent = new Intent();
	private SendCodeTimer countDownTimer;
	private TextView sendAgainButton;
	private TextView phoneText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SysApplication.getInstance().addActivity(this);
		// loadAccount reads only statics and preferences, so it can run before the layout is set.
		this.loadAccount();
		setContentView(R.layout.pc_m_reset_pwd);

		initViews();

		// The first code goes to M_LoginActivity.mobile, not to the resolved phone field.
		sendCode();

		// Counts 60000 ms in 1000 ms ticks, matching the resend wait shown on the button.
		countDownTimer = new SendCodeTimer(60000, 1000);
		countDownTimer.start();

		PasswordToggle.bind(showPwdCheck, newPwdInput);
	}

	@Override
	protected void onDestroy() {
		// Cancelling stops later ticks from writing to the resend button after the activity is
		// gone.
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
		super.onDestroy();
	}

	protected void initViews() {

		codeInput = (EditText) findViewById(R.id.edit_phone_code);
		newPwdInput = (EditText) findViewById(R.id.pc_iv_reset_newPwd);

		showPwdCheck = (CheckBox) findViewById(R.id.pc_iv_reset_new_showPwd);

		sendAgainButton = (TextView) findViewById(R.id.send_again);
		phoneText = (TextView) findViewById(R.id.resrt_pwd_phone);

		phoneText.setText(M_LoginActivity.mobile);
	}

	/**
	 * An empty static mobile falls back to the stored "USERNAME" preference; a null mobile is not
	 * equal to "" and is used as it is.
	 */
	private void loadAccount()

	{
		if ("".equals(M_LoginActivity.mobile)) {
			phone = PreferenceUtils.getConfig(getApplicationContext(), "USERNAME", "");
		} else {
			phone = M_LoginActivity.mobile;
		}

		CommonUtils.logDebug("登录后修改密码：用户账号：" + phone);
	}

	public void sendCode() {

		RequestParams requestParams = new RequestParams();

		requestParams.url = "https://api.shop.example/webapi/user/resend";
		requestParams.useEncryption = false;

		requestParams.params = new HashMap<String, Object>();
		requestParams.params.put("mobile", M_LoginActivity.mobile);
		requestParams.params.put("token", M_LoginActivity.token);

		ResultCallback resultCallback = new ResultCallback() {
			@Override
			public void onResult(String result) {
				if (!CommonUtils.isEmptyValue(result)) {
					CommonUtils.logDebug("重发验证码的的response = " + result);
					ResponseValidate_wrz response = JSON.parseObject(result,
							ResponseValidate_wrz.class);
					if (response.code == 200) {
						CommonUtils.logDebug("重发的code = " + response.code);
					} else {
						CommonUtils.showAlertDialog(
								PC_ChangePwdActivity.this, response.msg);
					}
				} else {
					CommonUtils.showAlertDialog(PC_ChangePwdActivity.this,
							"返回数据为空");
				}
			}
		};
		NetworkTaskStarter.execute(this, requestParams, resultCallback, 1);
	}

	class SendCodeTimer extends CountDownTimer {

		public SendCodeTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		/**
		 * The label shows whole seconds left; integer division truncates, so 59999 ms shows 59.
		 */
		@Override
		public void onTick(long millisUntilFinished) {
			sendAgainButton.setClickable(false);
			sendAgainButton.setText("等待" + millisUntilFinished / 1000 + "秒");
		}

		@Override
		public void onFinish() {
			// When the countdown ends, the button is enabled again and reads as a resend prompt.
			sendAgainButton.setText("重新发送");
			sendAgainButton.setClickable(true);
		}

	}

	public void clickButton(View view) {

		switch (view.getId()) {
		case R.id.resetPwd_back: {
			codeInput.setSelection(codeInput.getText().toString().trim()
					.length());
			newPwdInput.setSelection(newPwdInput.getText().toString().trim()
					.length());
			// Both keyboards are hidden before leaving, so none stays open over the previous
			// screen.
			CommonUtils.hideKeyboard(this, codeInput);
			CommonUtils.hideKeyboard(this, newPwdInput);

			onBackPressed();
			break;
		}

		case R.id.send_again: {
			// The countdown restarts even when mobile is null and no resend request is sent.
			countDownTimer.start();
			if (M_LoginActivity.mobile != null) {
				ResendCodeHelper.resendSmsCode(this, M_LoginActivity.mobile,
						M_LoginActivity.token);
			}
			break;
		}

		case R.id.pc_resetPwd_confirmReset_commit: {
			submitReset();
		}
		}
	}

	private void submitReset() {
		// Inputs are trimmed, so spaces at either end do not count toward the password rule.
		String validCode = codeInput.getText().toString().trim();
		String newPwd = newPwdInput.getText().toString().trim();
		validateAndReset(phone, validCode, newPwd);
	}

	/**
	 * Checks run in order: an empty code shows only a toast, then a failed password rule opens an
	 * explanatory dialog, and only input that passes both starts the request.
	 */
	private void validateAndReset(String phone, String code, String pwd) {
		if (TextUtils.isEmpty(code)) {
			ToastHelper.showToast(this, "验证码不能为空");
		} else if (!isValidPassword(pwd)) {
			final Dialog dialog = new Dialog(this, R.style.my_dialog);
			LayoutInflater inflater = LayoutInflater
					.from(getApplicationContext());
			View v2 = inflater
					.inflate(R.layout.alertdialog_register_pwd, null);
			v2 = v2.findViewById(R.id.register_pwd);
			TextView currentTextView = (TextView) v2
					.findViewById(R.id.register_pwd_IKnow);
			dialog.setContentView(v2);
			currentTextView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			dialog.show();
			DialogSizer.setDialogWidthSixSevenths(this, dialog);
		} else {
			CommonUtils.showLoading(this, true);
			changePassword(phone, code, pwd);
		}
	}

	public boolean isValidPassword(String pwd) {
		// Accepts 6 to 16 non-whitespace characters: "abc12" (5) and "pass word" fail, "abc123"
		// passes.
		String PWD_CONSTRAINT = "^[^\\s]{6,16}$";
		boolean valid = (pwd.matches(PWD_CONSTRAINT));
		return valid;
	}

	public void changePassword(String phone, String code, String pwd) {

		RequestParams requestParams = new RequestParams();

		requestParams.url = "http://api.shop.example/webapi/user/changePwd";
		requestParams.useEncryption = true;

		requestParams.params = new HashMap<String, Object>();
		requestParams.params.put("validate", code);
		requestParams.params.put("userName", phone);
		// The hash saved to preferences on success matches the one sent as newPwd.
		final String finalMD5Pwd = CommonUtils.md5(pwd);
		requestParams.params.put("newPwd", CommonUtils.md5(pwd));

		ResultCallback resultCallback = new ResultCallback() {
			@Override
			public void onResult(String result) {
				if (!CommonUtils.isEmptyValue(result)) {
					CommonUtils.logDebug("验证的response = " + result);
					ResponseValidate_wrz response = JSON.parseObject(result,
							ResponseValidate_wrz.class);
					if (response.code == 200) {
						CommonUtils.dismissLoading();
						CommonUtils.logDebug("验证后code = " + response.code);
						CommonUtils.logDebug("验证后msg = " + response.msg);
						CommonUtils.logDebug("验证后randCode = "
								+ response.randCode);

						PreferenceUtils.saveConfig(getApplicationContext(),
								"PWD", finalMD5Pwd);
						// 更新登录状态
						AppState.isLoggedIn = true;

						goToSuccess();
					} else {
						CommonUtils.dismissLoading();
						// Codes other than 200 and 401 show the server message in a confirm dialog
						// backed by DelayedRetry; 401 goes straight to auto-login.
						if (response.code != 401) {
							CommonUtils.showConfirmDialog(
									PC_ChangePwdActivity.this, response.msg,
									new DelayedRetry(response.code, 1));
						} else {
							LoginHelper.autoLogin(PC_ChangePwdActivity.this,
									new ResetAction(1));
						}
					}
				} else {
					CommonUtils.dismissLoading();
					CommonUtils.showAlertDialog(PC_ChangePwdActivity.this,
							"加载数据失败，请重新再试");
				}
			}
		};

		NetworkTaskStarter.execute(this, requestParams, resultCallback, 1);
	}

	public void goToSuccess() {
		intent.setClass(getApplicationContext(),
				PC_AS_AlterPwd_SuccessActivity.class);
		this.startActivity(intent);
		// Finishing keeps this screen out of the back stack after the change succeeds.
		finish();
	}

	/**
	 * When confirmed, acts only for code 401: it clears the session and opens the login dialog,
	 * with interval 30 for retry type 1 and 0 otherwise. Other codes do nothing.
	 */
	class DelayedRetry implements OnAction {
		private int code;
		private int retryType;

		public DelayedRetry(int retCode, int actionType) {
			code = retCode;
			retryType = actionType;
		}

		@Override
		public void onSuccess() {
			int interval;
			switch (code) {
			case 401:
				SessionUtil.clearSession(getApplicationContext());
				switch (retryType) {
				case 1:
					interval = 30;
					break;
				default:
					interval = 0;
				}
				LoginDialog.show(PC_ChangePwdActivity.this, interval,
						new ResetAction(retryType));
				break;
			}
		}
	}

	/**
	 * Type 1 calls submitReset, which reads the fields again, so any edits made while logging in
	 * are the ones submitted.
	 */
	class ResetAction implements OnAction {
		private int actionType;

		public ResetAction(int actionType) {
			this.actionType = actionType;
		}

		@Override
		public void onSuccess() {
			switch (actionType) {
			case 1:
				submitReset();
				break;
			}
		}
	}

}
