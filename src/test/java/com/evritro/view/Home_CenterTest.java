/*
 * Tests the personal centre Home_Center: its header and counts after a login, logging out, the
 * screen each entry opens, and an entry that asks for a login before it opens. openCentre sets up
 * a HomesActivity before every centre it builds. Building a new centre is how a test sees counts
 * read again after a change. Users come from newUser, and the tests log in through
 * M_LoginActivity, logIn or the centre's own login dialog.
 */
package com.evritro.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evritro.ShopTestCase;
import com.evritro.utils.PreferenceUtils;

import common.util.AppState;
import common.util.CommonUtils;
import common.util.LoginCallback;
import common.util.LoginHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.jallano.sidepurchase.R;

public class Home_CenterTest extends ShopTestCase {

	private Home_Center openCentre() {
		// HomesActivity is set up first so that a home screen exists under the centre, as the
		// other tests here also do before opening inner screens.
		Robolectric.buildActivity(HomesActivity.class).setup();
		return Robolectric.buildActivity(Home_Center.class).setup().get();
	}

	private static String text(View view) {
		return ((TextView) view).getText().toString();
	}

	@Test
	public void showsTheUsersNameAndCountsAfterLogin() throws Exception {
		String mobile = newUser("secret1");
		M_LoginActivity login = Robolectric.buildActivity(M_LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.login_edit_username)).setText(mobile);
		((EditText) login.findViewById(R.id.login_edit_pwd)).setText("secret1");
		login.findViewById(R.id.login_commit).performClick();
		// The login finishes asynchronously; the centre is opened only after AppState.isLoggedIn
		// turns true, so it reads the logged-in state.
		waitFor("login", () -> AppState.isLoggedIn);

		Home_Center centre = openCentre();
		assertTrue(text(centre.findViewById(R.id.myhome_userName)).startsWith("sp"));
		assertEquals("积分 :0", text(centre.findViewById(R.id.myhome_jifen)));
		// A new user starts with one voucher and no saved goods.
		assertEquals("我的现金券 \n1", text(centre.findViewById(R.id.myhome_quan_number)));
		assertEquals("我的省钱宝 \n0", text(centre.findViewById(R.id.myhome_savemonery_number)));
		// The log-out button is visible while logged in; the log-out test checks that it becomes
		// GONE.
		assertEquals(View.VISIBLE, centre.findViewById(R.id.bt_pc_set_exit).getVisibility());
	}

	@Test
	public void logOutShowsTheGuestHeaderAndStopsAutoLogin() throws Exception {
		String mobile = newUser("secret1");
		Home_Center centre = openCentre();
		logIn(centre, mobile, "secret1");

		centre.findViewById(R.id.bt_pc_set_exit).performClick();
		// Log-out first asks for confirmation in a dialog; only the confirm button logs out.
		ShadowDialog.getLatestDialog().findViewById(R.id.pc_login_exit_confirmDelete).performClick();
		assertEquals("已退出登录", ShadowToast.getTextOfLatestToast());
		assertEquals("Hi , 你好！", text(centre.findViewById(R.id.myhome_userName)));
		assertEquals("点击登录", text(centre.findViewById(R.id.myhome_jifen)));
		assertEquals(View.GONE, centre.findViewById(R.id.bt_pc_set_exit).getVisibility());
		// Log-out also clears the saved password under "PWD", so autoLogin below has nothing to
		// log in with.
		assertNull(PreferenceUtils.getConfig(centre, "PWD", null));

		// If onSuccess were called the test would fail; staying logged out after the call shows
		// the saved account was really dropped.
		LoginHelper.autoLogin(centre, new LoginCallback() {
			@Override
			public void onSuccess() {
				throw new AssertionError("logged in again");
			}
		});
		assertFalse(AppState.isLoggedIn);
	}

	@Test
	public void eachEntryOpensItsScreenWhenLoggedIn() throws Exception {
		String mobile = newUser("secret1");
		Home_Center centre = openCentre();
		logIn(centre, mobile, "secret1");
		// A second centre opened after the login shows the new counts, while the entries below are
		// still clicked on the first centre.
		assertEquals("我的现金券 \n1", text(openCentre().findViewById(R.id.myhome_quan_number)));
		int[] entries = { R.id.myhome_personal_quan, R.id.myhome_savemonery, R.id.myhome_personal_collectgoods,
				R.id.iv_pc_browse_history, R.id.iv_pc_account, R.id.iv_pc_systemNews, R.id.iv_pc_set, R.id.iv_advise_rv };
		Class<?>[] screens = { E_MyTicket.class, SaveMonery_Activity.class, My_Collect.class, PC_BHistory_Activity.class,
				PC_AccountSecurity_Activity.class, PC_SystemNews_Activity.class, PC_Set_Activity.class, E_Advise.class };
		// entries and screens are parallel arrays: a click on entries[i] must start screens[i],
		// and each intent is taken off the queue before the next click.
		for (int i = 0; i < entries.length; i++) {
			centre.findViewById(entries[i]).performClick();
			assertEquals(screens[i].getName(), shadowOf(centre).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void aGuardedEntryAsksForLoginThenOpensItsScreen() throws Exception {
		String mobile = newUser("secret1");
		// Before the centre opens, one goods item is saved for the user straight through the
		// server with a separate login token, so the savings count should read 1 later.
		post("save/add", "token", post("user/login", "userName", mobile, "pwd", CommonUtils.md5("secret1")).getString("token"),
				"goodsId", "20851");
		Home_Center centre = openCentre();
		// While logged out, the account entry shows the login dialog with its own title instead of
		// opening its screen.
		centre.findViewById(R.id.iv_pc_account).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("登录后即可立即选择收货地址", text(dialog.findViewById(R.id.login_title)));
		((EditText) dialog.findViewById(R.id.dialog_edit_username)).setText(mobile);
		((EditText) dialog.findViewById(R.id.dialog_edit_pwd)).setText("secret1");
		dialog.findViewById(R.id.dialog_login_commit).performClick();
		// The dialog closes once the login completes, and the centre then starts the screen that
		// was asked for first.
		waitFor("login", () -> !dialog.isShowing());
		assertTrue(AppState.isLoggedIn);
		assertEquals(PC_AccountSecurity_Activity.class.getName(),
				shadowOf(centre).getNextStartedActivity().getComponent().getClassName());
		// A new centre shows the one voucher and the one goods item saved through the server
		// earlier.
		Home_Center after = openCentre();
		assertEquals("我的现金券 \n1", text(after.findViewById(R.id.myhome_quan_number)));
		assertEquals("我的省钱宝 \n1", text(after.findViewById(R.id.myhome_savemonery_number)));
	}
}
