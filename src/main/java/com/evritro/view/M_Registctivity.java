/*
 * Runs the sign-up form, where every click from the layout goes to clickButton and is routed by
 * view id. On commit the trimmed input is checked in this order: agreement ticked, fields not
 * empty, phone pattern, password pattern. Only input that passes all four reaches register, which
 * posts the mobile and the hashed password. A 200 reply stores the mobile and token in
 * M_LoginActivity statics, saves a session and opens M_Verify_PhoneNumActivity with flag 0. The
 * statics registeredMobile and currentActivity are read later by the verification screen, which
 * uses currentActivity to close this form after a successful check.
 */
package com.evritro.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jallano.sidepurchase.R;

import com.alibaba.fastjson.JSON;
import com.evritro.application.SysApplication;
import com.evritro.bean.UmengEvent;
import com.umeng.analytics.MobclickAgent;

import common.http.NetworkTaskStarter;
import common.http.RequestParams;
import common.http.ResultCallback;
import common.util.AppState;
import common.util.CommonUtils;
import common.util.DialogSizer;
import common.util.InputClearBinder;
import common.util.PasswordToggle;
import common.util.SessionUtil;
import common.util.ToastHelper;

import info.response.ResponseRegister_wrz;

import java.util.HashMap;

/**
 * 注册界面
 */
public class M_Registctivity extends Activity {

	private EditText passwordEdit; //密码编辑框
	private EditText usernameEdit; //用户名编辑框
	private TextView agreementText;  //用户服务协议
	private CheckBox agreeCheckBox; //同意用户服务协议复选框
	private CheckBox showPwdCheckBox; //显示密码复选框
	private ImageView usernameDeleteButton; //用户名删除按钮
	private ImageView passwordDeleteButton; //密码删除按钮
	private TextView commitButton; //提交按钮
	
	// 注册界面的手机号
	public static String registeredMobile;
	/**
	 * Holds the live instance so M_Verify_PhoneNumActivity can finish this form once verification
	 * succeeds; onDestroy clears it.
	 */
	public static Activity currentActivity;
	public static boolean registerFlag = false;

	/**
	 * A single Intent is reused for the agreement screen and the verification screen, and each use
	 * sets its own target with setClass before starting.
	 */
	Intent intent = new Intent(); 
	
	private String password; //密码框中的密码

	/**
	 * 界面初始化
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registers this activity in the list kept by SysApplication.
		SysApplication.getInstance().addActivity(this);

		setContentView(R.layout.shoppingcart_register);
		initViews();
		// Set only after the layout and views exist, so a caller finishing it through this
		// reference gets a fully built activity.
		currentActivity = M_Registctivity.this;

        InputClearBinder.bind(usernameEdit, usernameDeleteButton);
        InputClearBinder.bind(passwordEdit, passwordDeleteButton);
        PasswordToggle.bind(showPwdCheckBox, passwordEdit);
        
        //初始化用户服务协议
        initAgreementText();

        //设置复选框监听
        setAgreeCheckListener();
        
        // 初始化，提交按钮
        updateCommitButton(true);
	}

	/**
	 * 视图初始化
	 */
	public void initViews(){
		// These lookups work only after setContentView has run in onCreate; called any earlier,
		// every field would be null.
		passwordEdit = (EditText) findViewById(R.id.register_edit_pwd);
		usernameEdit = (EditText) findViewById(R.id.register_edit_username);
		agreementText = (TextView) findViewById(R.id.tv_register_userAgreement);
		agreeCheckBox = (CheckBox) findViewById(R.id.checkBox_register_Isagree);
		commitButton = (TextView) findViewById(R.id.regiter_commit);
		showPwdCheckBox = (CheckBox)findViewById(R.id.cx_register_showPwd);
		usernameDeleteButton = (ImageView)findViewById(R.id.register_username_delete);
		passwordDeleteButton = (ImageView)findViewById(R.id.register_password_delete);
	}

