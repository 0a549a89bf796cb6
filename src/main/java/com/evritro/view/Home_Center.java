/*
 * Drives the personal-center screen: it reflects the login state read from AppState.isLoggedIn,
 * fills name, points and avatar from stored preferences and a static avatar URL, and routes each
 * entry tap to its screen. Most entries go through AppState.setLoginCallback, so their navigation
 * runs in the onSuccess callback; only the settings entry opens directly. Static counters in
 * ShopActionHelper feed the coupon and saving labels on each resume, and the logout dialog clears
 * the session and zeroes those counters. onCreate must call initExitButton before
 * refreshLoginState, because the latter sets the exit button's visibility.
 */
package com.evritro.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jallano.sidepurchase.R;

import com.evritro.application.SysApplication;
import com.evritro.utils.PreferenceUtils;
import com.evritro.utils.FloatWindowUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import common.util.ToastHelper;
import common.util.ShopActionHelper;
import common.util.CommonUtils;
import common.util.DialogSizer;
import common.util.SessionUtil;
import common.util.LoginCallback;
import common.util.AppState;

public class Home_Center extends Activity implements View.OnClickListener{
	private RelativeLayout loginRegisterLayout;
	private ImageView avatarImage;
	private TextView userNameText;
	private TextView pointsText;
	private TextView couponCountText;
	private TextView savingCountText;
	private TextView exitButton;
	private DisplayImageOptions imageOptions;
	private ImageLoader imageLoader;
	/**
	 * One Intent is reused for every navigation; each branch replaces its target class with
	 * setClass before starting it.
	 */
	private Intent jumpIntent = new Intent();
	/**
	 * Holds the login flag only as read once in initExitButton; later checks read
	 * AppState.isLoggedIn directly.
	 */
	private Boolean isLoggedIn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SysApplication.getInstance().addActivity(Home_Center.this);
		setContentView(R.layout.activity_my_home);
		imageOptions = ShopActionHelper.getGoodsImageOptions();
		imageLoader = ImageLoader.getInstance();
		initViews();
		initExitButton();
		refreshLoginState();
	}
	
	/**
	 * Re-reads the login state each time the activity comes back from being stopped, so the header
	 * follows any change made while it was hidden.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		refreshLoginState();
	}
	
	private void initViews(){
		loginRegisterLayout = (RelativeLayout) findViewById(R.id.myhome_login_register);
		userNameText = (TextView) findViewById(R.id.myhome_userName);
		pointsText = (TextView) findViewById(R.id.myhome_jifen);
		avatarImage = (ImageView) findViewById(R.id.user_image);
		couponCountText = (TextView) findViewById(R.id.myhome_quan_number);
		savingCountText = (TextView) findViewById(R.id.myhome_savemonery_number);
		findViewById(R.id.myhome_personal_quan).setOnClickListener(this);
		findViewById(R.id.myhome_savemonery).setOnClickListener(this);
		findViewById(R.id.myhome_personal_collectgoods).setOnClickListener(this);
		//账户安全
		findViewById(R.id.iv_pc_account).setOnClickListener(this);
		//系统通知
		findViewById(R.id.iv_pc_systemNews).setOnClickListener(this);
		//设置
		findViewById(R.id.iv_pc_set).setOnClickListener(this);
		//意见反馈
		findViewById(R.id.iv_advise_rv).setOnClickListener(this);
		//浏览记录
		findViewById(R.id.iv_pc_browse_history).setOnClickListener(this);
		loginRegisterLayout.setOnClickListener(this);
	}
	
	/**
	 * Switches the header between the two states; the logged-in branch also disables the login
	 * area's click so that it no longer starts the login flow. The logged-out branch relies on
	 * HomesActivity's static personMessageView already being set.
	 */
	private void refreshLoginState(){
		if (AppState.isLoggedIn) {
			loginRegisterLayout.setClickable(false);
			fillUserInfo();
			exitButton.setVisibility(View.VISIBLE);
			HomesActivity.refreshMessageBadge();
		} else {
			loginRegisterLayout.setClickable(true);
			userNameText.setText("Hi , 你好！");
			exitButton.setVisibility(View.GONE);
			HomesActivity.personMessageView.setVisibility(View.INVISIBLE);
			pointsText.setText("点击登录");
		}
	}
	
	/**
	 * A blank stored username falls back to the mobile value, and points are appended after a
	 * label, e.g. a POINTS value of 120 shows "积分 :120". The avatar is loaded only when
	 * CommonUtils.nullIfBlank returns a non-null URL.
	 */
	private void fillUserInfo(){
		String userName = PreferenceUtils.getConfig(getApplicationContext(), "USERNAME", "").toString().trim();
		String mobile = PreferenceUtils.getConfig(getApplicationContext(), "MOBILE", "").toString().trim();
		String points = PreferenceUtils.getConfig(getApplicationContext(), "POINTS", "").toString().trim();
		if(userName !=null && !userName.equals("")){
			userNameText.setText(userName);
		}else{
			userNameText.setText(mobile);
		}
		pointsText.setText("积分 :"+points);
		String avatarUrl = M_LoginActivity.avatarUrl;
		if(CommonUtils.nullIfBlank(avatarUrl) !=null){
			imageLoader.displayImage(avatarUrl, avatarImage , imageOptions);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.myhome_login_register:
			// After a successful login, the header is filled and the exit button shown as in the
			// logged-in branch of refreshLoginState.
			AppState.setLoginCallback(Home_Center.this, 4, new LoginCallback() {
				@Override
				public void onSuccess() {
					fillUserInfo();
					exitButton.setVisibility(View.VISIBLE);
					HomesActivity.refreshMessageBadge();
				}
			});
			break;
		case R.id.myhome_personal_quan:// 个人现金券
			AppState.setLoginCallback(Home_Center.this, 4, new LoginCallback() {
				@Override
				public void onSuccess() {
					jumpIntent.setClass(getApplicationContext(),E_MyTicket.class);
					startActivity(jumpIntent);
				}
			});
			break;
		case R.id.myhome_savemonery:// 存钱猪
			AppState.setLoginCallback(Home_Center.this, 4, new LoginCallback() {
				@Override
				public void onSuccess() {
					jumpIntent.setClass(getApplicationContext(),SaveMonery_Activity.class);
					startActivity(jumpIntent);
				}
			});
			break;
		case R.id.myhome_personal_collectgoods:// 收藏商品
			AppState.setLoginCallback(Home_Center.this, 4, new LoginCallback() {
				@Override
				public void onSuccess() {
					jumpIntent.setClass(getApplicationContext(), My_Collect.class);
					startActivity(jumpIntent);
				}
			});
			break;
		case R.id.iv_pc_browse_history:// 浏览记录
			AppState.setLoginCallback(Home_Center.this, 4, new LoginCallback() {
				@Override
				public void onSuccess() {
					jumpIntent.setClass(getApplicationContext(),PC_BHistory_Activity.class);
					startActivity(jumpIntent);
				}
			});
			break;
		case R.id.iv_pc_account:
			AppState.setLoginCallback(Home_Center.this, 4, new LoginCallback() {
				@Override
				public void onSuccess() {
					jumpIntent.setClass(getApplicationContext(),PC_AccountSecurity_Activity.class);
					startActivity(jumpIntent);
				}
			});
			break;
		case R.id.iv_pc_systemNews:
			AppState.setLoginCallback(Home_Center.this, 4, new LoginCallback() {
				@Override
				public void onSuccess() {
					jumpIntent.setClass(getApplicationContext(),PC_SystemNews_Activity.class);
					startActivity(jumpIntent);
				}
			});
			break;
		// Settings is the one entry opened without the login callback.
		case R.id.iv_pc_set:
			jumpIntent.setClass(getApplicationContext(),PC_Set_Activity.class);
			startActivity(jumpIntent);
			break;
		case R.id.iv_advise_rv:
			AppState.setLoginCallback(Home_Center.this, 4, new LoginCallback() {
				@Override
				public void onSuccess() {
					jumpIntent.setClass(getApplicationContext(),E_Advise.class);
					startActivity(jumpIntent);
				}
			});
			break;
		// The exit button was registered with this listener in initExitButton, which is why its id
		// is handled here.
		case R.id.bt_pc_set_exit:
			showExitDialog();
			break;
		}
	}
	
	private void showExitDialog() {
		// The dialog uses the my_dialog style and a custom layout whose two texts act as the
		// confirm and cancel buttons.
		final Dialog dialog = new Dialog(Home_Center.this,R.style.my_dialog);
		LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
		View view = inflater.inflate(R.layout.alertdialog_pc_set_isexit, null);
		TextView cancelDelete = (TextView) view.findViewById(R.id.pc_login_exit_cancelDelete);
		TextView confirmDelete = (TextView) view.findViewById(R.id.pc_login_exit_confirmDelete);
		dialog.setContentView(view);
		// 确认退出登录
		confirmDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The session is cleared before refreshLoginState runs, so that call reads the
				// login flag after the clearing.
				SessionUtil.clearSession(getApplicationContext());
				dialog.dismiss();
				exitButton.setVisibility(View.GONE);
				refreshLoginState();
				ToastHelper.showToast(getApplicationContext(),"已退出登录");
				//滞空界面显示数据
				savingCountText.setText("我的省钱宝 \n" + 0);
				couponCountText.setText("我的现金券 \n" + 0);
				//清空所有在内存中的数据
				M_LoginActivity.avatarUrl = null;
				avatarImage.setImageResource(R.drawable.touxiang);
				ShopActionHelper.pigCount = 0;
				ShopActionHelper.voucherCount = 0;
				M_LoginActivity.avatarUrl = null;
			}
		});
		// 取消退出登录
		cancelDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		DialogSizer.setDialogWidthSixSevenths(this, dialog);
		dialog.show();
	}
	
	private void initExitButton() {
		exitButton = (TextView) findViewById(R.id.bt_pc_set_exit);
		exitButton.setOnClickListener(this);
		// 判断用户是否登录
		isLoggedIn = AppState.isLoggedIn;
		// Only the logged-out case is handled here; the visible case is left to refreshLoginState.
		if (!isLoggedIn) {
			exitButton.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The floating view is hidden and its reference dropped, so it is hidden at most once per
		// creation of that view.
		if(ShopActionHelper.pigView != null){
			FloatWindowUtils.hideView(ShopActionHelper.pigView);
			ShopActionHelper.pigView = null;
		}
		// The coupon count comes from ShopActionHelper.voucherCount and the saving count from
		// pigCount, read on every resume.
		couponCountText.setText("我的现金券 \n" + ShopActionHelper.voucherCount);
		savingCountText.setText("我的省钱宝 \n" + ShopActionHelper.pigCount);
	}
	
	@Override
	public void onBackPressed() {
		// Back does not call super, so the activity is not finished here; instead switchTab(0) is
		// called on a newly constructed HomesActivity instance.
		HomesActivity homesActivity = new HomesActivity();
		homesActivity.switchTab(0);
	}
}
