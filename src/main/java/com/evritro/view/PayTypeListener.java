/*
 * Toasts a pay-type label: onCheckedChanged takes the group's checked id, finds that id in a
 * freshly inflated copy of the pay-type radio layout, and shows that radio's trimmed text.
 */
package com.evritro.view;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import cn.jallano.sidepurchase.R;

import common.util.ToastHelper;

class PayTypeListener implements RadioGroup.OnCheckedChangeListener {

	final ShoppingCart_FillIndentActivity activity;
	
	PayTypeListener(ShoppingCart_FillIndentActivity activity){
		this.activity = activity;
	}
	
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		int payRId = group.getCheckedRadioButtonId();
		View payView = LayoutInflater.from(activity.getApplicationContext()).inflate(
				R.layout.activity_shopping_cart__fill_indent_paytpe_radionbutton, null);
		payView = payView.findViewById(payRId);
		// A missing id or a view that is not a RadioButton makes this throw.
		String payType = ((RadioButton) payView).getText().toString().trim();
		ToastHelper.showToast(activity.getApplicationContext(), payType);}

}
