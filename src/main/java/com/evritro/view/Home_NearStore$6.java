package com.evritro.view;

import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.jallano.sidepurchase.R;

import common.util.DialogSizer;

class Home_NearStore$6 implements View.OnClickListener {
	EditText cityInput, addressInput;
	private TextView relocateText;
	final Home_NearStore store;

	Home_NearStore$6(final Home_NearStore store) {
		this.store = store;
	}

	@Override
	public void onClick(View arg0) {
		final Dialog dialog = new Dialog(store,
				R.style.my_dialog);
		// 得到布局文件
		View layout = LayoutInflater.from(store).inflate(
				R.layout.mapaddress_dialog2, null);
		Button okButton, cancelButton;
		relocateText = (TextView) layout
				.findViewById(R.id.again_location);
		cityInput = (EditText) layout
				.findViewById(R.id.mapdialog_editText1);
		addressInput = (EditText) layout
				.findViewById(R.id.mapdialog_editText2);
		cityInput.setText(store.app.getCity());
		cityInput.setSelection(cityInput.getText().toString()
				.trim().length());
		okButton = (Button) layout
				.findViewById(R.id.mapdialog_queding);
		cancelButton = (Button) layout
				.findViewById(R.id.mapdialog_quxiao);
		dialog.setContentView(layout); // 设置布局
		dialog.show();
		DialogSizer
				.setDialogWidthSixSevenths(store, dialog);
		okButton.setOnClickListener(new Home_NearStore$6$1(this, dialog));

		cancelButton.setOnClickListener(new Home_NearStore$6$2(this, dialog));

		relocateText.setOnClickListener(new Home_NearStore$6$3(this, dialog));
	}
}
