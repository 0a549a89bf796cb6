/*
 * Runs when the address dialog is confirmed. It stops the shared location client and puts a
 * placeholder in Home_NearStore's address text. It then asks the activity's geoCoder to geocode
 * the typed city and address, hides the keyboard and dismisses the dialog. The geocoding result
 * comes back through that geoCoder, not through this listener.
 */
package com.evritro.view;

import android.app.Dialog;
import android.view.View;

import com.baidu.mapapi.search.geocode.GeoCodeOption;

import common.util.CommonUtils;
import common.util.ShopActionHelper;

class AddressDialogConfirmListener implements View.OnClickListener {
	final AddressDialogOpener opener;
	private final Dialog dialog;

	AddressDialogConfirmListener(final AddressDialogOpener opener, final Dialog dialog) {
		this.opener = opener;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View arg0) {
		// Only the caller that finds the shared flag clear shows the loading indicator, so
		// overlapping requests do not stack loading dialogs.
		if (!ShopActionHelper.isRequesting) {
			CommonUtils.showLoading(opener.activity, false);
			ShopActionHelper.isRequesting = true;
		}
		Home_First.isChange = false;
		HomesActivity.locationClient.stop();
		Home_NearStore.addressText.setText("位置：正在获取当前位置..");
		opener.activity.geoCoder.geocode(new GeoCodeOption().city(
				opener.cityInput.getText().toString()).address(
				opener.addressInput.getText().toString()));
		// 键盘消失
		CommonUtils.hideKeyboard(opener.activity, opener.cityInput);
		CommonUtils.hideKeyboard(opener.activity, opener.addressInput);
		dialog.dismiss();
	}
}
