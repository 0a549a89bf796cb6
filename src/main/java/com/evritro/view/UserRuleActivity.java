/*
 * Shows the user agreement text. A background thread reads "UserRule.txt" from assets through
 * AssetTextReader and then posts an empty message; the main-thread handler copies
 * AssetTextReader.lastReadText into the text view.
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
 * 用户协议页面
 */
public class UserRuleActivity extends Activity{
	
	private TextView agreementText,titleText;
	
	/**
	 * Created during field initialization on the main thread, so handleMessage runs there, where
	 * setText is allowed; it ignores the message and reads the static text.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			agreementText.setText(AssetTextReader.lastReadText);
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_m__user_agreement);
		
		new Thread(new Runnable() {
			@Override
			public void run() {
				AssetTextReader.readAssetFile(UserRuleActivity.this, "UserRule.txt");
				Message message = new Message();
				handler.sendMessage(message);
			}
		}).start();
		
		
		titleText = (TextView)findViewById(R.id.title_text);
		titleText.setText(R.string.user_rule);
		
		agreementText = (TextView)findViewById(R.id.user_agreement);
		
	}
	
	/**
	 * 页面上的所有点击事件都由此接口处理
	 * @param v
	 */
	public void clickButton(View v) {
		// Any view wired to this method simply goes back.
		onBackPressed();
	}

}
