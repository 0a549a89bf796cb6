/*
 * Help-center menu screen. Each tapped row opens PC_UseHelp_detailActivity with two extras: a
 * TITLE string taken from string resources, and a FLAG index from 0 to 5. The detail screen uses
 * that index to choose which asset text file to show. The back row simply calls onBackPressed, and
 * the screen registers itself with the SysApplication instance when it is created.
 */
package com.evritro.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.jallano.sidepurchase.R;

import com.evritro.application.SysApplication;

/**
 * 使用帮助
 *
 */
public class PC_UseHelp_Activity extends Activity {
	
	/**
	 * One Intent is reused for every row click. putExtras merges into its existing extras, but
	 * every branch writes the same TITLE and FLAG keys, so the previous click's values are
	 * replaced.
	 */
	private Intent intent = new Intent();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SysApplication.getInstance().addActivity(this);
		setContentView(R.layout.pc_helpcenter);
	}
	
	public void clickButton(View v){
		// A new Bundle is built on each click, so the extras carry only the values set in the
		// chosen branch.
		Bundle bundle = new Bundle();
		switch(v.getId()){
		
		case R.id.personalcenter_useHelp_back:
			onBackPressed();
			break;
			
		//边市介绍
		case R.id.layout_besideIntro:
			intent.setClass(getApplicationContext(), PC_UseHelp_detailActivity.class);
			// The title is resolved to a string here, so the detail screen only has to display it.
			bundle.putString("TITLE", getResources().getString(R.string.tv_hc_besideIntro));
			// FLAG must stay in step with the switch in PC_UseHelp_detailActivity.loadContent. For
			// example, 0 loads sideInfo.txt and 5 loads invoice_sys.txt; any other value matches
			// no file there.
			bundle.putInt("FLAG", 0);
			intent.putExtras(bundle);
			startActivity(intent);
			break;
			
		//直送指南
		case R.id.layout_direcSending:
			intent.setClass(getApplicationContext(), PC_UseHelp_detailActivity.class);
			bundle.putString("TITLE", getResources().getString(R.string.tv_hc_direcSending));
			bundle.putInt("FLAG", 1);
			intent.putExtras(bundle);
			startActivity(intent);
			break;
			
		//自提指南
		case R.id.layout_ziti:
			intent.setClass(getApplicationContext(), PC_UseHelp_detailActivity.class);
			bundle.putString("TITLE", getResources().getString(R.string.tv_hc_ziti));
			bundle.putInt("FLAG", 2);
			intent.putExtras(bundle);
			startActivity(intent);
			break;
			
		//到边下单指南
		case R.id.layout_gotoShop:
			intent.setClass(getApplicationContext(), PC_UseHelp_detailActivity.class);
			bundle.putString("TITLE", getResources().getString(R.string.tv_hc_gotoShop));
			bundle.putInt("FLAG", 3);
			intent.putExtras(bundle);
			startActivity(intent);
			break;
			
		//快递费指南
		case R.id.layout_express:
			intent.setClass(getApplicationContext(), PC_UseHelp_detailActivity.class);
			bundle.putString("TITLE", getResources().getString(R.string.tv_hc_express));
			bundle.putInt("FLAG", 4);
			intent.putExtras(bundle);
			startActivity(intent);
			break;
			
		//发票制度
		case R.id.layout_invoiice_system:
			intent.setClass(getApplicationContext(), PC_UseHelp_detailActivity.class);
			bundle.putString("TITLE", getResources().getString(R.string.tv_hc_invoiice_system));
			bundle.putInt("FLAG", 5);
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		}
	}
	
}
