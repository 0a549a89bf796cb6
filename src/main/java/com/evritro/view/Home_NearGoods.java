package com.evritro.view;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import cn.jallano.sidepurchase.R;

import com.evritro.application.SysApplication;

/**
 * 首页第二个标签“附近商品”
 */
public class Home_NearGoods extends Activity {
	/** 当前位置，定位后由HomesActivity填写 */
	public static TextView addressText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.neargoods);
		SysApplication.getInstance().addActivity(this);
		addressText = (TextView) findViewById(R.id.neargoods_getaddress);
	}
}
