/*
 * Shows one store article: onCreate reads the WENZHANG id from the launch extras, and loadArticle
 * fetches the article. showArticle then puts the title and date into text views and the HTML body
 * into a WebView. With an empty id nothing is requested, and only the back button works.
 */
package com.evritro.view;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jallano.sidepurchase.R;

import com.alibaba.fastjson.JSON;
import com.evritro.bean.WenZhangMassage;

import common.http.NetworkTaskStarter;
import common.http.RequestParams;
import common.http.ResultCallback;
import common.util.CommonUtils;

import java.util.HashMap;

/**
 * 附近店铺的公告、资讯列表的子项
 */
public class GongLvItem_Activity extends Activity{
	
	private TextView articleTitleView,dateView;//文章标题，时间
	private WebView contentWebView;//文章内容
	private String articleId;//文章id
	private TextView titleView;
	private ImageView backButton;
	private WenZhangMassage article;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.gonglvitemt_activity);
		titleView=(TextView) findViewById(R.id.gonglv_item_title_textView);
		articleTitleView = (TextView) findViewById(R.id.gonglv_item_text1);
		contentWebView = (WebView) findViewById(R.id.webview);
		dateView=(TextView)findViewById(R.id.gonglv_item_text3);
		backButton =(ImageView) findViewById(R.id.gonglv_item_imageview);
		
		Bundle envelope =getIntent().getExtras();
		articleId = envelope.getString("WENZHANG");
		
		// The header title is set only when an id is present, together with the request.
		if (CommonUtils.nullIfEmpty(articleId) != null) {
			titleView.setText("资讯详情");
			loadArticle();	
		}
		
		backButton.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				onBackPressed();
				
			}
			
		});
		
		
	}
	/*
	 * 获取文章内容
	 */
	public void loadArticle() {

		RequestParams params = new RequestParams();
		params.url = "http://api.nearby.example/webapi/store/getArticle";
		params.useEncryption = false;
		params.params = new HashMap<String, Object>();
		params.params.put("articleId", articleId);

		NetworkTaskStarter.execute(this, params, new ResultCallback() {

			@Override
			public void onResult(String response) {
				// Every branch dismisses the loading dialog, whatever the outcome.
				if (!CommonUtils.isEmptyValue(response)) {

					CommonUtils.logDebug("response = 文章详情"+ response);

					article = JSON.parseObject(response,
							WenZhangMassage.class);

					// On any other code, the server's msg is shown in a dialog.
					if (article.code == 200) {
						CommonUtils.dismissLoading();

						showArticle(article);

					} else {
						CommonUtils.dismissLoading();
						CommonUtils.showAlertDialog(GongLvItem_Activity.this,
								article.msg);
					}
				} else {
					CommonUtils.dismissLoading();
					/**
					 * 防止离开activity后，异步加载执行对话框的显示引发
					 * BadTokenException异常
					 */
					if (null != GongLvItem_Activity.this
							&& (!GongLvItem_Activity.this.isFinishing())) {
						// Guarded so no dialog is shown on a finished activity.
						CommonUtils.showAlertDialog(
								GongLvItem_Activity.this,
								"加载数据失败，请重新再试");
					}
				}
			}
		}, 1);

	}
	/*
	 * 将获取到的文章内容填入
	 */
	private void showArticle(WenZhangMassage article) {
		
		articleTitleView.setText(article.artTitle);
		dateView.setText(article.createTime);
		
		// Scripts in the article stay disabled; setting a plain WebViewClient keeps link taps
		// inside this WebView instead of handing them to another app.
		contentWebView.getSettings().setJavaScriptEnabled(false);
		contentWebView.setWebChromeClient(new WebChromeClient());
		contentWebView.setWebViewClient(new WebViewClient());

		// The body is wrapped in a page whose viewport matches the device width and whose CSS caps
		// images at 100% width and breaks long words, so articles fit the screen.
		String des ="<!DOCTYPE html><html lang=\"en\"><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width, initial-scale=1, user-scalable=no, minimal-ui\" /><meta name=\"apple-mobile-web-app-capable\" content=\"yes\" /><meta name=\"apple-mobile-web-app-status-bar-style\" content=\"black\" /><style>body{width: 100%;}.show_warp {word-wrap: break-word; word-break: normal;}.show_warp img{max-width:100%;height:auto;vertical-align: top;}</style></head><body><div class=\"show_warp\">"
				+ article.artContent + "</div></body></html>";

		WebSettings setWebView = contentWebView.getSettings();// 设置支持缩放
		setWebView.setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
		// Wide viewport with overview mode fits the page to the screen, while built-in controls
		// and zoom support allow pinch zoom.
		setWebView.setUseWideViewPort(true);//设置此属性，可任意比例缩放     
		setWebView.setBuiltInZoomControls(true);
		setWebView.setSupportZoom(true);
		setWebView.setLoadWithOverviewMode(true);
		contentWebView.loadDataWithBaseURL("",
				des, "text/html", "utf-8", "");
	}

}