	/**
	 * 按钮监听点击
	 * @param view
	 */
	public void clickButton(View view){
		// Receives the clicks wired up in the layout; unknown ids fall through and do nothing.
		switch (view.getId()) {

			case R.id.register_back:
				// Puts the cursor at the trimmed length. For example, with "abc  " (two trailing
				// spaces) the cursor lands at 3, before the spaces.
				usernameEdit.setSelection(usernameEdit.getText().toString().trim().length());
				passwordEdit.setSelection(passwordEdit.getText().toString().trim().length());
				hideKeyboard(); 
				onBackPressed();
				break;
			case R.id.tv_register_userAgreement:  //用户协议点击   跳转
				intent.setClass(this, M_UserAgreementActivity.class);
				startActivity(intent);
				break;
			case R.id.regiter_commit:  //注册按钮提交监听
				// updateCommitButton only changes the button's background, so this check is what
				// actually blocks sign-up without agreement.
				if (!agreeCheckBox.isChecked()) {
					ToastHelper.showToast(M_Registctivity.this,"  您还没同意用户服务协议  ");
					return;
				}
				usernameEdit.setSelection(usernameEdit.getText().toString().trim().length());
				passwordEdit.setSelection(passwordEdit.getText().toString().trim().length());
				hideKeyboard(); 
				// Kept in a static field because the verification screen copies it into
				// M_LoginActivity.mobile after a successful check.
				registeredMobile = usernameEdit.getText().toString().trim();
				password = passwordEdit.getText().toString().trim();
				//进行注册请求
				attemptRegister(registeredMobile, password);
				break;
			case R.id.register_username_delete:  //用户名删除按钮
				usernameEdit.getText().clear();
				break;

			case R.id.register_password_delete:  //密码删除按钮
				passwordEdit.getText().clear();
				break;
		}
	}
	
	public void initAgreementText(){
		// Underlines the agreement text and turns it blue so it reads as a tappable link; the tap
		// itself is handled in clickButton.
		agreementText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //添加下划线
		agreementText.setTextColor(Color.BLUE); //设置文字蓝色
	}
	
	/**
	 * 尝试注册 输入验证 
	 * @param mobile
	 * @param pwd
	 */
	private void attemptRegister(String mobile,String pwd) {
		// Empty input is rejected before the format checks, so it gets its own message rather than
		// the phone-format one.
		if ("".equals(mobile.trim())||mobile.trim() == null ||"".equals(pwd.trim())||pwd.trim() == null) {
			ToastHelper.showToast(M_Registctivity.this,"  请输入账号或密码  ");
			return ;
		}
		if (!isValidPhone(mobile))  {  //用户输入的手机号格式错误
			ToastHelper.showToast(M_Registctivity.this,"  请正确输入手机号格式  ");
			return ;
		}
		  //密码格式错误
		if (!isValidPassword(pwd)) {
			
			// On a bad password a dialog with the rule from its layout is shown instead of sending
			// a request; its button only closes the dialog.
			final Dialog dialog = new Dialog(M_Registctivity.this,R.style.my_dialog);
			View dialogLayout = LayoutInflater.from(this).inflate(R.layout.alertdialog_register_pwd,null);
			View dialogView = dialogLayout.findViewById(R.id.register_pwd);
			TextView iKnow = (TextView) dialogView.findViewById(R.id.register_pwd_IKnow);  
			dialog.setContentView(dialogView);
			iKnow.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			dialog.show();
			// 设置宽度
			DialogSizer.setDialogWidthSixSevenths(M_Registctivity.this, dialog);
			return ;
		}
		// The loading indicator started here is closed in every branch of register's callback.
		CommonUtils.showLoadingMessage(M_Registctivity.this, "努力加载中...", true); //显示加载内容
		register(mobile, pwd); //注册
	}

