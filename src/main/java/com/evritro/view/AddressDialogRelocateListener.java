/*
 * Starts locating again from the address dialog. If ShopActionHelper has no pigView yet, it first
 * waits for the home layout with the activity's parent. It then shows loading once under the
 * shared flag, starts the location client, calls the activity's relocate and dismisses the dialog.
 */
package com.evritro.view;

import android.app.Dialog;
import android.view.View;

import common.util.CommonUtils;
import common.util.ShopActionHelper;

class AddressDialogRelocateListener implements View.OnClickListener {
	final AddressDialogOpener opener;
	private final Dialog dialog;

	AddressDialogRelocateListener(final AddressDialogOpener opener, final Dialog dialog) {
		this.opener = opener;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View arg0) {
		if (ShopActionHelper.pigView == null) {
			ShopActionHelper.waitForHomeLayout(opener.activity, opener.activity
					.getParent());
		}
		if (!ShopActionHelper.isRequesting) {
			CommonUtils.showLoading(opener.activity, false);
			ShopActionHelper.isRequesting = true;
		}
		HomesActivity.locationClient.start();
		// 开始重新定位
		opener.activity.relocate();
		dialog.dismiss();
	}
}
