/*
 * Checks the nearby goods tab Home_NearGoods: goods sorted by distance from the location fix, a
 * second location, paging with a failed page in between, and the first page shown again offline.
 * open waits until the application's latitude matches the stub.location property, or the built-in
 * default when it is unset, and only then opens the tab. rows turns the list into the first goods
 * name followed by each row's distance. restore clears stub.location after each test.
 */
package com.evritro.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.AbsListView;
import android.widget.ListView;

import com.evritro.ShopTestCase;
import com.sun.net.httpserver.HttpServer;
import com.evritro.application.DemoApplication;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;

import cn.jallano.sidepurchase.R;

import java.net.InetSocketAddress;

/** The nearby goods tab (附近商品). */
public class Home_NearGoodsTest extends ShopTestCase {

	@After
	public void restore() {
		System.clearProperty("stub.location");
	}

	/** The tab opened on a new home screen, once its goods are listed. */
	private static Home_NearGoods open() {
		HomesActivity homes = Robolectric.buildActivity(HomesActivity.class).setup().get();
		DemoApplication app = (DemoApplication) homes.getApplication();
		// Only the latitude is compared; the comma after it stops a shorter latitude from matching
		// as a prefix of a longer one.
		waitFor("the fix", () -> System.getProperty("stub.location", "39.929707,").startsWith(app.getLatitude() + ","));
		Home_NearGoods tab = tab(homes, Home_NearGoods.class);
		waitFor("the goods", () -> ((ListView) tab.findViewById(R.id.neargood_layout)).getAdapter() != null);
		return tab;
	}

	/** The first row's goods, then each row's distance. */
	private static String rows(Home_NearGoods tab) {
		ListView list = (ListView) tab.findViewById(R.id.neargood_layout);
		// Row views are built straight from the adapter, so rows below the screen are included
		// too; the last line of each row's text is its distance.
		String rows = shown(list.getAdapter().getView(0, null, list)).split("\n")[0] + ":";
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			String[] texts = shown(list.getAdapter().getView(i, null, list)).split("\n");
			rows += " " + texts[texts.length - 1];
		}
		return rows;
	}

	@Test
	public void listsTheGoodsNearestFirstWhereverTheUserIsPageByPageAndShowsTheFirstPageOffline() throws Exception {
		Home_NearGoods here = open();
		assertEquals("位置：北京市朝阳区朝阳北路", Home_NearGoods.addressText.getText().toString());
		// Ten goods make up the first page, listed nearest first.
		assertEquals("金龙鱼调和油 5L: 235m 235m 235m 235m 833m 833m 980m 980m 980m 2.1km", rows(here));

		// A second location, set before a new home screen is built, changes both the order and the
		// distances.
		System.setProperty("stub.location", "39.9228,116.5012");
		Home_NearGoods there = open();
		String firstPage = "乐事薯片 原味 104g: 0m 0m 1.1km 1.1km 1.1km 2.3km 2.3km 2.3km 2.3km 2.9km";
		assertEquals(firstPage, rows(there));
		ListView list = (ListView) there.findViewById(R.id.neargood_layout);
		shadowOf(list).performItemClick(0);
		Intent detail = shadowOf(there).getNextStartedActivity();
		assertEquals(GoodDerailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("20858", detail.getStringExtra("GOODSID"));

		// the end of the list asks for the next page (11 goods are shown, ten to a page), again after a failure
		// (a gateway's error page in place of the shop's answer)
		HttpServer gateway = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// Any path gets status 502 and an HTML body.
		gateway.createContext("/", exchange -> {
			byte[] page = "<html><body>502 Bad Gateway</body></html>".getBytes("UTF-8");
			exchange.sendResponseHeaders(502, page.length);
			exchange.getResponseBody().write(page);
			exchange.close();
		});
		gateway.start();
		// The real server address is kept so it can be put back for the retry.
		String server = System.getProperty("shop.server");
		System.setProperty("shop.server", "http://127.0.0.1:" + gateway.getAddress().getPort());
		// Reporting rows 0 to 9 visible out of 10, followed by the idle state, asks for page 2.
		shadowOf(list).getOnScrollListener().onScroll(list, 0, 10, 10);
		shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		waitFor("the failure", () -> "加载数据失败，请重新再试".equals(alertMessage()));
		gateway.stop(0);
		System.setProperty("shop.server", server);
		shadowOf(list).getOnScrollListener().onScroll(list, 0, 10, 10);
		shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		// Page 2 holds a single goods item, so the list grows by exactly one distance.
		waitFor("page 2", () -> rows(there).equals(firstPage + " 2.9km"));

		goOffline();
		// After goOffline, a new tab still lists the same first page.
		assertEquals(firstPage, rows(Robolectric.buildActivity(Home_NearGoods.class).setup().get()));
	}
}
