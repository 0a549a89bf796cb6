/*
 * Drives the account-security screens under Robolectric against the server reached through post:
 * changing the password with an SMS code, recovering from a lapsed session token, refusing a wrong
 * code with a resend countdown, and changing the bound mobile. Each test makes a user with
 * newUser, then fromAccountSecurity logs in from the personal centre and follows the started
 * intents screen by screen through open. open consumes each queued intent in turn, so the clicks
 * must come in the order shown. The static M_LoginActivity.token is state these tests overwrite,
 * and results are checked both on screen and by logging in to the server directly.
 */
package com.evritro.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.evritro.ShopTestCase;
import com.evritro.utils.PreferenceUtils;

import common.util.CommonUtils;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import cn.jallano.sidepurchase.R;

public class PC_AccountSecurity_ActivityTest extends ShopTestCase {

	/**
	 * Launches the screen that from has just asked for. The waitFor condition is a queued intent,
	 * getNextStartedActivity then removes that intent from the queue, and the assert fails the
	 * test if it names another class. The new activity is built with that intent, so its extras
	 * reach the screen.
	 */
	private static <T extends Activity> T open(Activity from, Class<T> screen) {
		waitFor(screen.getSimpleName(), () -> shadowOf(from).peekNextStartedActivity() != null);
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(screen, next).setup().get();
	}

	/**
	 * Logs in, opens account security from the personal centre, then the screen behind one of its rows, which sends an
	 * SMS code to the bound mobile.
	 */
	private <T extends Activity> T fromAccountSecurity(String mobile, int row, Class<T> screen) {
		// The code on record from registration is kept so that newCode can tell the fresh code,
		// sent when the row's screen opens, apart from this one.
		String registered = smsCode(mobile);
		Robolectric.buildActivity(HomesActivity.class).setup();
		Home_Center centre = Robolectric.buildActivity(Home_Center.class).setup().get();
		logIn(centre, mobile, "secret1");
		// The account icon must start the security screen; open fails the test if another screen
		// is started.
		centre.findViewById(R.id.iv_pc_account).performClick();
		PC_AccountSecurity_Activity security = open(centre, PC_AccountSecurity_Activity.class);
		assertEquals(mobile, ((TextView) security.findViewById(R.id.tv_accountSecurity_phoneNum)).getText().toString());
		security.findViewById(row).performClick();
		T next = open(security, screen);
		// Waits for the opened screen to have a new code sent, so callers can read it with
		// smsCode(mobile) once this returns.
		newCode(mobile, registered);
		return next;
	}

	/**
	 * The condition needs a code that is non-null and differs from old. With old null, as for a
	 * mobile that never had a code, any recorded code passes. Returns the code read after the
	 * wait.
	 */
	private static String newCode(String mobile, String old) {
		waitFor("an SMS code", () -> smsCode(mobile) != null && !smsCode(mobile).equals(old));
		return smsCode(mobile);
	}

	/**
	 * Only fills in the form and submits; the caller waits for the success screen or the refusal.
	 */
	private static void changePwd(PC_ChangePwdActivity change, String code, String pwd) {
		((EditText) change.findViewById(R.id.edit_phone_code)).setText(code);
		((EditText) change.findViewById(R.id.pc_iv_reset_newPwd)).setText(pwd);
		change.findViewById(R.id.pc_resetPwd_confirmReset_commit).performClick();
	}

	@Test
	public void changesThePasswordWithAnSmsCode() throws Exception {
		String mobile = newUser("secret1");
		PC_ChangePwdActivity change = fromAccountSecurity(mobile, R.id.layout_alterPwd, PC_ChangePwdActivity.class);
		changePwd(change, smsCode(mobile), "newpass1");
		open(change, PC_AS_AlterPwd_SuccessActivity.class);

		// The new password is stored locally as its md5 under PWD. The server then refuses the old
		// password's hash with a message and accepts the new one with code 200.
		assertEquals(CommonUtils.md5("newpass1"), PreferenceUtils.getConfig(change, "PWD", null));
		assertEquals("用户名或密码错误", post("user/login", "userName", mobile, "pwd", CommonUtils.md5("secret1")).getString("msg"));
		assertEquals(200, post("user/login", "userName", mobile, "pwd", CommonUtils.md5("newpass1")).getIntValue("code"));
	}