	/**
	 * 复选框监听
	 */
	private void setAgreeCheckListener() {
		agreeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Keeps the button background in step with the checkbox each time it is toggled.
				updateCommitButton(isChecked);
			}
		});
	}

	/**
	 * 根据复选框状态更新提交按钮
	 * @param isChecked
	 */
	private void updateCommitButton(boolean isChecked) {
		// Only the background drawable changes; the button stays clickable in both states.
		if (!isChecked) {  //复选框没被选中
			//把提交按钮置灰
			commitButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.m_register_uncommit_button_shape));
		} else {  //复选框被选中
			//切换成蓝色
			commitButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.tuijianstore_shape2));
		}
	}

	public boolean isValidPhone(String mobile){
		// Accepts exactly 11 digits: a leading 1, then 3, 4, 5 or 8, then 9 more digits.
		// "13812345678" passes; "12812345678" fails on the second digit.
		return mobile.matches("^[1][3458][0-9]{9}$");
	}
	
	public boolean isValidPassword(String pwd){
		// Accepts 6 to 16 characters with no whitespace. "abc123" passes, "abc12" fails on length
		// and "abc 123" fails on the space.
		return pwd.matches("^[^\\s]{6,16}$");
	}

	/**
	 * 请求注册 得到返回数值
	 * @param mobile
	 * @param pwd
	 */
	public void register(final String mobile,final String pwd){
		RequestParams params = new RequestParams();
		params.url = "https://www.shop.example/webapi/user/register";
		params.useEncryption = false;
		params.params = new HashMap<String, String>();
		params.params.put("mobile", mobile);
		// The value returned by CommonUtils.md5 is what is sent and later saved in the session;
		// the raw password goes no further.
		final String userPwd = CommonUtils.md5(pwd); //返回密码加密
		params.params.put("pwd", userPwd);
		NetworkTaskStarter.execute(this, params, new ResultCallback() {
			
			@Override
			public void onResult(String result) {
				// An empty result is treated as a failed request and handled in the final else
				// branch.
				if (!CommonUtils.isEmptyValue(result)) {
					CommonUtils.logDebug("response = " + result);
					// 取出token
					ResponseRegister_wrz res = JSON.parseObject(result, ResponseRegister_wrz.class);
					// Any code other than 200 shows the server's msg text and keeps the user on
					// this form.
					if (res.code == 200) {
						// The verification screen reads this value to show the number and to send
						// it with the validate and resend requests.
						M_LoginActivity.mobile = mobile;
						CommonUtils.logDebug("token = ***");
						
						reportRegisterUserName(mobile);
						
						CommonUtils.logDebug("注册界面 填写界面M_LoginActivity.TOKEN：***");
						// The token is sent with the later validate and resend requests and
						// combined with the server's randCode after validation.
						M_LoginActivity.token = res.token;
						String cookies = null;
						// Stores the returned userId, the mobile and the hashed password, with a
						// null cookie value.
						SessionUtil.saveSession(getApplicationContext(), res.userId, cookies, mobile, "0", userPwd);
						// Navigation starts before the loading indicator is closed, and both
						// happen only on the 200 path.
						gotoVerifyPhone();
						CommonUtils.dismissLoading();
					} else {
						CommonUtils.dismissLoading();
						CommonUtils.showAlertDialog(M_Registctivity.this, res.msg);
					}
				} else {
					CommonUtils.dismissLoading();
					// Avoids showing a dialog on an activity that is already finishing.
					if (M_Registctivity.this != null && !M_Registctivity.this.isFinishing()) {
						CommonUtils.showAlertDialog(M_Registctivity.this, "加载数据失败，请重新再试");
					}
				}

			}
		}, 1);
		
	}
	
	/**
	 * 跳转到验证手机
	 */
	protected void gotoVerifyPhone() {
		// Cleared here so the user counts as logged out until M_Verify_PhoneNumActivity sets it to
		// true after validation.
		AppState.isLoggedIn = false;
		CommonUtils.logDebug("mobile="+usernameEdit.getText().toString());
		intent.setClass(M_Registctivity.this, M_Verify_PhoneNumActivity.class);
		Bundle bundle = new Bundle();
		// flag 0 makes the verification screen show its phone tips and return to this form on
		// back.
		bundle.putInt("flag", 0);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	/**
	 * 隐藏键盘的方法
	 */
	private void hideKeyboard() {
		CommonUtils.hideKeyboard(this, usernameEdit);
		CommonUtils.hideKeyboard(this, passwordEdit);
	}
	
	/**
	 * 对触摸事件的监听
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touching the activity outside its input views hides the keyboard for both fields.
		hideKeyboard(); //隐藏键盘
		return super.onTouchEvent(event);
	}
	
	/**
	 * 上传注册的用户名到友盟
	 */
	private void reportRegisterUserName(String registerUserName){
		UmengEvent.getInstance().getRegisterUserName(M_Registctivity.this, registerUserName);
	}
	//监控
	@Override
	protected void onResume() {
		super.onResume();
		// Pairs with the onPause call below so the analytics agent tracks this screen's time in
		// the foreground.
		MobclickAgent.onResume(this);
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	@Override
	protected void onDestroy() {
		// Cleared only if it still points to this instance, so a newer registration screen's
		// reference is left in place.
		if (currentActivity == this) {
			currentActivity = null;
		}
		super.onDestroy();
	}
	
}
