/*
 * Adds a check listener that switches the EditText between plain and masked text on every toggle.
 */
package common.util;

import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

/**
 * 勾选时显示密码，不勾选时隐藏密码
 */
public class PasswordToggle {
	public static void bind(CheckBox checkBox, final EditText passwordEdit) {
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				passwordEdit.setTransformationMethod(isChecked ? HideReturnsTransformationMethod.getInstance()
						: PasswordTransformationMethod.getInstance());
				// Puts the cursor back at the end, since swapping the transformation method can
				// reset the selection.
				passwordEdit.setSelection(passwordEdit.length());
			}
		});
	}
}
