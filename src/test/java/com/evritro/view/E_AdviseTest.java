/*
 * Checks the feedback screen for a logged-in user: text of only spaces is refused with a toast,
 * while real text is sent and answered with a success toast.
 */
package com.evritro.view;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import com.evritro.ShopTestCase;

import cn.jallano.sidepurchase.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class E_AdviseTest extends ShopTestCase {

	@Test
	public void sendsFeedbackButRefusesAnEmptyOne() throws Exception {
		loggedInUser();
		E_Advise activity = Robolectric.buildActivity(E_Advise.class).setup().get();
		EditText content = (EditText) activity.findViewById(R.id.addgoodsmassage_editText);
		// Three spaces are refused the same as an empty field.
		content.setText("   ");
		activity.findViewById(R.id.advise_submit).performClick();
		assertEquals("反馈信息不能为空", ShadowToast.getTextOfLatestToast());

		content.setText("希望多些水果店");
		activity.findViewById(R.id.advise_submit).performClick();
		waitFor("the feedback sent", () -> "提交成功".equals(ShadowToast.getTextOfLatestToast()));
	}
}
