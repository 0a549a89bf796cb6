/*
 * Opens store 218's goods grid and its in-store search screen and compares each screen's visible
 * text, joined line by line by shown, against the expected start or whole.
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

import org.junit.Test;
import org.robolectric.Robolectric;

import cn.jallano.sidepurchase.R;

/** A store's goods (全部商品) and a search within the store. */
public class C_NearShopGoodsActivityTest extends ShopTestCase {

	@Test
	public void listsAStoresGoodsAndOpensOne() {
		// The TEXT extra becomes the first line on screen, as the prefix check below shows.
		Intent intent = new Intent().putExtra("STORID", "218").putExtra("TEXT", "全部商品").putExtra("SORTID", 0);
		C_NearShopGoodsActivity goods = Robolectric.buildActivity(C_NearShopGoodsActivity.class, intent).setup().get();
		GridView grid = (GridView) goods.findViewById(R.id.c_gridview);
		waitFor("goods", () -> grid.getAdapter() != null);
		assertEquals(4, grid.getAdapter().getCount());
		assertTrue(shown(goods.getWindow().getDecorView()).startsWith("全部商品\n金龙鱼调和油 5L\n\n59.90\n"));
		// Clicking position 1, the second goods, starts the detail screen with that goods' id in
		// GOODSID.
		shadowOf(grid).performItemClick(1);
		assertEquals("20852", shadowOf(goods).getNextStartedActivity().getStringExtra("GOODSID"));
	}

	private View search(String keyword) {
		Intent intent = new Intent().putExtra("STORID", "218").putExtra("TEXT", keyword);
		C_NearShopGoodsActivity_search search = Robolectric.buildActivity(C_NearShopGoodsActivity_search.class, intent).setup().get();
		ListView list = (ListView) search.findViewById(R.id.pulltorefresh_myhome_goods_gridview);
		// Either outcome ends the wait: an adapter with results, or the list hidden when the
		// search finds nothing.
		waitFor("search", () -> list.getAdapter() != null || list.getVisibility() == View.GONE);
		return search.getWindow().getDecorView();
	}

	@Test
	public void searchesWithinAStoreOrSaysNothingWasFound() {
		assertTrue(shown(search("牛奶")).startsWith("牛奶\n伊利纯牛奶 250ml\n华联超市(朝阳北路店)\n￥55.00\n"));
		// For a keyword with no goods, the whole screen text is just the keyword line and the
		// not-found message.
		assertEquals("咖啡\n抱歉，没有搜索到相关商品\n", shown(search("咖啡")));
	}
}
