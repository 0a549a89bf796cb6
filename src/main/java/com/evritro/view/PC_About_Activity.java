/*
 * Shows the about screen with the app version and, on back, returns to PC_Set_Activity.
 */
package com.evritro.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.jallano.sidepurchase.R;

import com.evritro.application.SysApplication;

import common.util.CommonUtils;

/**
 * 本类为产品"设置"模块关于界面事件实现类
 */
public class PC_About_Activity extends Activity {
	private Intent intent = new Intent();
	private TextView versionText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SysApplication.getInstance().addActivity(this);
		setContentView(R.layout.pc_about);
		versionText = (TextView) findViewById(R.id.pc_about_version);
		// The label is "V" followed directly by CommonUtils.versionName.
		versionText.setText("V" + CommonUtils.versionName);
	}

	public void clickButton(View view) {
		switch (view.getId()) {
		case R.id.personalcenter_about_back:
			onBackPressed();
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// super.onBackPressed already finishes this activity. PC_Set_Activity is then started with
		// the reused intent field, and finish() is called again.
		super.onBackPressed();
		intent.setClass(this, PC_Set_Activity.class);
		startActivity(intent);
		finish();
	}
}
