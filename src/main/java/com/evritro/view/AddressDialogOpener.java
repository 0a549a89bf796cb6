/*
 * Builds and shows the address dialog each time its view is clicked. It inflates the layout,
 * prefills the city from the application and sizes the dialog to six sevenths of the width. It
 * then hands this opener and the dialog to the confirm, cancel and relocate listeners.
 */
package com.evritro.view;

import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.jallano.sidepurchase.R;

import common.util.DialogSizer;

class AddressDialogOpener implements View.OnClickListener {
	/**
	 * Package-visible so the listeners can read the typed text; each click rebinds them to the
	 * newest dialog's inputs.
	 */
	EditText cityInput, addressInput;
	private TextView relocateText;
	final Home_NearStore activity;

	AddressDialogOpener(final Home_NearStore activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View arg0) {
		final Dialog dialog = new Dialog(activity,
				R.style.my_dialog);
		// 得到布局文件
		View layout = LayoutInflater.from(activity).inflate(
				R.layout.mapaddress_dialog2, null);
		Button okButton, cancelButton;
		relocateText = (TextView) layout
				.findViewById(R.id.again_location);
		cityInput = (EditText) layout
				.findViewById(R.id.mapdialog_editText1);
		addressInput = (EditText) layout
				.findViewById(R.id.mapdialog_editText2);
		cityInput.setText(activity.app.getCity());
		// Puts the cursor after the trimmed city text. For example, a three-character city gives
		// position 3.
		cityInput.setSelection(cityInput.getText().toString()
				.trim().length());
		okButton = (Button) layout
				.findViewById(R.id.mapdialog_queding);
		cancelButton = (Button) layout
				.findViewById(R.id.mapdialog_quxiao);
		dialog.setContentView(layout); // 设置布局
		dialog.show();
		DialogSizer
				.setDialogWidthSixSevenths(activity, dialog);
		// Listeners are attached after show(), using the same dialog instance, so each listener
		// dismisses exactly the dialog it was created with.
		okButton.setOnClickListener(new AddressDialogConfirmListener(this, dialog));

		cancelButton.setOnClickListener(new AddressDialogCancelListener(this, dialog));

		relocateText.setOnClickListener(new AddressDialogRelocateListener(this, dialog));
	}
}
