/*
 * Opens the notice list for store 218, checks the whole rendered text of the list, taps the second
 * notice and follows it to the article screen. The article's title and date are checked as screen
 * text, and its body as the HTML loaded into the WebView.
 */
package com.evritro.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.evritro.ShopTestCase;

import org.junit.Test;
import org.robolectric.Robolectric;

import cn.jallano.sidepurchase.R;

/** A store's notices (资讯列表) and one article. */
public class GongGao_NearStoreTest extends ShopTestCase {

	@Test
	public void listsAStoresNoticesAndOpensOne() {
		// This screen takes the store id under "STOREID", while the other screens tested here use
		// "STORID".
		GongGao_NearStore notices = Robolectric.buildActivity(GongGao_NearStore.class, new Intent().putExtra("STOREID", "218")).setup().get();
		View screen = notices.getWindow().getDecorView();
		waitFor("notices", () -> withText(screen, "营业时间调整通知") != null);
		assertEquals("资讯列表\n\n朝阳北路店周末粮油特价\n本周末粮油全场特价。\n2025-03-01\n营业时间调整通知\n即日起营业至22点。\n2025-02-20\n",
				shown(screen));
		((ListView) notices.findViewById(R.id.gonggao_listView1)).getChildAt(2).findViewById(R.id.gonggao_lv).performClick();
		Intent articleIntent = shadowOf(notices).getNextStartedActivity();
		GongLvItem_Activity article = Robolectric.buildActivity(GongLvItem_Activity.class, articleIntent).setup().get();
		// Waits for the article's date text, which appears only after its data arrive.
		waitFor("article", () -> withText(article.getWindow().getDecorView(), "2025") != null);
		assertTrue(shown(article.getWindow().getDecorView()).startsWith("资讯详情\n营业时间调整通知\n2025-02-20\n"));
		// The body is loaded through loadDataWithBaseURL, so its HTML is read back from the
		// WebView shadow rather than from the screen text.
		assertTrue(shadowOf((WebView) article.findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data
				.contains("<p>即日起营业时间调整为08:00-22:00。</p>"));
	}
}
