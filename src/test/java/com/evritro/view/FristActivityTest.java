/*
 * Runs the launch screen FristActivity under Robolectric and checks where it sends the user next.
 * On a first run it goes to the guide, and on later runs to the home tabs, logging in silently
 * with the saved account. It also opens a store from a desktop shortcut and goods from a push.
 * launch builds the activity, advances the main looper past the splash, checks that the launcher
 * finished and returns the next started intent. laterRun stores a "count" preference of 2, which
 * is what marks a start as a later run here. The push fields on FristActivity are static and
 * outlive each activity, so clearPushState resets them after every test.
 */
package com.evritro.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.view.ViewPager;

import cn.jallano.sidepurchase.R;

import com.evritro.ShopTestCase;

import common.util.AppState;
import common.util.ShopActionHelper;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class FristActivityTest extends ShopTestCase {

	/**
	 * ISPush and RETURN are static, so values left by one test would otherwise reach the next
	 * test's launch; false and -1 are the values they are reset to.
	 */
	@After
	public void clearPushState() {
		FristActivity.ISPush = false;
		FristActivity.RETURN = -1;
	}

	/** Starts the launcher as the phone does (or with the given intent) and runs its splash; returns the next screen. */
	private static Intent launch(Intent intent) {
		Activity first = Robolectric.buildActivity(FristActivity.class, intent).setup().get();
		// Advances the main looper clock by four seconds so that delayed work the splash posted
		// within that time runs; the wait below covers anything that finishes later.
		ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
		waitFor("the screen after the splash", () -> shadowOf(first).peekNextStartedActivity() != null);
		// The launcher must finish once it hands over to the next screen; the assertion fails if
		// it stays open.
		assertTrue(first.isFinishing());
		// Unlike the peek used in the wait, getNextStartedActivity takes the intent off the queue,
		// so each launch's result is read once.
		return shadowOf(first).getNextStartedActivity();
	}

	/** Not the first run. */
	private static Context laterRun() {
		Context app = RuntimeEnvironment.getApplication();
		// commit writes synchronously, so the count is in place before the launcher reads it.
		app.getSharedPreferences("count", Context.MODE_PRIVATE).edit().putInt("count", 2).commit();
		return app;
	}

	@Test
	public void theFirstRunOpensTheGuideWhoseLastPageOpensTheHomeTabs() {
		// No count is saved in this test, so the launch takes the first-run path to the guide.
		Intent guide = launch(null);
		assertEquals(GuidingActivity.class.getName(), guide.getComponent().getClassName());

		GuidingActivity guiding = Robolectric.buildActivity(GuidingActivity.class, guide).setup().get();
		ViewPager pager = (ViewPager) guiding.findViewById(R.id.viewPager_guide);
		assertEquals(3, pager.getAdapter().getCount());
		// The guide has three pages, and moving to index 2, the last one, is what starts
		// HomesActivity.
		pager.setCurrentItem(2);
		waitFor("the home tabs", () -> shadowOf(guiding).peekNextStartedActivity() != null);
		assertEquals(HomesActivity.class.getName(), shadowOf(guiding).getNextStartedActivity().getComponent().getClassName());
		assertTrue(guiding.isFinishing());
	}

	@Test
	public void aLaterStartLogsInSilentlyWithTheSavedAccountAndGoesStraightHome() throws Exception {
		String mobile = newUser("secret7");
		// A wrong password is saved first: the launcher must still go home, but the silent login
		// fails, so the user stays logged out and no token is set.
		saveAccount(laterRun(), mobile, "wrong7");
		assertEquals(HomesActivity.class.getName(), launch(null).getComponent().getClassName());
		assertFalse(AppState.isLoggedIn);
		assertNull(M_LoginActivity.token);

		saveAccount(laterRun(), mobile, "secret7");
		assertEquals(HomesActivity.class.getName(), launch(null).getComponent().getClassName());
		assertTrue(AppState.isLoggedIn);
		// After the silent login succeeds, a new user holds one voucher, and the stored token is
		// accepted by a call that needs it (code 200).
		assertEquals(1, ShopActionHelper.voucherCount);
		assertEquals(200, post("favorite/myStore", "token", M_LoginActivity.token).getIntValue("code"));
	}

	@Test
	public void aFavouriteStoresDesktopShortcutReopensThatStore() {
		// The launcher is built first, and the test relies on this to set up the static
		// mCollectShopHandler used below.
		Robolectric.buildActivity(FristActivity.class).setup();
		// true asks for a shortcut to be added; the last broadcast sent is then the launcher's
		// install request.
		FristActivity.mCollectShopHandler.onSubmit("220", "物美便利(十里堡店)", "http://www.shop.example/img/logo1.png", true);
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		Intent install = sent.get(sent.size() - 1);
		assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", install.getAction());
		assertEquals("物美便利(十里堡店)", install.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
		// the store's logo (48 px wide), not the app's icon
		assertEquals(48, ((Bitmap) install.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON)).getWidth());

		Intent shortcut = install.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
		// Launching FristActivity with the shortcut's own intent starts the store screen during
		// setup, so no looper idling is needed before reading it.
		Activity launcher = Robolectric.buildActivity(FristActivity.class, shortcut).setup().get();
		Intent store = shadowOf(launcher).getNextStartedActivity();
		assertEquals(NearShopActivity.class.getName(), store.getComponent().getClassName());
		assertEquals("220", store.getStringExtra("STORID"));
		assertEquals(1, store.getIntExtra("RETURN", 0));
		assertTrue(launcher.isFinishing());

		// false asks for removal; the uninstall broadcast carries the same name and a
		// FristActivity intent with the same "STORID" as the installed shortcut.
		FristActivity.mCollectShopHandler.onSubmit("220", "物美便利(十里堡店)", null, false);
		sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		Intent remove = sent.get(sent.size() - 1);
		assertEquals("com.android.launcher.action.UNINSTALL_SHORTCUT", remove.getAction());
		assertEquals("物美便利(十里堡店)", remove.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
		Intent removed = remove.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
		assertEquals(FristActivity.class.getName(), removed.getComponent().getClassName());
		assertEquals("220", removed.getStringExtra("STORID"));
	}

	@Test
	public void aGoodsPushOfType1OpensTheGoodsItNames() {
		laterRun();
		// ext_type gives the kind of push and id gives the goods; for type "1" only the goods id
		// passed on as GOODSID is checked.
		Intent goods = launch(new Intent().putExtra("ext_type", "1").putExtra("id", "20852"));
		assertEquals("20852", goods.getStringExtra("GOODSID"));
	}

	@Test
	public void aPushMessageOpensItsGoodsAfterTheSplash() {
		laterRun();
		// A type "5" push goes through launch as well, so the goods screen opens only after the
		// splash has run.
		Intent goods = launch(new Intent().putExtra("ext_type", "5").putExtra("id", "20852"));
		assertEquals(GoodDerailActivity.class.getName(), goods.getComponent().getClassName());
		assertEquals("20852", goods.getStringExtra("GOODSID"));
	}
}
