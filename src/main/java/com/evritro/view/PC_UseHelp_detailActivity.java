/*
 * Shows one help article. It reads TITLE and FLAG from the launching intent and shows the title at
 * once. A background thread then reads an asset text file chosen by FLAG and passes the text to a
 * Handler, which puts it into the content view. bindViews and setupHandler must run before
 * loadContent, because the worker thread posts to handler and handleMessage writes to contentText.
 */
package com.evritro.view;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import cn.jallano.sidepurchase.R;

import common.util.AssetTextReader;

public class PC_UseHelp_detailActivity extends Activity {
	
	private Bundle extras;
	private String title;
	private TextView titleText;
	private int flag;
	private String content;
	private TextView contentText;
	/**
	 * It is created in setupHandler on the main thread, so the no-argument Handler binds to that
	 * thread's Looper and handleMessage can safely update views.
	 */
	private Handler handler;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pc__use_help_detail);
		bindViews();
		setupHandler();
		extras = getIntent().getExtras();
		// Without extras, the title stays unset and no loading thread is started.
		if (extras != null) {
			title = extras.getString("TITLE");
			// getInt returns 0 when FLAG is absent, so a bundle carrying only TITLE shows the
			// first file, sideInfo.txt.
			flag = extras.getInt("FLAG");
			titleText.setText(title);
			loadContent(this, flag);
		}
	}
	private void bindViews() {
		titleText = (TextView) findViewById(R.id.pc_helpDetail_title);
		contentText = (TextView) findViewById(R.id.help_detail_content);
	}
	
	private void setupHandler() {
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				String content;
				// Only what == 0 carries article text; the worker thread always sends that value,
				// and any other message is ignored.
				switch (msg.what) {
				case 0:
					content = (String) msg.obj;
					contentText.setText(content);
					break;

				default:
					break;
				}
			}
		};
	
	}
	private void loadContent(final Context context, final int flag) {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// A flag outside 0–5 falls to default and leaves content unchanged, yet the
				// message below is still sent with whatever content holds.
				switch (flag) {
				case 0:
					content = AssetTextReader.readAssetText(context,
							"sideInfo.txt");
					break;
				case 1:
					content = AssetTextReader.readAssetText(context,
							"side_derectsend.txt");
					break;
				case 2:
					content = AssetTextReader
							.readAssetText(context, "ziti.txt");
					break;
				case 3:
					content = AssetTextReader.readAssetText(context,
							"gotoshop.txt");
					break;
				case 4:
					content = AssetTextReader.readAssetText(context,
							"express.txt");
					break;
				case 5:
					content = AssetTextReader.readAssetText(context,
							"invoice_sys.txt");
					break;
				default:
					break;
				}

				// The message is taken from the handler's pool and tagged with what = 0, so it
				// matches the text case in handleMessage.
				Message message = handler.obtainMessage();
				message.obj = content;
				message.what = 0;
				handler.sendMessage(message);
			}
		}).start();

	}
	public void clickButton(View v){
		switch (v.getId()) {
		
		case R.id.personalcenter_helpdetail_back:
			onBackPressed();
			break;
			
			
		}
		
	}
}
