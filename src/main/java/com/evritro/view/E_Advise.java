/*
 * Collects a feedback text and posts it with the static login token and an ANDROID type marker,
 * reporting the server's answer by toast or dialog. A submit tap trims the input and sends it if
 * it is non-empty. A 401 response triggers automatic login, and AdviseRetryCallback then resends
 * through the same submitFeedback. ShopActionHelper.isRequesting is shared state: the click path
 * resets it to false before sending, while the retry path sends only when it is false and then
 * sets it to true.
 */
package com.evritro.view;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jallano.sidepurchase.R;

import com.alibaba.fastjson.JSON;

import common.http.NetworkTaskStarter;
import common.http.RequestParams;
import common.http.ResultCallback;
import common.util.CommonUtils;
import common.util.LoginCallback;
import common.util.LoginHelper;
import common.util.NetworkChecker;
import common.util.ShopActionHelper;
import common.util.ToastHelper;

import info.response.BaseResponse;

import java.util.HashMap;

public class E_Advise extends Activity implements View.OnClickListener {

	private TextView titleText;// 标题
	private ImageView backButton;// 返回键
	private EditText contentInput;// 意见输入框

	private String content;// 反馈内容

	private TextView submitButton;
	private RelativeLayout adviseRootLayout;// 反馈界面最底部的布局

	@Override
	protected void onCreate(Bundle savedInstanstate) {
		super.onCreate(savedInstanstate);
		setContentView(R.layout.advise_layout);

		initViews();
	}

	/**
	 * @功能：初始化控件，设置监听器
	 */
	private void initViews() {
		titleText= (TextView) findViewById(R.id.title_text);
		titleText.setText(R.string.menu_feedback);
		
		backButton = (ImageView) findViewById(R.id.title_back);
		submitButton = (TextView) findViewById(R.id.advise_submit);
		adviseRootLayout = (RelativeLayout) findViewById(R.id.advise_rl);
		contentInput = (EditText) findViewById(R.id.addgoodsmassage_editText);

		// 设置监听器
		adviseRootLayout.setOnClickListener(this);
		submitButton.setOnClickListener(this);
		backButton.setOnClickListener(this);

	}

	/**
	 * Sends an unencrypted request. content must already be set by onClick, and the token is read
	 * from M_LoginActivity at send time.
	 */
	private void submitFeedback() {
		RequestParams params = new RequestParams();
		params.url = "https://api.shop.example/AppBuyer/userCenter/feedBack";
		params.useEncryption = false;
		// 封装请求内容
		params.params = new HashMap<String, String>();
		params.params.put("token" ,M_LoginActivity.token);// 登录标识
		params.params.put("type" ,"ANDROID");// 请求来自的类型
		params.params.put("content" ,content);// 反馈内容
		NetworkTaskStarter.execute(this, params, new ResultCallback() {
			@Override
			public void onResult(String response) {
				CommonUtils.logDebug("反馈信息 = " + response);
				if (!CommonUtils.isEmptyValue(response)) {
					BaseResponse responseBo = JSON.parseObject(response,
							BaseResponse.class);
					// 200 shows a toast, 401 retries through login, and any other code shows the
					// server message.
					if (responseBo.code == 200) {
						ToastHelper.showToast(E_Advise.this.getApplicationContext(), "提交成功");
					} else {
						if (responseBo.code != 401) {
							CommonUtils.showAlertDialog(E_Advise.this,
									responseBo.msg);
						} else {
							LoginHelper.autoLogin(E_Advise.this,
									new AdviseRetryCallback());
						}
					}
				} else {
					CommonUtils.showAlertDialog(E_Advise.this, "加载数据失败，请重新再试");
				}
			}
		}, 1);
	}

	/*
	 * @功能：提交之前的登录成功后的回调方法
	 */
	class AdviseRetryCallback implements LoginCallback {
		@Override
		public void onSuccess() {
			// Resends only when the network is up and no request is flagged as in flight, and it
			// marks one as in flight before sending.
			if (NetworkChecker.getInstance().isNetworkConnected(E_Advise.this)) {
				if (!ShopActionHelper.isRequesting) {
					CommonUtils.showLoading(E_Advise.this, false);
					ShopActionHelper.isRequesting = true;
					submitFeedback();
				}
			} else {
				ToastHelper.showToast(E_Advise.this, "  当前网络不可用，请检查网络后再试~  ");
			}
		}
	}

	/*
	 * @功能：单击事件
	 */
	@Override
	public void onClick(View view) {
		// Every click first hides the keyboard, including a tap on the root layout, which has no
		// case below.
		CommonUtils.hideKeyboard(getApplicationContext(), contentInput);
		switch (view.getId()) {
		case R.id.advise_submit:
			// 提交反馈信息
			content= contentInput.getText().toString().trim();
			if (TextUtils.isEmpty(content)) {
				ToastHelper.showToast(this, "反馈信息不能为空");
			} else {
				// Clears any loading dialog and the shared in-flight flag, so an explicit tap
				// always sends.
				CommonUtils.dismissLoading();
				ShopActionHelper.isRequesting = false;
				submitFeedback();
			}
			break;

		case R.id.title_back:
			onBackPressed();
			break;
		}
	}

}
