/*
 * Shows a feedback screen with a fixed title. Its back button returns, and its submit button shows
 * a success toast and finishes the activity.
 */
package com.evritro.view;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.jallano.sidepurchase.R;

import common.util.ToastHelper;

public class Write_CommentActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.write_comment);
    
    initTitle();
	}
	private void initTitle() {
		TextView title = (TextView) findViewById(R.id.title_text);
		title.setText("意见反馈");
	}
	
	public void clickButton(View v) {
		// Views with ids other than back and submit fall through with no action.
		switch (v.getId()) {
		// 标题栏上返回按钮
		case R.id.title_back:
			onBackPressed();
			break;
		// 点击“提交”按钮
		case R.id.write_comment_submit:
			ToastHelper.showToast(getApplicationContext(), "提交成功");
			finish();
			break;
		}
	}
}
