/*
 * Shows a product's detail body in a WebView. onCreate reads the serialized ShopInfo passed under
 * "GOODSMASSAGE", binds the views, shows a loading dialog guarded by the shared static
 * ShopActionHelper.isRequesting flag and calls loadGoodsDetail with the goods id. The network
 * callback parses the reply into GoodInfo. Code 200 goes to showGoodsInfo, which wraps the content
 * in an HTML page or shows the empty hint. Other codes clear the loading state and either show the
 * server message or, for 401, run LoginHelper.autoLogin with a LoginRetryCallback that repeats the
 * request once login succeeds.
 */
package com.evritro.view;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jallano.sidepurchase.R;

import com.alibaba.fastjson.JSON;
import com.evritro.application.SysApplication;
import com.evritro.bean.GoodInfo;
import com.evritro.bean.ShopInfo;

import common.http.NetworkTaskStarter;
import common.http.RequestParams;
import common.http.ResultCallback;
import common.util.CommonUtils;
import common.util.LoginCallback;
import common.util.LoginHelper;
import common.util.ShopActionHelper;

import java.util.HashMap;
import java.util.List;

/**
 * 商品信息页面
 */
public class ShopMassageActivity extends Activity {
	/**
	 * Renders the HTML page built by showGoodsInfo, and is hidden when the product has no detail
	 * content.
	 */
	private  WebView webView; 				//商品信息内容显示
	
