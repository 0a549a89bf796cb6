/*
 * Shows the page named in the ACTIVITYURL extra in a WebView with JavaScript enabled, under a
 * fixed promotions title. Links inside the page load in the same WebView, and the back key walks
 * its history before leaving the screen.
 */
package com.evritro.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import cn.jallano.sidepurchase.R;

public class BrowserActivity extends Activity {
	private WebView webView;

	private String url;// 页面的链接地址

	private TextView titleText; // 页面标题

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.browser);

		titleText = (TextView) findViewById(R.id.title_text);
		titleText.setText("优惠活动");

		webView = (WebView) findViewById(R.id.webkit);
		// The launching intent must carry extras containing ACTIVITYURL, otherwise getExtras()
		// returns null here.
		url = (String) getIntent().getExtras().get("ACTIVITYURL");

		webView.getSettings().setJavaScriptEnabled(true);

		webView.loadUrl(url);

		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading the link here and returning true keeps navigation inside this WebView.
				webView.loadUrl(url);
				return true;
			}
		});
	}

	public void clickButton(View v) {
		onBackPressed();
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first steps through the page history; the activity closes only when there is no
		// history left.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
			webView.goBack(); 
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
