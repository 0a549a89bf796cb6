/*
 * Drives the promotion news screen: it waits for the news list to load, checks its first rows,
 * opens the head-store pop-up and picks one head store to filter the news, then clicks a news row
 * and checks the store id that the next screen receives.
 */
package com.evritro.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;

import com.evritro.ShopTestCase;
import com.evritro.bean.AllStore;

import common.util.ShopActionHelper;

import org.junit.Test;
import org.robolectric.Robolectric;

import cn.jallano.sidepurchase.R;

/** Promotion news across the head stores (促销资讯). */
public class PromotionActivityTest extends ShopTestCase {

	@Test
	public void listsPromotionNewsOfAllOrOneHeadStore() {
		PromotionActivity news = Robolectric.buildActivity(PromotionActivity.class).setup().get();
		View screen = news.getWindow().getDecorView();
		ListView list = (ListView) news.findViewById(R.id.promot_list);
		waitFor("news", () -> list.getAdapter() != null);
		// the head stores for the pop-up are a request of their own
		waitForRequests();
		assertEquals(5, list.getAdapter().getCount());
		assertTrue(shown(screen).startsWith("促销资讯\n全部店铺\n>\n鲜果时光\n鲜果时光水果节\n2025-03-05\n华联超市(青年路店)\n"));
		news.findViewById(R.id.promotion_headstore_rl).performClick();
		// The pop-up's list is read from ShopActionHelper.popupView after the click that opens it;
		// row 0 is the all-head-stores entry, so real head stores start at index 1.
		ListView heads = (ListView) ShopActionHelper.popupView.findViewById(R.id.promotion_popw_list);
		assertEquals("全部总店", ((AllStore.AllData) heads.getAdapter().getItem(0)).storeName);
		// Index 2 is the second real head store, and its news fits in a single row.
		shadowOf(heads).performItemClick(2);
		waitFor("news of 物美", () -> withText(screen, "十里堡店24小时营业") != null && list.getAdapter().getCount() == 1);
		assertTrue(shown(screen).startsWith("促销资讯\n物美便利\n>\n物美便利(十里堡店)\n"));
		shadowOf(list).performItemClick(0);
		// The clicked news row passes its store id to the next screen under the STOREID extra.
		assertEquals("220", shadowOf(news).getNextStartedActivity().getStringExtra("STOREID"));
	}
}
