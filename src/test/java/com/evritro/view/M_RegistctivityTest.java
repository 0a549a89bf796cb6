/*
 * Walks through registration. The register form validates its input and sends the mobile number
 * and password, then M_Verify_PhoneNumActivity takes the SMS code. A M_LoginActivity started
 * afterwards finishes at once because the user is already logged in. The saved account is then
 * reused by LoginHelper.autoLogin. The before hook clears the static login-dialog state and
 * loginFlag so the screens behave as if opened directly.
 */
package com.evritro.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.evritro.ShopTestCase;

import common.util.AppState;
import common.util.LoginCallback;
import common.util.LoginDialog;
import common.util.LoginHelper;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.jallano.sidepurchase.R;

public class M_RegistctivityTest extends ShopTestCase {

	@Before
	public void notFromTheLoginDialog() {
		LoginDialog.isVisible = false;
		M_LoginActivity.loginFlag = 0;
	}

	private static Intent nextStarted(Activity activity) {
		// Screens start only after an asynchronous server reply. peek waits without consuming the
		// intent, and get then takes it, so the next call sees only a later start.
		waitFor("the next screen", () -> shadowOf(activity).peekNextStartedActivity() != null);
		return shadowOf(activity).getNextStartedActivity();
	}

	private static void fill(Activity register, String mobile, String pwd) {
		((EditText) register.findViewById(R.id.register_edit_username)).setText(mobile);
		((EditText) register.findViewById(R.id.register_edit_pwd)).setText(pwd);
		register.findViewById(R.id.regiter_commit).performClick();
	}

	@Test
	public void registersVerifiesTheSmsCodeAndLogsInWithTheNewAccount() {
		String mobile = newMobile();
		M_Registctivity register = Robolectric.buildActivity(M_Registctivity.class).setup().get();
		fill(register, mobile, "secret1");
		Intent next = nextStarted(register);
		assertEquals(M_Verify_PhoneNumActivity.class.getName(), next.getComponent().getClassName());

		M_Verify_PhoneNumActivity verify = Robolectric.buildActivity(M_Verify_PhoneNumActivity.class, next).setup().get();
		assertEquals(mobile, ((TextView) verify.findViewById(R.id.tv_resetPwd_tips_phone)).getText().toString());
		((EditText) verify.findViewById(R.id.register_verify_input)).setText(smsCode(mobile));
		verify.findViewById(R.id.register_verify_commit).performClick();
		next = nextStarted(verify);
		assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
		// The login screen built from the verify screen's intent finishes at once, since
		// registration has already logged the user in.
		assertTrue(Robolectric.buildActivity(M_LoginActivity.class, next).setup().get().isFinishing());
		assertTrue(AppState.isLoggedIn);

		// Clearing the flag mimics a fresh app start, so autoLogin has to log in again from the
		// saved account.
		AppState.isLoggedIn = false;// as on a later start
		LoginHelper.autoLogin(verify, new LoginCallback() {
			@Override
			public void onSuccess() {
			}
		});
		waitFor("login with the saved account", () -> AppState.isLoggedIn);
		assertEquals(mobile, M_LoginActivity.mobile);
	}

	@Test
	public void refusesBadInputBeforeSending() {
		String mobile = newMobile();
		M_Registctivity register = Robolectric.buildActivity(M_Registctivity.class).setup().get();
		((CheckBox) register.findViewById(R.id.checkBox_register_Isagree)).setChecked(false);
		fill(register, mobile, "secret1");
		assertEquals("  您还没同意用户服务协议  ", ShadowToast.getTextOfLatestToast());

		((CheckBox) register.findViewById(R.id.checkBox_register_Isagree)).setChecked(true);
		fill(register, "", "secret1");
		assertEquals("  请输入账号或密码  ", ShadowToast.getTextOfLatestToast());
		// Replacing the first two digits with "12" makes a mobile number that fails the format
		// check.
		fill(register, "12" + mobile.substring(2), "secret1");
		assertEquals("  请正确输入手机号格式  ", ShadowToast.getTextOfLatestToast());
		fill(register, mobile, "12345");
		// A password of "12345" is not sent. A dialog with the register_pwd_IKnow button appears
		// instead.
		assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.register_pwd_IKnow));
	}
}
