/*
 * Hosts MyCollectFragment. onCreate loads the my_ticket layout and puts a new fragment into
 * searchframelayout, and the title back button uses normal back handling.
 */
package com.evritro.view;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import cn.jallano.sidepurchase.R;

import com.evritro.fragment.MyCollectFragment;

/**
 * 我的收藏
 */
public class My_Collect extends FragmentActivity {
	private FragmentManager fm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_ticket);
		fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		MyCollectFragment fragment = new MyCollectFragment();
		// replace rather than add removes any fragment already in the container, so it never holds
		// two.
		ft.replace(R.id.searchframelayout, fragment);
		ft.commit();
	}

	public void clickButton(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			onBackPressed();
			break;
		default:
			break;
		}
	}
}
