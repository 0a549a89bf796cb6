/*
 * Shows that a request refused for a stale token logs in again with the account saved by
 * saveAccount() and is then retried. The feedback form is submitted with a made-up token, and the
 * success toast and a new token confirm it.
 */
package common.util;

import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import cn.jallano.sidepurchase.R;

import com.evritro.ShopTestCase;
import com.evritro.view.E_Advise;
import com.evritro.view.M_LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class LoginHelperTest extends ShopTestCase {

	@Test
	public void a401LogsInAgainWithTheSavedAccountAndRetriesTheRequest() throws Exception {
		String mobile = newUser("pass4011");
		E_Advise advise = Robolectric.buildActivity(E_Advise.class).setup().get();
		saveAccount(advise, mobile, "pass4011");
		String expired = "0123456789abcdef0123456789abcdef";
		// A well-formed 32-character token that the server never issued, so the first submit is
		// refused.
		M_LoginActivity.token = expired;

		((EditText) advise.findViewById(R.id.addgoodsmassage_editText)).setText("希望晚上也能送货");
		advise.findViewById(R.id.advise_submit).performClick();
		waitFor("the retried feedback", () -> "提交成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(AppState.isLoggedIn);
		assertNotEquals(expired, M_LoginActivity.token);
	}
}
