package com.evritro.view;

import android.app.Dialog;
import android.view.View;

import common.util.CommonUtils;

class Home_NearStore$6$2 implements View.OnClickListener {
	final Home_NearStore$6 owner;
	private final Dialog dialog;

	Home_NearStore$6$2(final Home_NearStore$6 owner, final Dialog dialog) {
		this.owner = owner;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View arg0) {
		// 键盘消失
		CommonUtils.hideKeyboard(owner.store, owner.cityInput);
		CommonUtils.hideKeyboard(owner.store, owner.addressInput);
		dialog.dismiss();
		HomesActivity.locationClient.start();
	}
}
