/*
 * Tests the store map. It marks the store, shows the user's position, fills a marker info window
 * with the distance, and plans bus, car and walking routes. openMap() reaches the map the way a
 * user does: from store 221's page through its address row, with the app's location set first.
 * route() reports either the first route step or null when the mode was refused. stub.location is
 * cleared after each test.
 */
package com.evritro.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.evritro.ShopTestCase;
import com.evritro.application.DemoApplication;
import com.evritro.bean.StoreInfo;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.jallano.sidepurchase.R;

public class MapActivityTest extends ShopTestCase {
	private MapActivity map;
	private BaiduMap baiduMap;

	@After
	public void deviceBackHome() {
		System.clearProperty("stub.location");
	}

	/** Store 221's page (the app located at its fallback point), then its address row: the map. */
	private void openMap() {
		DemoApplication app = (DemoApplication) RuntimeEnvironment.getApplication();
		app.setLatitude(39.929707);
		app.setLongitude(116.524028);
		NearShopActivity shop = Robolectric.buildActivity(NearShopActivity.class, new Intent().putExtra("STORID", "221"))
				.setup().get();
		TextView address = (TextView) shop.findViewById(R.id.store_address_text);
		// The map is opened only once the store's address has loaded, because the address row
		// passes the store to the map through the started intent.
		waitFor("the store", () -> address.getText().length() > 0);
		shop.findViewById(R.id.nearshop_address_chang).performClick();
		map = Robolectric.buildActivity(MapActivity.class, shadowOf(shop).getNextStartedActivity()).setup().get();
		baiduMap = ((MapView) map.findViewById(R.id.bmapView1)).getMap();
		// Waits for the map's own location data, which is the user marker the assertions compare.
		waitFor("the fix", () -> baiduMap.getLocationData() != null);
	}

	private String infoWindow() {
		return ((TextView) baiduMap.getInfoWindow().getView()).getText().toString();
	}

	/** Picks a route mode; returns the route's first step, or null when the mode was refused. */
	private String route(int mode) {
		// Hiding "next" and resetting toasts lets the wait tell a planned route, when "next"
		// reappears, from a refusal, when a toast appears.
		map.findViewById(R.id.next).setVisibility(View.INVISIBLE);
		ShadowToast.reset();
		map.findViewById(mode).performClick();
		waitFor("the route", () -> map.findViewById(R.id.next).getVisibility() == View.VISIBLE
				|| ShadowToast.getTextOfLatestToast() != null);
		if (ShadowToast.getTextOfLatestToast() != null) {
			return null;
		}
		// Stepping once through the route puts its first step into the info window.
		map.findViewById(R.id.next).performClick();
		return infoWindow();
	}

	@Test
	public void aStoreWithoutAKnownPlaceIsNotMarkedNearZeroZero() {
		StoreInfo store = new StoreInfo();
		store.storeName = "鲜果时光";
		store.storeAdress = "北京市朝阳区朝阳北路甲6号";
		store.storeLat = "39.9355";
		store.storeLng = "116.5302";
		// the app itself has no location yet
		map = Robolectric.buildActivity(MapActivity.class, new Intent().putExtra("STORINFO", store)).setup().get();
		baiduMap = ((MapView) map.findViewById(R.id.bmapView1)).getMap();
		assertEquals("暂无位置信息", ShadowToast.getTextOfLatestToast());
		waitFor("the fix", () -> baiduMap.getLocationData() != null);
		assertTrue(baiduMap.getOverlays().isEmpty());
	}

	@Test
	public void showsTheStoreAndTheUserAndPlansRoutesByBusCarAndOnFoot() {
		openMap();

		// The first overlay is the store marker, placed at store 221's latitude and longitude.
		Marker store = (Marker) baiduMap.getOverlays().get(0);
		assertEquals(39.9355, store.getPosition().latitude, 1e-9);
		assertEquals(116.5302, store.getPosition().longitude, 1e-9);
		assertEquals(39.929707, baiduMap.getLocationData().latitude, 1e-9);
		assertEquals("位置：北京市朝阳区朝阳北路", ((TextView) map.findViewById(R.id.neargoods_getaddress)).getText().toString());
		// The info window is hidden first, so the text read afterwards comes from the simulated
		// marker click.
		baiduMap.hideInfoWindow();
		baiduMap.getOnMarkerClickListener().onMarkerClick(store);
		// The window shows the name, the address and the distance from the user, here 832m.
		assertEquals("鲜果时光\n北京市朝阳区朝阳北路甲6号\n 距离:832m", infoWindow());

		assertTrue(route(R.id.bus).startsWith("从起点向东北乘公交416米"));
		assertTrue(route(R.id.car).startsWith("从起点向东北驾车416米"));
		assertTrue(route(R.id.walk).startsWith("从起点向东北步行416米"));
	}

	@Test
	public void busAndWalkingNeedTheStartInTheStoresCity() {
		// This fix is in Shanghai while the store is in Beijing. Bus planning is refused with a
		// toast, but driving still returns a route heading north-west.
		System.setProperty("stub.location", "31.237015,121.490317");
		openMap();
		assertEquals(null, route(R.id.bus));
		assertEquals("不在同一城市无法查询", ShadowToast.getTextOfLatestToast());
		assertTrue(route(R.id.car).startsWith("从起点向西北驾车"));

		System.clearProperty("stub.location");
		openMap();
		map.findViewById(R.id.neargoods_address_background).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.mapdialog_editText1)).setText("上海市");
		((EditText) dialog.findViewById(R.id.mapdialog_editText2)).setText("黄浦区");
		dialog.findViewById(R.id.mapdialog_queding).performClick();
		waitFor("the address", () -> ((TextView) map.findViewById(R.id.neargoods_getaddress)).getText().toString()
				.equals("位置：上海市黄浦区"));
		// The start marker is the last overlay. After the typed 上海市黄浦区 address it sits at that
		// district's latitude, so walking is refused just as bus was.
		assertEquals(31.237015, ((Marker) baiduMap.getOverlays().get(baiduMap.getOverlays().size() - 1)).getPosition().latitude, 1e-9);
		assertEquals(null, route(R.id.walk));
		assertEquals("不在同一城市无法查询", ShadowToast.getTextOfLatestToast());
		assertTrue(route(R.id.car).startsWith("从起点向西北驾车"));
	}
}
