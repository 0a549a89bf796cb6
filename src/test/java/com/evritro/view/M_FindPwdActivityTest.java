/*
 * Exercises password recovery. The find screen loads a captcha image and a token, and the test
 * reads the captcha's code from the test server by that token and submits it with the mobile
 * number. M_ChangePwdActivity then takes the SMS code and a new password. Server logins with the
 * old and new MD5 passwords confirm the change. Further tests cover local and server refusals, and
 * check that the captcha bitmap survives a pause and resume.
 */
package com.evritro.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.evritro.ShopTestCase;

import common.util.AppState;
import common.util.CommonUtils;
import common.util.LoginDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import cn.jallano.sidepurchase.R;

public class M_FindPwdActivityTest extends ShopTestCase {

	private M_FindPwdActivity openWithCaptcha() {
		// LoginDialog.isVisible is static, so it is reset to keep a dialog left by another test
		// from changing this screen's flow.
		LoginDialog.isVisible = false;
		M_FindPwdActivity find = Robolectric.buildActivity(M_FindPwdActivity.class).setup().get();
		// The wait needs both the token and the server's code for it, because the code is what
		// gets typed as the captcha below.
		waitFor("captcha", () -> M_LoginActivity.token != null && smsCode(M_LoginActivity.token) != null);
		assertNotNull(((ImageView) find.findViewById(R.id.iv_findpwd_getValicateImg)).getDrawable());
		return find;
	}

	private static void submit(M_FindPwdActivity find, String mobile, String captcha) {
		((EditText) find.findViewById(R.id.findpwd_username)).setText(mobile);
		((EditText) find.findViewById(R.id.findPwd_virification)).setText(captcha);
		find.findViewById(R.id.findPwd_Resetpwd_commit).performClick();
	}

	@Test
	public void setsANewPasswordWithCaptchaAndSmsCodeThenLogsInWithIt() throws Exception {
		String mobile = newUser("secret1");
		M_FindPwdActivity find = openWithCaptcha();
		submit(find, mobile, smsCode(M_LoginActivity.token));
		waitFor("the reset screen", () -> shadowOf(find).peekNextStartedActivity() != null);
		Intent next = shadowOf(find).getNextStartedActivity();
		assertEquals(M_ChangePwdActivity.class.getName(), next.getComponent().getClassName());

		// The intent started by the find screen is passed on to the reset screen. It carries the
		// mobile number shown in the tips line.
		M_ChangePwdActivity reset = Robolectric.buildActivity(M_ChangePwdActivity.class, next).setup().get();
		assertEquals(mobile, ((TextView) reset.findViewById(R.id.tv_resetPwd_tips_phone)).getText().toString());
		((EditText) reset.findViewById(R.id.resetpwd_input_verification)).setText(smsCode(mobile));
		((EditText) reset.findViewById(R.id.resetPwd_input_newpwd)).setText("newpass1");
		reset.findViewById(R.id.resetPwd_confirmReset_commit).performClick();
		waitFor("reset", () -> reset.isFinishing());
		assertEquals("新密码已设置成功", ShadowToast.getTextOfLatestToast());
		assertTrue(AppState.isLoggedIn);

		// The server rejects the old password with code 400 and accepts the new one with code 200.
		assertEquals(400, post("user/login", "userName", mobile, "pwd", CommonUtils.md5("secret1")).getIntValue("code"));
		assertEquals(200, post("user/login", "userName", mobile, "pwd", CommonUtils.md5("newpass1")).getIntValue("code"));
	}

	@Test
	public void refusesABadMobileAndAWrongCaptcha() throws Exception {
		String mobile = newUser("secret1");
		M_FindPwdActivity find = openWithCaptcha();
		submit(find, "123", "1234");
		// A mobile of "123" fails the local format check, so the toast is there at once with no
		// wait for the server.
		assertEquals("  请正确输入手机号格式  ", ShadowToast.getTextOfLatestToast());

		submit(find, mobile, "12345");
		// A wrong captcha is refused by the server, so the test waits for its alert. The screen
		// clears the captcha field and stays put.
		waitFor("refusal", () -> alertMessage() != null);
		assertEquals("图片验证码错误", alertMessage());
		assertEquals("", ((EditText) find.findViewById(R.id.findPwd_virification)).getText().toString());
		assertNull(shadowOf(find).getNextStartedActivity());
	}

	@Test
	public void keepsTheCaptchaShownAfterThePageComesBack() {
		ActivityController<M_FindPwdActivity> controller = Robolectric.buildActivity(M_FindPwdActivity.class).setup();
		ImageView captcha = (ImageView) controller.get().findViewById(R.id.iv_findpwd_getValicateImg);
		waitFor("captcha", () -> captcha.getDrawable() instanceof BitmapDrawable);
		// After pause and resume, the bitmap behind the captcha must still be usable, not
		// recycled.
		controller.pause().resume();
		assertFalse(((BitmapDrawable) captcha.getDrawable()).getBitmap().isRecycled());
	}
}
