/*
 * Tests the login screen. submit() builds a fresh M_LoginActivity, fills both fields and clicks
 * the commit button. A successful login finishes the screen, sets the global logged-in state and
 * saves the mobile number and the MD5 of the password to preferences. Refusals are shown locally
 * for blank input and as a server alert for a wrong password.
 */
package com.evritro.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.evritro.ShopTestCase;
import com.evritro.utils.PreferenceUtils;

import common.util.AppState;
import common.util.CommonUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import cn.jallano.sidepurchase.R;

public class M_LoginActivityTest extends ShopTestCase {

	private M_LoginActivity submit(String userName, String pwd) {
		// loginFlag is static, so it is reset before each login to keep a value from another test
		// from changing what the screen does on success.
		M_LoginActivity.loginFlag = 0;
		M_LoginActivity login = Robolectric.buildActivity(M_LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.login_edit_username)).setText(userName);
		((EditText) login.findViewById(R.id.login_edit_pwd)).setText(pwd);
		login.findViewById(R.id.login_commit).performClick();
		return login;
	}

	@Test
	public void logsInSavesTheAccountAndFinishes() throws Exception {
		String mobile = newUser("secret1");
		M_LoginActivity login = submit(mobile, "secret1");
		waitFor("login", () -> login.isFinishing());
		assertTrue(AppState.isLoggedIn);
		assertEquals(mobile, M_LoginActivity.mobile);
		assertEquals(mobile, PreferenceUtils.getConfig(login, "MOBILE", null));
		// The password is stored as its MD5 rather than in plain text.
		assertEquals(CommonUtils.md5("secret1"), PreferenceUtils.getConfig(login, "PWD", null));
	}

	@Test
	public void refusesEmptyFieldsAndShowsTheServersRefusal() throws Exception {
		// A username of a single space counts as empty, and the toast appears without contacting
		// the server.
		submit(" ", "secret1");
		assertEquals("  请输入账号或密码  ", ShadowToast.getTextOfLatestToast());

		String mobile = newUser("secret1");
		M_LoginActivity login = submit(mobile, "wrong1");
		waitFor("refusal", () -> alertMessage() != null);
		assertEquals("用户名或密码错误", alertMessage());
		// After a refusal the screen stays open and the user is not logged in.
		assertFalse(login.isFinishing());
		assertFalse(AppState.isLoggedIn);
	}
}
