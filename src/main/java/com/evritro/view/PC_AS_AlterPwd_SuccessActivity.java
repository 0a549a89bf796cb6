/*
 * Shows the password-change success layout after registering with SysApplication. Its back button
 * uses default back handling, which finishes this activity and returns to whatever screen lies
 * beneath it.
 */
package com.evritro.view;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import cn.jallano.sidepurchase.R;

import com.evritro.application.SysApplication;

public class PC_AS_AlterPwd_SuccessActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		SysApplication.getInstance().addActivity(this);

		setContentView(R.layout.pc_as_alterpwd_success);
	}

	public void clickButton(View v) {
		switch (v.getId()) {
		case R.id.personalcenter_as_ap_sps_back:
			onBackPressed();
			break;
		default:
			break;
		}
	}

}
