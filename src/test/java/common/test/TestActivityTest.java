/*
 * Presses the test screen's login button and reads the alert that follows, once against the
 * running test server and once against an address where nothing answers.
 */
package common.test;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.widget.Button;

import com.evritro.ShopTestCase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import cn.jallano.sidepurchase.R;

public class TestActivityTest extends ShopTestCase {

	/** Clicks the screen's login button (bound in its layout by android:onClick) and returns the alert's message. */
	private static String pressLogin() {
		TestActivity activity = Robolectric.buildActivity(TestActivity.class).setup().get();
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		// The button is the third child of the layout's root view, and its label is checked
		// against R.string.login before the click.
		Button login = (Button) ((ViewGroup) content.getChildAt(0)).getChildAt(2);
		assertEquals(activity.getString(R.string.login), login.getText().toString());
		login.performClick();
		waitFor("the answer", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void loginShowsTheServersMessageWhenItRefuses() {
		assertEquals("缺少店铺编号", pressLogin());
	}

	@Test
	public void loginSaysSoWhenTheServerGivesNoAnswer() {
		// Pointing shop.server at port 1 on the loopback address leaves the request without an
		// answer.
		System.setProperty("shop.server", "http://127.0.0.1:1");
		assertEquals("返回数据为空", pressLogin());
	}
}
