/*
 * Payment-success screen that registers itself with SysApplication. The back icon and the confirm
 * button both call onBackPressed, so either one returns to the screen beneath.
 */
package com.evritro.view;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import cn.jallano.sidepurchase.R;

import com.evritro.application.SysApplication;

public class Pay_SucceedActivity extends Activity implements View.OnClickListener {
	
	private ImageView backImage;
	private Button confirmButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SysApplication.getInstance().addActivity(this);
		setContentView(R.layout.pay_succeed);
		backImage = (ImageView) findViewById(R.id.paysucceed_back);
		confirmButton = (Button) findViewById(R.id.paysucceed_button1);
		backImage.setOnClickListener(this);
		confirmButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.paysucceed_back:
			onBackPressed();
			break;
		// The confirm button behaves exactly like the back icon.
		case R.id.paysucceed_button1:
			onBackPressed();
			break;
		}
	}
	
	
	

}
