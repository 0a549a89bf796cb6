/*
 * Menu screen for the user's orders: four tiles each open PC_MIndent_ListActivity with a FLAG
 * extra from 0 to 3 (all, awaiting payment, awaiting receipt, awaiting appraisal), and back opens
 * the home screen.
 */
package com.evritro.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.jallano.sidepurchase.R;

import com.evritro.application.SysApplication;

import common.util.HomeNavigator;

/**
 * 我的订单
 */
public class PC_MIndent_Activity extends Activity {

	private Intent jumpIntent = new Intent();

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//添加Activity到SysApplication进行管理
		SysApplication.getInstance().addActivity(this);
		
		setContentView(R.layout.pc_myindent);
	}

	/**
	 * Shared across clicks; putInt overwrites the same FLAG key each time.
	 */
	private Bundle extras = new Bundle();

	/**
	 * Dispatches by view id; ids not listed do nothing.
	 */
	public void clickButton(View v) {
		switch (v.getId()) {
		case R.id.personalcenter_myindent_back:
			onBackPressed();
			break;

		case R.id.layout_alreadyBuy:
			openListWithFlag(0); // 所有
			break;

		case R.id.layout_waitPayForForm:
			openListWithFlag(1);// 待付款
			break;

		case R.id.layout_waitReceiveGoods:// 待收货
			openListWithFlag(2); // 待收货
			break;

		case R.id.layout_waitAppraise:// 待评价
			openListWithFlag(3); // 待评价
			break;

		}
	}

	/**
	 * 跳到列表
	 * 
	 * @param flag 订单列表的类型
	 */
	private void openListWithFlag(int flag) {
		jumpIntent.setClass(PC_MIndent_Activity.this,
				PC_MIndent_ListActivity.class);
		extras.putInt("FLAG", flag);
		jumpIntent.putExtras(extras);
		startActivity(jumpIntent);
	}

	@Override
	public void onBackPressed() {
		// After the default back handling, opens the home screen with 4 and finishes this
		// activity.
		super.onBackPressed();
		HomeNavigator.openHome(PC_MIndent_Activity.this, 4);
		finish();
	}
}
