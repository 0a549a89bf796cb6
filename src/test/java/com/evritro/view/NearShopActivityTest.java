/*
 * Tests a store's page. It checks the store details, voucher, notice and promotion goods;
 * favouriting and unfavouriting with the desktop shortcuts broadcast for each; and opening a
 * scanned store without a login. open() first builds the home screen and waits for a location, so
 * the page can show a distance. The shared store and screen fields serve every assertion, and
 * next() consumes one started intent per call.
 */
package com.evritro.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.evritro.ShopTestCase;
import com.evritro.application.DemoApplication;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.jallano.sidepurchase.R;
import cn.jallano.sidepurchase.database.LocalStore;
import common.util.LoginDialog;
import common.util.ShopActionHelper;

/** A store's page (店铺详情). */
public class NearShopActivityTest extends ShopTestCase {
	private NearShopActivity store;
	private View screen;

	/** Opens the store the way the app reaches it once the home screen has located the user. */
	private void open(Intent intent) {
		Robolectric.buildActivity(HomesActivity.class).setup();
		DemoApplication app = (DemoApplication) RuntimeEnvironment.getApplication();
		// The store page shows a distance from the user, so the home screen must have stored a
		// latitude in the application first.
		waitFor("location", () -> app.getLatitude() != 0);
		store = Robolectric.buildActivity(NearShopActivity.class, intent).setup().get();
		screen = store.getWindow().getDecorView();
		waitFor("store", () -> withText(screen, "真便宜") != null);
	}

	/**
	 * Each call takes the next started intent off the queue, so consecutive clicks are checked in
	 * order.
	 */
	private Intent next() {
		return shadowOf(store).getNextStartedActivity();
	}

	@Test
	public void showsTheStoreItsVoucherNoticeAndPromotionGoods() {
		open(new Intent().putExtra("STORID", "218"));
		assertTrue(shown(screen).contains("华联超市(朝阳北路店)\n周末特价\n营业时间：08:00-22:00\n"));
		assertTrue(shown(screen).contains("北京市朝阳区朝阳北路101号\n234m\n"));
		// The first voucher card reads amount, unit, store name and then a remaining count.
		assertTrue(shown(store.findViewById(R.id.store_youhuiquan1)).startsWith("5\n元\n华联超市(朝阳北路店)\n剩余: "));
		assertTrue(shown(screen).contains("店铺资讯：\n朝阳北路店周末粮油特价\n"));
		assertTrue(shown(screen).contains("周末特价\n金龙鱼调和油 5L\n"));
		GridView goods = (GridView) ((ListView) store.findViewById(R.id.nearshop_gridView2)).getChildAt(0).findViewById(R.id.first_activity_gridview);
		// The first promotion row's grid holds four goods.
		assertEquals(4, goods.getChildCount());

		store.findViewById(R.id.store_youhuiquan_rl).performClick();
		// With only one voucher, the voucher row shows a toast instead of opening a list.
		assertEquals("暂无更多优惠券", ShadowToast.getTextOfLatestToast());
		store.findViewById(R.id.nearshop_zixun).performClick();
		assertEquals("218", next().getStringExtra("STOREID"));
		store.findViewById(R.id.nearshop_first_text5).performClick();
		assertEquals("全部商品", next().getStringExtra("TEXT"));
		((ListView) store.findViewById(R.id.nearshop_gridView2)).getChildAt(0).performClick();
		assertEquals("501", next().getStringExtra("PID"));
	}

	@Test
	public void favouritesAStoreWithADesktopShortcutThatOpensItAgain() throws Exception {
		Intent shortcut = new Intent().putExtra("STORID", "218");
		// Starting FristActivity with STORID, as the desktop shortcut does, forwards straight to
		// the store page.
		FristActivity start = Robolectric.buildActivity(FristActivity.class, shortcut).setup().get();
		Intent opened = shadowOf(start).getNextStartedActivity();
		assertEquals(NearShopActivity.class.getName(), opened.getComponent().getClassName());
		open(opened);
		logIn(store, newUser("abc123"), "abc123");
		// pigView is the shared savings button set up by ShopActionHelper, and it opens
		// SaveMonery_Activity.
		ShopActionHelper.pigView.performClick();
		assertEquals(SaveMonery_Activity.class.getName(), next().getComponent().getClassName());

		store.findViewById(R.id.nearshop_collect).performClick();
		waitFor("favourite", () -> "收藏店铺成功".equals(ShadowToast.getTextOfLatestToast()));
		List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		// The latest broadcast is the launcher's install request, carrying the store name and an
		// intent that reopens store 218.
		Intent install = broadcasts.get(broadcasts.size() - 1);
		assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", install.getAction());
		assertEquals("华联超市(朝阳北路店)", install.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
		assertEquals("218", ((Intent) install.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT)).getStringExtra("STORID"));
		assertEquals("218", post("favorite/myStore", "token", M_LoginActivity.token).getJSONArray("data").getJSONObject(0).getString("storeId"));

		// A second click on the same button unfavourites the store. It broadcasts the uninstall
		// request and empties the server's list.
		store.findViewById(R.id.nearshop_collect).performClick();
		waitFor("unfavourite", () -> "取消店铺收藏成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("com.android.launcher.action.UNINSTALL_SHORTCUT", broadcasts.get(broadcasts.size() - 1).getAction());
		assertTrue(post("favorite/myStore", "token", M_LoginActivity.token).getJSONArray("data").isEmpty());
	}

	@Test
	public void aScannedStoreGoesToTheScanHistoryAndAsksForALoginToFavouriteIt() {
		// FROM 1 marks a store reached by scanning. Without a login the page shows the login
		// dialog and records the store in the local scan history.
		open(new Intent().putExtra("STORID", "221").putExtra("FROM", 1));
		assertTrue(LoginDialog.dialog.isShowing());
		LocalStore history = new LocalStore(RuntimeEnvironment.getApplication());
		waitFor("scan history", () -> history.queryCaptureHistory().size() == 1);
		assertEquals("鲜果时光", history.queryCaptureHistory().get(0).get("STORENAME"));
		history.close(LocalStore.captureHistoryTable);
	}
}
