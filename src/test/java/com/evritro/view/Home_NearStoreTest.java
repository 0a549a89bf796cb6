/*
 * Drives the nearby-stores tab of the home screen under Robolectric. It checks the order of the
 * store list and its category filter, the address dialog that re-sorts the stores from a typed
 * district or from a fresh location fix, and the fallback to cached categories when offline. Each
 * test calls open() first, which fills the shared tab and screen fields that storeNames() and the
 * assertions read. The stub.location system property steers the location fix, and it is cleared
 * after each test so that a failing value cannot reach the next one.
 */
package com.evritro.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.evritro.ShopTestCase;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.jallano.sidepurchase.R;
import cn.jallano.sidepurchase.database.LocalStore;

import common.util.ShopActionHelper;

/** The nearby stores tab (身边商铺). */
public class Home_NearStoreTest extends ShopTestCase {
	private Home_NearStore tab;
	private View screen;

	@After
	public void restore() {
		System.clearProperty("stub.location");
	}

	private void open() {
		// The tab is taken from a fully set-up HomesActivity, so it loads its data as it would
		// inside the real home screen.
		tab = tab(Robolectric.buildActivity(HomesActivity.class).setup().get(), Home_NearStore.class);
		screen = tab.getWindow().getDecorView();
		// The list loads asynchronously, so the wait needs both a category label (便利店) and a store
		// name (华联超市) to be on screen before any assertion runs.
		waitFor("stores", () -> withText(screen, "便利店") != null && withText(screen, "华联超市") != null);
	}

	/** The store names the list shows, one per line. */
	private String storeNames() {
		// Rows are built through the adapter rather than read as ListView children. This covers
		// every row, including any that are not laid out.
		ListView list = (ListView) tab.findViewById(R.id.listview_storemassage);
		String names = "";
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Only the first line of each row's text is kept, which is the name. A row showing
			// "华联超市(朝阳北路店)\n周末特价\n…\n235m" contributes "华联超市(朝阳北路店)\n".
			names += shown(list.getAdapter().getView(i, null, list)).split("\n")[0] + "\n";
		}
		return names;
	}

	@Test
	public void listsNearbyStoresByCategoryNearestFirst() {
		open();
		// The expected names are listed nearest first. The full-row check pins the name, notice,
		// address and distance lines of the 235m store.
		assertEquals("华联超市(朝阳北路店)\n鲜果时光\n华联超市(青年路店)\n物美便利(十里堡店)\n", storeNames());
		assertTrue(shown(screen).contains("华联超市(朝阳北路店)\n周末特价\n北京市朝阳区朝阳北路101号\n235m\n"));

		withText(screen, "便利店").performClick();
		// Picking the 便利店 category narrows the list to its single store.
		waitFor("convenience stores", () -> storeNames().equals("物美便利(十里堡店)\n"));
		shadowOf((ListView) tab.findViewById(R.id.listview_storemassage)).performItemClick(0);
		// A row click starts the store page and passes the store's id in the STORID extra, here
		// 220.
		assertEquals("220", shadowOf(tab).getNextStartedActivity().getStringExtra("STORID"));
	}

	@Test
	public void aChangedAddressSortsTheStoresFromThereUntilRelocated() {
		open();
		tab.findViewById(R.id.neargoods_address_background).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.mapdialog_editText2)).setText("东城区");
		dialog.findViewById(R.id.mapdialog_queding).performClick();
		// Only the first two names are waited for because sorting from 东城区 moves these two stores
		// ahead of the others.
		waitFor("stores from 东城区", () -> storeNames().startsWith("物美便利(十里堡店)\n华联超市(青年路店)\n"));
		assertEquals("位置：北京市东城区", Home_NearStore.addressText.getText().toString());
		// The distance is now measured from the typed district, so the 十里堡 store shows 6.9km
		// rather than a distance from the device's fix.
		assertTrue(shown(screen).contains("物美便利(十里堡店)\n北京市朝阳区十里堡路2号\n6.9km\n"));

		tab.findViewById(R.id.neargoods_address_background).performClick();
		// again_location discards the typed address and locates the device again, which restores
		// the original order and address text.
		ShadowDialog.getLatestDialog().findViewById(R.id.again_location).performClick();
		waitFor("stores from here again", () -> storeNames().startsWith("华联超市(朝阳北路店)\n"));
		assertEquals("位置：北京市朝阳区朝阳北路", Home_NearStore.addressText.getText().toString());

		// a failed relocation lets go of the loading view
		System.setProperty("stub.location", "0,0");
		tab.findViewById(R.id.neargoods_address_background).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.again_location).performClick();
		waitFor("the failure", () -> "重新定位失败".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(ShopActionHelper.isRequesting);
	}

	@Test
	public void offlineTheCategoriesComeFromTheCache() {
		open();
		LocalStore cache = new LocalStore(RuntimeEnvironment.getApplication());
		// The online load writes the categories to the nearShopTable cache. The test waits for
		// that write and closes the table before going offline, so the next activity can open it.
		waitFor("cached categories", () -> cache.queryJson(LocalStore.nearShopTable) != null);
		cache.close(LocalStore.nearShopTable);
		goOffline();
		// This builds Home_NearStore as a standalone activity, so it starts fresh with no network
		// and has to read the categories from the cache.
		View offline = Robolectric.buildActivity(Home_NearStore.class).setup().get().getWindow().getDecorView();
		waitFor("categories from the cache", () -> withText(offline, "水果店") != null);
		assertEquals("  当前网络不可用，请检查网络后再试~  ", ShadowToast.getTextOfLatestToast());
	}
}
