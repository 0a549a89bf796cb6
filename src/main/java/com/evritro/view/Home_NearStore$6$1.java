package com.evritro.view;

import android.app.Dialog;
import android.view.View;

import com.baidu.mapapi.search.geocode.GeoCodeOption;

import common.util.CommonUtils;
import common.util.ShopActionHelper;

class Home_NearStore$6$1 implements View.OnClickListener {
	final Home_NearStore$6 owner;
	private final Dialog dialog;

	Home_NearStore$6$1(final Home_NearStore$6 owner, final Dialog dialog) {
		this.owner = owner;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View arg0) {
		if (!ShopActionHelper.isRequesting) {
			CommonUtils.showLoading(owner.store, false);
			ShopActionHelper.isRequesting = true;
		}
		Home_First.isChange = false;
		HomesActivity.locationClient.stop();
		Home_NearStore.addressText.setText("位置：正在获取当前位置..");
		owner.store.geoCoder.geocode(new GeoCodeOption().city(
				owner.cityInput.getText().toString()).address(
				owner.addressInput.getText().toString()));
		// 键盘消失
		CommonUtils.hideKeyboard(owner.store, owner.cityInput);
		CommonUtils.hideKeyboard(owner.store, owner.addressInput);
		dialog.dismiss();
	}
}
