package com.evritro.view;

import android.app.Dialog;
import android.view.View;

import common.util.CommonUtils;
import common.util.ShopActionHelper;

class Home_NearStore$6$3 implements View.OnClickListener {
	final Home_NearStore$6 owner;
	private final Dialog dialog;

	Home_NearStore$6$3(final Home_NearStore$6 owner, final Dialog dialog) {
		this.owner = owner;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View arg0) {
		if (ShopActionHelper.pigView == null) {
			ShopActionHelper.waitForHomeLayout(owner.store, owner.store
					.getParent());
		}
		if (!ShopActionHelper.isRequesting) {
			CommonUtils.showLoading(owner.store, false);
			ShopActionHelper.isRequesting = true;
		}
		HomesActivity.locationClient.start();
		// 开始重新定位
		owner.store.relocate();
		dialog.dismiss();
	}
}
