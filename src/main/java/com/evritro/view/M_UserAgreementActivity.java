/*
 * Shows the user agreement read from the asset userAggreement.txt. A background thread calls
 * AssetTextReader.readAssetFile and then posts an empty message. The handler copies
 * AssetTextReader.lastReadText into the TextView on the thread that created it.
 */
package com.evritro.view;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import cn.jallano.sidepurchase.R;

import common.util.AssetTextReader;

/**
 * 注册用户协议
 *
 */
public class M_UserAgreementActivity extends Activity {

	private TextView agreementContent; //用户协议内容
	private TextView titleText;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_m__user_agreement);
		titleText = (TextView) findViewById(R.id.title_text);
		titleText.setText(R.string.userAgreement);
		agreementContent = (TextView) findViewById(R.id.user_agreement);
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				AssetTextReader.readAssetFile(M_UserAgreementActivity.this, "userAggreement.txt");
				Message msg = new Message();
				agreementHandler.sendMessage(msg);
			}
		}).start();
		// Shows whatever lastReadText holds at this moment; the handler sets the text again once
		// the thread has finished reading.
		agreementContent.setText(AssetTextReader.lastReadText);
	}
	/**
	 * 用户服务协议
	 */
	Handler agreementHandler = new Handler(){
		
		@Override
		public void handleMessage(android.os.Message msg) {
			agreementContent.setText(AssetTextReader.lastReadText);
		}
	};
	
	/**
	 * 注册用户协议监听
	 * @param view
	 */
	public void clickButton(View view) {
		// The layout's only click target here is back navigation.
		onBackPressed();
	}
}
