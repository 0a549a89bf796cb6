/*
 * Closes the address dialog without searching. It hides the keyboard for both of the opener's
 * inputs, dismisses the dialog and starts the shared location client again, which the confirm
 * listener stops.
 */
package com.evritro.view;

import android.app.Dialog;
import android.view.View;

import common.util.CommonUtils;

class AddressDialogCancelListener implements View.OnClickListener {
	final AddressDialogOpener opener;
	private final Dialog dialog;

	AddressDialogCancelListener(final AddressDialogOpener opener, final Dialog dialog) {
		this.opener = opener;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View arg0) {
		// 键盘消失
		CommonUtils.hideKeyboard(opener.activity, opener.cityInput);
		CommonUtils.hideKeyboard(opener.activity, opener.addressInput);
		dialog.dismiss();
		HomesActivity.locationClient.start();
	}
}
