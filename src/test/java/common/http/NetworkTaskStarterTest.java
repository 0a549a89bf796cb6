/*
 * Checks the network layer against the test server. A login through the helper stores a session
 * token. NetworkTaskStarter.execute sends one encrypted and one plain request, each with a
 * callback that receives the raw reply. A refused automatic login surfaces the server's message in
 * an alert. Each test first registers a fresh user with newUser().
 */
package common.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;

import com.evritro.ShopTestCase;
import com.evritro.utils.PreferenceUtils;
import com.evritro.view.M_LoginActivity;
import com.alibaba.fastjson.JSON;

import common.util.AppState;
import common.util.CommonUtils;
import common.util.LoginHelper;
import common.util.SecretKeyDecryptor;

import info.response.ResponseG_ShoppingCart_postindent_data;
import info.response.ResponseM_PC_Address;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;

public class NetworkTaskStarterTest extends ShopTestCase {

	@Test
	public void loginHelperReachesTheServerAndKeepsItsSession() throws Exception {
		String mobile = newUser("pass1234");
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

		logIn(activity, mobile, "pass1234");

		// The token is 32 lowercase hex characters, and combinedKey starts with the same 24.
		assertTrue(M_LoginActivity.token.matches("[0-9a-f]{32}"));
		assertEquals(M_LoginActivity.token.substring(0, 24), M_LoginActivity.combinedKey.substring(0, 24));
	}

	@Test
	public void anEncryptedRequestRoundTripsThroughTheServer() throws Exception {
		String mobile = newUser("pass1234");
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		logIn(activity, mobile, "pass1234");

		RequestParams params = new RequestParams();
		params.url = "https://api.shop.example/webapi/userCenter/postAddress";
		// With useEncryption set, the reply's data field comes back encrypted and is opened with
		// SecretKeyDecryptor.
		params.useEncryption = true;
		params.params = new HashMap<String, Object>();
		params.params.put("userName", "张三");
		params.params.put("mobile", mobile);
		params.params.put("userAddr", "朝阳北路1号");
		// A one-slot array lets the lambda hand back the reply, and waitFor polls until it is set.
		final String[] reply = new String[1];
		NetworkTaskStarter.execute(activity, params, response -> reply[0] = response, 1);
		waitFor("postAddress", () -> reply[0] != null);

		// ResponseG_ShoppingCart_postindent_data is used here for its code and data fields.
		ResponseG_ShoppingCart_postindent_data sealed = JSON.parseObject(reply[0], ResponseG_ShoppingCart_postindent_data.class);
		assertEquals(200, sealed.code);
		assertTrue(SecretKeyDecryptor.decrypt(sealed.data).contains("朝阳北路1号"));

		// The same params object is reused for a plain request, and reply is cleared so the
		// earlier answer is not read again.
		params.url = "http://www.shop.example/webapi/userCenter/getAddress";
		params.useEncryption = false;
		params.params = new HashMap<String, Object>();
		params.params.put("token", M_LoginActivity.token);
		reply[0] = null;
		NetworkTaskStarter.execute(activity, params, response -> reply[0] = response, 1);
		waitFor("getAddress", () -> reply[0] != null);
		assertEquals("张三", JSON.parseObject(reply[0], ResponseM_PC_Address.class).data.get(0).userName);
	}

	@Test
	public void aRefusedLoginReachesTheCallerAsItsMessage() throws Exception {
		String mobile = newUser("pass1234");
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		PreferenceUtils.saveConfig(activity, "MOBILE", mobile);
		// The saved password is kept as an MD5 digest, so the wrong one is saved the same way to
		// make the server refuse it.
		PreferenceUtils.saveConfig(activity, "PWD", CommonUtils.md5("wrong"));
		// The empty callback is not expected to run; the outcome is read from the alert instead.
		LoginHelper.autoLogin(activity, () -> {
		});

		waitFor("the alert", () -> ShadowDialog.getLatestDialog() != null);
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("用户名或密码错误", Shadows.shadowOf(alert).getMessage().toString());
		assertFalse(AppState.isLoggedIn);
	}
}
