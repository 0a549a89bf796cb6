/*
 * Checks the favourites screen. Two goods and two stores are first favourited through server calls
 * for a logged-in user, then each tab's list is read from the ViewPager's fragments. Opening a
 * row, and removing a row through the confirmation dialog, are checked both on screen and against
 * the server's favourite lists. list(), remove() and text() are the helpers the steps share.
 */
package com.evritro.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evritro.ShopTestCase;
import com.evritro.adapter.MyFragmentPagerAdapter;

import cn.jallano.sidepurchase.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class My_CollectTest extends ShopTestCase {

	@Test
	public void showsMyFavouriteGoodsAndStoresAndRemovesOneOfEach() throws Exception {
		loggedInUser();
		// 20851 is favourited before 20852, and row 0 shows the later one, 20852 (五常大米).
		for (String goods : new String[] { "20851", "20852" }) {
			post("favorite/postGoods", "token", M_LoginActivity.token, "goodsId", goods);
		}
		for (String store : new String[] { "218", "220" }) {
			post("favorite/postStore", "token", M_LoginActivity.token, "storeId", store);
		}
		My_Collect activity = Robolectric.buildActivity(My_Collect.class).setup().get();
		ListView goods = list(activity, 0, 2);
		assertEquals("五常大米 5kg", text(goods.getChildAt(0), R.id.collect_goods_goodsname));
		assertEquals("￥49.00", text(goods.getChildAt(0), R.id.collect_goodsPrice));
		goods.performItemClick(goods.getChildAt(0), 0, 0);
		Intent detail = shadowOf(activity).getNextStartedActivity();
		assertEquals(GoodDerailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("20852", detail.getStringExtra("GOODSID"));
		remove(goods.getChildAt(0).findViewById(R.id.collect_goods_rl), "确定取消收藏该商品吗？");
		// Removal is asynchronous, so the test waits for the adapter count to drop before reading
		// the remaining row.
		waitFor("the goods left", () -> goods.getCount() == 1);
		// The remaining row is built from the adapter, so the check does not depend on the list
		// having laid out its children again.
		assertEquals("金龙鱼调和油 5L", text(goods.getAdapter().getView(0, null, goods), R.id.collect_goods_goodsname));
		assertEquals(1, post("favorite/myGoods", "token", M_LoginActivity.token).getJSONArray("data").size());

		// Switches the pager to the stores tab, whose fragment list() then waits for.
		activity.findViewById(R.id.collect_store).performClick();
		ListView stores = list(activity, 1, 2);
		assertEquals("物美便利(十里堡店)", text(stores.getChildAt(0), R.id.collect_store_text1));
		assertEquals("北京市朝阳区十里堡路2号", text(stores.getChildAt(0), R.id.collect_store_number));
		stores.getChildAt(0).performClick();
		assertEquals("220", shadowOf(activity).getNextStartedActivity().getStringExtra("STORID"));
		remove(stores.getChildAt(0).findViewById(R.id.collect_store_rl), "取消收藏该店铺？");
		waitFor("the store left", () -> stores.getCount() == 1);
		assertEquals("华联超市(朝阳北路店)", text(stores.getAdapter().getView(0, null, stores), R.id.collect_store_text1));
		assertEquals(1, post("favorite/myStore", "token", M_LoginActivity.token).getJSONArray("data").size());

		// the last one leaves no row behind
		remove(stores.getChildAt(0).findViewById(R.id.collect_store_rl), "取消收藏该店铺？");
		waitFor("no store left", () -> stores.getCount() == 0);
	}

	/**
	 * Waits first for the tab's fragment view to exist, then for the given number of rows to be
	 * laid out. Only then are getChildAt calls on the list valid.
	 */
	private static ListView list(My_Collect activity, int tab, int rows) {
		ViewPager pager = (ViewPager) activity.findViewById(R.id.collect_viewpager);
		waitFor("tab " + tab, () -> ((MyFragmentPagerAdapter) pager.getAdapter()).getItem(tab).getView() != null);
		ListView list = (ListView) ((MyFragmentPagerAdapter) pager.getAdapter()).getItem(tab).getView()
				.findViewById(R.id.pulltorefresh_myhome_goods_gridview);
		waitFor("the rows of tab " + tab, () -> list.getChildCount() == rows);
		return list;
	}

	private static void remove(View button, String question) {
		button.performClick();
		// The dialog's root view is found through its message text view, so the confirm button can
		// be looked up in the same dialog.
		View dialog = ShadowDialog.getLatestDialog().findViewById(R.id.delet_dialog_textView1).getRootView();
		assertEquals(question, text(dialog, R.id.delet_dialog_textView1));
		dialog.findViewById(R.id.pc_clear_confirm).performClick();
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}
