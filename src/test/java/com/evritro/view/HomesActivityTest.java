/*
 * Covers the home activity: locating the user and swapping the city id for the server's one,
 * switching tabs by radio button or by HomeNavigator, leaving on a double back press, and the
 * version-update dialog. Several values are static fields on HomesActivity and AreaDataLoader, and
 * the test server keeps its version state. For that reason resetHome sets them to known values
 * before each test and restore clears them afterwards. Without this, one test's city, restart flag
 * or forced update would carry into the next.
 */
package com.evritro.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TabHost;
import android.widget.TextView;

import cn.jallano.sidepurchase.R;

import com.evritro.ShopTestCase;
import com.evritro.application.DemoApplication;

import common.util.AreaDataLoader;
import common.util.HomeNavigator;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

public class HomesActivityTest extends ShopTestCase {

	@Before
	public void resetHome() {
		// Starting from "35" lets the later assertion that the id is "36" prove that the server's
		// id for the located city replaced it.
		HomesActivity.cityId = "35";
		AreaDataLoader.provinceNames = null;
	}

	@After
	public void restore() {
		System.clearProperty("stub.location");
		server().setVersionState("0");
		HomesActivity.restartFlag = false;
		HomesActivity.currentView = -1;
	}

	@Test
	public void theHomeScreenShowsWhereTheUserIsAndUsesTheServersIdForThatCity() {
		// These coordinates lie in Shanghai's 浦东新区, which the city and address assertions below
		// expect.
		System.setProperty("stub.location", "31.227348,121.544379");
		HomesActivity homes = Robolectric.buildActivity(HomesActivity.class).setup().get();
		DemoApplication app = (DemoApplication) homes.getApplication();
		waitFor("the city list", () -> app.getCityList() != null);
		assertEquals("上海", app.getCity());
		assertEquals("上海市浦东新区", app.getAddress());
		// Runs the main looper's posted and delayed tasks for up to 30 seconds, so the city id
		// lookup can finish before it is checked.
		ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
		assertEquals("36", HomesActivity.cityId);
		waitFor("the area data", () -> AreaDataLoader.provinceNames != null);

		TextView address = (TextView) tab(homes, Home_First.class).findViewById(R.id.neargoods_getaddress);
		waitFor("the address", () -> address.getText().toString().equals("位置：上海市浦东新区"));
	}

	@Test
	public void theRadioButtonsAndHomeNavigatorSwitchTheTabsAndDoubleBackLeaves() {
		ActivityController<HomesActivity> controller = Robolectric.buildActivity(HomesActivity.class).setup();
		HomesActivity homes = controller.get();
		TabHost tabs = homes.getTabHost();
		((RadioButton) homes.findViewById(R.id.home_tab_personal)).performClick();
		assertEquals("TAB_MYHOME", tabs.getCurrentTabTag());
		((RadioButton) homes.findViewById(R.id.home_samecity)).performClick();
		assertEquals("MAIN_ACTIVITY", tabs.getCurrentTabTag());

		// another screen sends the user to the nearby stores tab, as ProductActivity does
		controller.pause().stop();
		Activity screen = Robolectric.buildActivity(PC_About_Activity.class).setup().get();
		// restartFlag together with openHome(screen, 2) asks for the third tab. That tab,
		// CATEGORY_ACTIVITY, is only applied when the home activity comes back to the front
		// through restart().start().resume().
		HomesActivity.restartFlag = true;
		HomeNavigator.openHome(screen, 2);
		assertEquals(HomesActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		controller.restart().start().resume();
		assertEquals("CATEGORY_ACTIVITY", tabs.getCurrentTabTag());
		assertTrue(((RadioButton) homes.findViewById(R.id.home_nearstore)).isChecked());

		// back twice on the first tab leaves the app
		((RadioButton) homes.findViewById(R.id.home_samecity)).performClick();
		Home_First first = tab(homes, Home_First.class);
		// One ACTION_DOWN event is reused for both presses. The first press leaves the activity
		// running, and only the second one finishes it.
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		first.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertFalse(homes.isFinishing());
		first.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(homes.isFinishing());
	}

	@Test
	public void theUpdateDialogShowsWhenTheServerHasANewerVersionAndNotOtherwise() {
		HomesActivity homes = Robolectric.buildActivity(HomesActivity.class).setup().get();
		waitFor("the city list", () -> ((DemoApplication) homes.getApplication()).getCityList() != null);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// an optional update can wait; a forced one leaves the app when refused
		String[][] states = { { "1", "检测到新版本", "以后再说" }, { "2", "检测到新版本,旧版本已过期", "退出" } };
		for (String[] state : states) {
			server().setVersionState(state[0]);
			// The latest dialog stays the same across loop iterations. The previous one is
			// therefore remembered, so the wait can tell when the new activity has shown its own
			// dialog.
			AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
			HomesActivity updating = Robolectric.buildActivity(HomesActivity.class).setup().get();
			waitFor("the update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != before);
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals(state[1], shadowOf(dialog).getMessage().toString());
			Button refuse = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
			assertEquals(state[2], refuse.getText().toString());
			refuse.performClick();
			// Lets the work posted by the button click run before isFinishing() is checked.
			ShadowLooper.idleMainLooper();
			assertEquals(state[0].equals("2"), updating.isFinishing());
		}

		// 立即升级 downloads the new version and hands it to the installer
		server().setVersionState("1");
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		HomesActivity updating = Robolectric.buildActivity(HomesActivity.class).setup().get();
		waitFor("the update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != before);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor("the installer", () -> shadowOf(updating).peekNextStartedActivity() != null);
		// The started intent carries the APK MIME type, which is how the downloaded file reaches
		// the package installer.
		assertEquals("application/vnd.android.package-archive", shadowOf(updating).getNextStartedActivity().getType());
	}
}
