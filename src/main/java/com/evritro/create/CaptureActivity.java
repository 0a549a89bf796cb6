package com.evritro.create;

import android.app.Activity;
import android.os.Bundle;

import cn.jallano.sidepurchase.R;

/**
 * 扫描店铺二维码
 */
public class CaptureActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qr_code_scan);
	}
}