	@Test
	public void logsInAgainSilentlyAndRetriesWhenTheSessionHasExpired() throws Exception {
		String mobile = newUser("secret1");
		PC_ChangePwdActivity change = fromAccountSecurity(mobile, R.id.layout_alterPwd, PC_ChangePwdActivity.class);
		// A 32-character token the server does not know stands for a lapsed session. The test
		// expects the change to still reach the success screen and the new password to log in, so
		// the screen must log in again and retry on its own.
		M_LoginActivity.token = "0123456789abcdef0123456789abcdef";
		changePwd(change, smsCode(mobile), "newpass1");
		open(change, PC_AS_AlterPwd_SuccessActivity.class);
		assertEquals(200, post("user/login", "userName", mobile, "pwd", CommonUtils.md5("newpass1")).getIntValue("code"));
	}

	@Test
	public void refusesAWrongCodeAndResendsOnlyAfterTheCountdown() throws Exception {
		String mobile = newUser("secret1");
		PC_ChangePwdActivity change = fromAccountSecurity(mobile, R.id.layout_alterPwd, PC_ChangePwdActivity.class);
		String first = smsCode(mobile);
		// A seven-digit code that the server refuses; the alert text is then checked.
		changePwd(change, "1234567", "newpass1");
		waitFor("refusal", () -> alertMessage() != null);
		assertEquals("验证码错误", alertMessage());

		TextView resend = (TextView) change.findViewById(R.id.send_again);
		// Right after the code is sent, the resend view shows a waiting text and is not clickable.
		// Running 61 seconds of main-looper time ends the countdown and shows the resend label. A
		// click then gets a code different from first and restarts the waiting text.
		assertTrue(resend.getText().toString().startsWith("等待"));
		assertFalse(resend.isClickable());
		ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
		assertEquals("重新发送", resend.getText().toString());
		resend.performClick();
		newCode(mobile, first);
		assertTrue(resend.getText().toString().startsWith("等待"));
	}

	@Test
	public void changesTheBoundMobile() throws Exception {
		String mobile = newUser("secret1");
		PC_Verify_PhoneNumActivity verify = fromAccountSecurity(mobile, R.id.layout_alterPhoneNum,
				PC_Verify_PhoneNumActivity.class);
		((EditText) verify.findViewById(R.id.pc_verify_input)).setText(smsCode(mobile));
		// The right code for the current mobile opens the screen for entering the new one.
		verify.findViewById(R.id.register_verify_commit).performClick();
		PC_ResetPhoneNumActivity reset = open(verify, PC_ResetPhoneNumActivity.class);

		String newMobile = newMobile();
		((EditText) reset.findViewById(R.id.resetpwd_input_phoneNum)).setText(newMobile);
		// Asks for a code for the new mobile; since that number never had one, newCode with null
		// accepts the first code recorded.
		reset.findViewById(R.id.register_verify_ReSendVerification).performClick();
		((EditText) reset.findViewById(R.id.resetPwd_input_smsVerify)).setText(newCode(newMobile, null));
		// The toast confirming the send is waited for before submitting, so the send has finished
		// first.
		waitFor("sent", () -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
		reset.findViewById(R.id.pc_reset_commit).performClick();
		open(reset, PC_AS_AlterMobile_SuccessActivity.class);

		// After the change, MOBILE in preferences holds the new number. The unchanged password
		// logs in with the new mobile (200) and fails with the old one (400).
		assertEquals("修改手机号码成功", ShadowToast.getTextOfLatestToast());
		assertEquals(newMobile, PreferenceUtils.getConfig(reset, "MOBILE", null));
		assertEquals(200, post("user/login", "userName", newMobile, "pwd", CommonUtils.md5("secret1")).getIntValue("code"));
		assertEquals(400, post("user/login", "userName", mobile, "pwd", CommonUtils.md5("secret1")).getIntValue("code"));
	}
}