	private List<ShopInfo.AttrData> attrList; //商品属性集合
	private ImageView backButton;	//返回按钮
	/**
	 * Its goodsId is used for the first request and again by LoginRetryCallback after re-login, so
	 * it must stay set while the activity lives.
	 */
	private ShopInfo shopInfo;
	/**
	 * These three views show only when the detail content is blank; showGoodsInfo fills in the
	 * image and text at that point.
	 */
	private RelativeLayout emptyLayout; 		//无结果时显示的提示
	private TextView emptyText;		//无结果时的提示文字
	private ImageView emptyImage;		//无结果时的提示图片
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SysApplication.getInstance().addActivity(this);
		setContentView(R.layout.an_shopmassage);
		// getExtras() is dereferenced directly, so the caller must pass extras; if the extra
		// itself is missing, shopInfo is null and no request is made.
		shopInfo = (ShopInfo) getIntent().getExtras().getSerializable("GOODSMASSAGE");
		initViews(); // 初始化应用内所有UI
		if (shopInfo != null){
			// The flag is static and shared through ShopActionHelper, so the dialog is shown only
			// when no other request has claimed it; every finishing path below resets it to false,
			// but loadGoodsDetail runs either way.
			if (!ShopActionHelper.isRequesting) {
				CommonUtils.showLoading(this, false);
				ShopActionHelper.isRequesting = true;
			}
			loadGoodsDetail(shopInfo.goodsId);
		}
	
}

	/**
	 * 功能描述：初始化应用内所有UI. 
	 */	
	private void initViews() {
		webView = (WebView) findViewById(R.id.webview);

		emptyLayout = (RelativeLayout) findViewById(R.id.shopmassage_empty);
		emptyText = (TextView) findViewById(R.id.empty_text);
		emptyImage = (ImageView) findViewById(R.id.empty_image);
		
		backButton = (ImageView) findViewById(R.id.shopmassage_imagebutton);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	/*
	 *  加载商品详情
	 *  goodsId-商品id，由上个页面传过显示
	 */
	
	private void loadGoodsDetail(String goodsId) {
		RequestParams params = new RequestParams();
		// The request carries only the goodsId parameter and is sent unencrypted; the request code
		// passed to execute identifies it.
		params.url = "http://www.shop.example/webapi/goods/getGoodsBody";
		params.useEncryption = false;
		params.params = new HashMap<String, String>();
		params.params.put("goodsId", goodsId);
		NetworkTaskStarter.execute(this, params, new ResultCallback() {
			private GoodInfo goodInfo;

			@Override
			public void onResult(String response) {
				CommonUtils.logDebug("response = 商品信息界面"+response);
				// An empty reply only drops the loading state and tells the user nothing.
				if (!CommonUtils.isEmptyValue(response)) {
					goodInfo = JSON.parseObject(response, GoodInfo.class);
					// code is a field of the parsed JSON body; only 200 reaches showGoodsInfo,
					// which then releases the loading dialog and the flag itself.
					if (goodInfo.code == 200) {
						showGoodsInfo(goodInfo);
					} else {
						// The failure branches must release the dialog and flag here, because
						// showGoodsInfo is not reached.
						CommonUtils.dismissLoading();
						ShopActionHelper.isRequesting = false;
						if (goodInfo.code == 401) {
							// On a successful background login, LoginRetryCallback shows loading
							// again and calls loadGoodsDetail with the same goods id.
							LoginHelper.autoLogin(ShopMassageActivity.this,
									new LoginRetryCallback(REQUEST_GETGOODSDETAIL));
						} else {
							CommonUtils.showAlertDialog(ShopMassageActivity.this, goodInfo.msg);
						}
					}
				} else {
					CommonUtils.dismissLoading();
					ShopActionHelper.isRequesting = false;
				}
			}
		}, ShopMassageActivity.REQUEST_GETGOODSDETAIL);
	}
	/**
	 * 显示商品详情
	 * @param detail-商品详情接口返回的值
	 */
	
	private void showGoodsInfo(GoodInfo detail) {
		// Null or blank content takes the else branch and shows the empty hint instead of a page.
		if (CommonUtils.nullIfBlank(detail.content) != null) {
			// With JavaScript off the content renders as static markup; a plain WebViewClient
			// keeps followed links inside this WebView instead of handing them to another app.
			webView.getSettings().setJavaScriptEnabled(false);
			webView.setWebChromeClient(new WebChromeClient());
			webView.setWebViewClient(new WebViewClient());
			
			// The CSS caps images at 100% width and wraps long words, so wide content fits the
			// screen without horizontal scrolling.
			String data = "<!DOCTYPE html>"
						+"<html lang=\"en\">"
						+"<head>"
						+"<meta charset=\"utf-8\">"
					 	+"<meta name=\"viewport\" content=\"width=device-width, initial-scale=1, user-scalable=no, minimal-ui\" />"
				        +"<meta name=\"apple-mobile-web-app-capable\" content=\"yes\" />"
				        +"<meta name=\"apple-mobile-web-app-status-bar-style\" content=\"black\" />"
				        	+"<style>"
				        			+"body{width: 100%;}"
				        			+".show_warp {word-wrap: break-word; word-break: normal;}"
				        			+".show_warp img{max-width:100%;height:auto;vertical-align: top;}"
				        		+"</style>"
				        +"</head>"
					    +"<body>"
					    	+"<div class=\"show_warp\">"
								    + detail.content
							    +"</div>"
		        	   +"</body>"
				       +"</html>";
			WebSettings settings = webView.getSettings();
			// A wide viewport together with overview mode makes the page start zoomed out to fit
			// its own width.
			settings.setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
			settings.setUseWideViewPort(true);
			settings.setLoadWithOverviewMode(true);
			webView.loadDataWithBaseURL("", data, "text/html", "utf-8", "");
		}else{
			webView.setVisibility(View.GONE);	
			emptyLayout.setVisibility(View.VISIBLE);
			emptyImage.setImageResource(R.drawable.empty_goodsmassage);
			emptyText.setText("抱歉，此商品尚无任何商品详情。");
 		}
		// Runs after both branches, so the dialog and the shared flag are released once the page
		// or the empty hint is in place.
		CommonUtils.dismissLoading();
		ShopActionHelper.isRequesting = false;
	}
	/*
	 * 	属性适配器。
	 */

	class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Reads attrList, which must be set before this adapter is attached to a list.
			return attrList.size();
		}
		@Override
		public Object getItem(int position) {
			return position;
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			SuggestViewHolder holder;
			if (convertView == null) {
				holder = new SuggestViewHolder();
				convertView = LayoutInflater.from(ShopMassageActivity.this).inflate(R.layout.suggest_list, null);
				holder.nameText = (TextView) convertView.findViewById(R.id.suggest_textView);
				convertView.setTag(holder);
			} else {
				holder = (SuggestViewHolder) convertView.getTag();
			}
			// Each row joins the attribute name and value with four spaces; for name "Color" and
			// value "Red" the text is "Color    Red", and a null part prints as "null".
			holder.nameText.setText(new StringBuilder(String.valueOf(attrList.get(position).attrName)).append("    ").append(attrList.get(position).attrValueName).toString());
			return convertView;
		}
	}
	
		public final class SuggestViewHolder {
		public TextView nameText;// 属性名称与属性值。
	}

	
	/**
	 * Repeats a request after autoLogin succeeds; requestCode picks which one, and only
	 * REQUEST_GETGOODSDETAIL has a case.
	 */
	class LoginRetryCallback implements LoginCallback {

		private int requestCode;

		public LoginRetryCallback(int requestCode) {
			this.requestCode = requestCode;
		}

		@Override
		public void onSuccess() {
			// Loading is shown again because the failure path in the callback dismissed it.
			CommonUtils.showLoading(ShopMassageActivity.this, true);
			switch (requestCode) {
			case REQUEST_GETGOODSDETAIL:
				loadGoodsDetail(shopInfo.goodsId);
				break;
			}
		}
	}

	/**
	 * Passed both to NetworkTaskStarter.execute and to LoginRetryCallback, so the retry switch can
	 * match it.
	 */
	private static final int REQUEST_GETGOODSDETAIL = 1; // 商品详情请求码
}
