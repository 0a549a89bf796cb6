/*
 * Success screen after a phone-number change. It registers itself with SysApplication, and both
 * the back button and system back open PC_AccountSecurity_Activity and then finish this screen.
 */
package com.evritro.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.jallano.sidepurchase.R;

import com.evritro.application.SysApplication;

/**
 * 修改手机号成功界面
 */
public class PC_AS_AlterMobile_SuccessActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		SysApplication.getInstance().addActivity(this);

		setContentView(R.layout.pc_as_altermobile_success);
	}

	public void clickButton(View v) {
		switch (v.getId()) {

		case R.id.personalcenter_as_am_sps_back:
			onBackPressed();
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// super is not called, so finish() is what removes this screen after the security page
		// starts.
		Intent intent = new Intent();
		intent.setClass(getApplicationContext(),
				PC_AccountSecurity_Activity.class);
		startActivity(intent);
		finish();
	}

}
