/*
 * Keeps a clear icon in step with an EditText. Its visibility is set once from the current text,
 * then updated after each edit. Tapping the icon empties the field, which fires the watcher and
 * hides the icon.
 */
package common.util;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

/**
 * 输入框有内容时显示清除图标，点击图标清空输入框
 */
public class InputClearBinder {
	public static void bind(final EditText editText, final ImageView clearButton) {
		// Needed because the watcher fires only on later edits. INVISIBLE keeps the icon's space
		// in the layout.
		clearButton.setVisibility(editText.length() > 0 ? View.VISIBLE : View.INVISIBLE);
		editText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				clearButton.setVisibility(s.length() > 0 ? View.VISIBLE : View.INVISIBLE);
			}
		});
		clearButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				editText.setText("");
			}
		});
	}
}
