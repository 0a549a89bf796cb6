package com.evritro;

import static org.junit.Assert.fail;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.evritro.utils.PreferenceUtils;
import com.evritro.view.M_LoginActivity;

import common.http.NetworkTaskStarter;
import common.util.AppState;
import common.util.CommonUtils;
import common.util.LoginCallback;
import common.util.LoginHelper;
import common.util.ShopActionHelper;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import shop.server.ShopServer;

/**
 * Starts the replacement shop server in-process (once), points the app at it and clears the app's static state
 * before each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ShopTestCase {
	private static ShopServer server;
	private static final Map<String, String> smsCodes = new ConcurrentHashMap<String, String>();
	private static final AtomicInteger mobiles = new AtomicInteger((int) (System.nanoTime() % 10000000));

	@Before
	public void startServerAndReset() throws Exception {
		if (server == null) {
			final PrintStream console = System.out;
			final Pattern sms = Pattern.compile("\\[shop\\] (?:SMS to|captcha for) (\\w+): (\\d+)");
			System.setOut(new PrintStream(console, true, "UTF-8") {
				@Override
				public void println(String line) {
					Matcher m = sms.matcher(String.valueOf(line));
					if (m.find()) {
						smsCodes.put(m.group(1), m.group(2));
					}
					super.println(line);
				}
			});
			server = ShopServer.start(0);
		}
		// answers to the previous test's requests run now, before its state is reset, not in this test
		waitForRequests();
		System.setProperty("shop.server", "http://127.0.0.1:" + server.port());
		AppState.isLoggedIn = false;
		AppState.pendingAction = null;
		M_LoginActivity.token = null;
		M_LoginActivity.combinedKey = null;
		ShopActionHelper.isRequesting = false;
		ShopActionHelper.pigView = null;
		ShopActionHelper.pigCount = ShopActionHelper.voucherCount = 0;
		Field preferences = PreferenceUtils.class.getDeclaredField("preferences");
		preferences.setAccessible(true);
		preferences.set(null, null);
	}

	protected static ShopServer server() {
		return server;
	}

	/** Runs the main looper until the condition holds (requests answer on a background thread). */
	protected static void waitFor(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			ShadowLooper.idleMainLooper();
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		fail("timed out waiting for " + what);
	}

	/** Runs the main looper until no request is on its way, then once more for the last answers. */
	protected static void waitForRequests() {
		waitFor("the requests", () -> Thread.getAllStackTraces().keySet().stream().noneMatch(thread -> Arrays
				.stream(thread.getStackTrace()).anyMatch(frame -> frame.getClassName().startsWith(NetworkTaskStarter.class.getName()))));
		ShadowLooper.idleMainLooper();
	}

	/** Takes the device off the network: mobile and wifi disconnected. */
	protected static void goOffline() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		for (int type : new int[] { ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI }) {
			Shadows.shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, NetworkInfo.State.DISCONNECTED));
		}
	}

	/** The message of the latest alert dialog, or null when none was shown. */
	protected static String alertMessage() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return dialog == null ? null : String.valueOf(Shadows.shadowOf(dialog).getMessage());
	}

	/** The last SMS code the server sent to this mobile, or the captcha it drew for this token. */
	protected static String smsCode(String mobile) {
		return smsCodes.get(mobile);
	}

	/** A mobile number that no earlier test has used. */
	protected static String newMobile() {
		return "138" + String.format("%08d", mobiles.incrementAndGet() % 100000000);
	}

	/** A plain form POST to the shop server, for a test's own set-up. */
	protected static JSONObject post(String path, String... nameValues) throws Exception {
		StringBuilder body = new StringBuilder();
		for (int i = 0; i < nameValues.length; i += 2) {
			body.append(i == 0 ? "" : "&").append(nameValues[i]).append('=')
					.append(URLEncoder.encode(nameValues[i + 1], "UTF-8"));
		}
		HttpURLConnection conn = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port() + "/webapi/" + path)
				.openConnection();
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		OutputStream out = conn.getOutputStream();
		out.write(body.toString().getBytes("UTF-8"));
		out.close();
		InputStream in = conn.getInputStream();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		for (int b; (b = in.read()) >= 0;) {
			bytes.write(b);
		}
		return JSON.parseObject(bytes.toString("UTF-8"));
	}

	/** Registers and validates a new account on the server; returns its mobile. */
	protected static String newUser(String password) throws Exception {
		String mobile = newMobile();
		String token = post("user/register", "mobile", mobile, "pwd", CommonUtils.md5(password)).getString("token");
		post("user/validate", "token", token, "mobile", mobile, "validate", smsCode(mobile));
		return mobile;
	}

	/** Saves the account as a login does, for the app's silent login to replay. */
	protected static void saveAccount(Context context, String mobile, String password) {
		PreferenceUtils.saveConfig(context, "MOBILE", mobile);
		PreferenceUtils.saveConfig(context, "PWD", CommonUtils.md5(password));
	}

	/** Logs in the way the app does silently: saved credentials replayed by LoginHelper.autoLogin. */
	protected static void logIn(Activity activity, String mobile, String password) {
		saveAccount(activity, mobile, password);
		LoginHelper.autoLogin(activity, new LoginCallback() {
			@Override
			public void onSuccess() {
			}
		});
		// a login still answering from an earlier test saves its own mobile; wait for this one's
		waitFor("login", () -> AppState.isLoggedIn && mobile.equals(PreferenceUtils.getConfig(activity, "MOBILE", null)));
	}

	/** A tab of the home screen, built as its TabHost would start it inside it (Robolectric's TabHost starts none). */
	protected static <T extends Activity> T tab(Activity homes, Class<T> type) {
		ActivityController<T> tab = Robolectric.buildActivity(type);
		Shadows.shadowOf(tab.get()).setParent(homes);
		return tab.setup().get();
	}

	/** A new account, logged in before any screen opens (as the personal centre's gate requires); returns its mobile. */
	protected static String loggedInUser() throws Exception {
		String mobile = newUser("secret1");
		logIn(Robolectric.buildActivity(Activity.class).setup().get(), mobile, "secret1");
		return mobile;
	}

	/** The texts of the shown TextViews under the view, one per line. */
	protected static String shown(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return "";
		}
		String text = view instanceof TextView ? ((TextView) view).getText() + "\n" : "";
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			text += shown(((ViewGroup) view).getChildAt(i));
		}
		return text;
	}

	/** The first shown TextView under the view whose text starts with the given text, or null. */
	protected static TextView withText(View view, String text) {
		if (view.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (view instanceof TextView && ((TextView) view).getText().toString().startsWith(text)) {
			return (TextView) view;
		}
		TextView found = null;
		for (int i = 0; found == null && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			found = withText(((ViewGroup) view).getChildAt(i), text);
		}
		return found;
	}
}
