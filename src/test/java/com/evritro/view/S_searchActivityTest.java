/*
 * Exercises the search flow from start to end. search() sets a fixed location, types a keyword on
 * the search screen, presses search and builds the results screen from the intent that it starts.
 * rows() reads one text from each row of a results tab by asking that tab fragment's adapter for
 * fresh row views, and clickRow() clicks a row and returns the intent it launched. history() opens
 * a new search screen, switching it to store mode through its pop-up when asked, and returns its
 * keyword list, so each check sees the history saved by earlier searches.
 */
package com.evritro.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evritro.ShopTestCase;
import com.evritro.application.DemoApplication;

import common.util.ShopActionHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import cn.jallano.sidepurchase.R;

public class S_searchActivityTest extends ShopTestCase {

	@Test
	public void searchesGoodsInEachSortOrderAndKeepsTheKeyword() {
		// The keyword is padded with spaces, and the history check below expects "ml", so it is
		// saved trimmed.
		S_searchStoresActivity results = search(false, " ml ");
		assertEquals("[伊利纯牛奶 250ml, 农夫山泉 550ml, 进口红酒 750ml(仅展示)]", rows(results, 0, R.id.searchitem_goodsname));
		assertEquals("20853", clickRow(results, 0).getStringExtra("GOODSID"));
		results.findViewById(R.id.searchs_text2_rl).performClick();
		assertEquals("[农夫山泉 550ml, 伊利纯牛奶 250ml, 进口红酒 750ml(仅展示)]", rows(results, 1, R.id.searchitem_goodsname));
		// The down button switches the second tab to descending price; the reload comes
		// asynchronously, hence the wait on the first row.
		results.findViewById(R.id.down_button).performClick();
		waitFor("price descending", () -> rows(results, 1, R.id.searchitem_goodsname).startsWith("[进口红酒"));
		results.findViewById(R.id.text_searchs_text3).performClick();
		assertEquals("[农夫山泉 550ml, 伊利纯牛奶 250ml, 进口红酒 750ml(仅展示)]", rows(results, 2, R.id.searchitem_goodsname));
		results.findViewById(R.id.text_searchs_text4).performClick();
		assertEquals("[进口红酒 750ml(仅展示), 伊利纯牛奶 250ml, 农夫山泉 550ml]", rows(results, 3, R.id.searchitem_goodsname));

		// A fresh search screen shows the goods history, which holds one entry although several
		// sort orders were tried.
		ListView history = history(false);
		assertEquals(1, history.getAdapter().getCount());
		assertEquals("ml", history.getAdapter().getItem(0));
		history.getRootView().findViewById(R.id.s_clearHistory).performClick();
		// The clear only happens on the confirm dialog's button, and the toast marks that it has
		// finished.
		ShadowDialog.getLatestDialog().findViewById(R.id.pc_history_confirmDelete).performClick();
		waitFor("history cleared", () -> "成功清空搜索记录".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.GONE, history.getVisibility());
	}

	@Test
	public void searchesStoresInEachSortOrder() {
		S_searchStoresActivity results = search(true, "华联");
		assertEquals("销量最多", ((TextView) results.findViewById(R.id.text_searchs_text2)).getText().toString());
		assertEquals("[华联超市(青年路店), 华联超市(朝阳北路店)]", rows(results, 0, R.id.search_store_text1));
		assertEquals(NearShopActivity.class.getName(), clickRow(results, 0).getComponent().getClassName());
		results.findViewById(R.id.searchs_text2_rl).performClick();
		assertEquals("[华联超市(朝阳北路店), 华联超市(青年路店)]", rows(results, 1, R.id.search_store_text1));
		results.findViewById(R.id.text_searchs_text4).performClick();
		assertEquals("[华联超市(青年路店), 华联超市(朝阳北路店)]", rows(results, 3, R.id.search_store_text1));

		assertEquals("华联", history(true).getAdapter().getItem(0));
	}

	@Test
	public void anEmptyKeywordFindsEveryGoodsPageByPageAndIsNotKept() {
		S_searchStoresActivity results = search(false, "");
		// An empty keyword matches all goods, but the first page holds only ten rows.
		assertEquals(10, rows(results, 0, R.id.searchitem_goodsname).split(", ").length);
		ListView list = (ListView) results.findViewById(R.id.seach_listView);
		// The list's scroll listener is taken from the framework's private mOnScrollListener
		// field, so scrolling can be simulated without any layout pass.
		AbsListView.OnScrollListener scrolled = ReflectionHelpers.getField(list, "mOnScrollListener");
		// First visible 0, ten visible and ten in total means the end of the list is reached;
		// going idle then asks for page 2, which adds one row for eleven.
		scrolled.onScroll(list, 0, 10, 10);
		scrolled.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		waitFor("page 2", () -> list.getAdapter().getCount() == 11);
		// At the end again (1 + 10 = 11 of 11), yet no third request starts, as isRequesting stays
		// false.
		scrolled.onScroll(list, 1, 10, 11);
		scrolled.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		assertFalse(ShopActionHelper.isRequesting);// no page 3

		// The empty keyword is not kept, so the history list stays hidden.
		assertEquals(View.GONE, history(false).getVisibility());
	}

	@Test
	public void keepsTheTenLatestKeywordsNewestFirst() {
		// A results screen is built first, and its mHandler is then fed eleven keywords directly.
		Robolectric.buildActivity(S_searchStoresActivity.class, new Intent().putExtra("num", 1).putExtra("TEXT", "x")).setup();
		for (int i = 1; i <= 11; i++) {
			S_searchStoresActivity.mHandler.onResult("k" + i, 1);
		}
		// Repeating k5 adds no second entry and leaves it in place; of eleven distinct keywords
		// only the ten newest are kept, so k1 is dropped.
		S_searchStoresActivity.mHandler.onResult("k5", 1);
		ListAdapter history = history(false).getAdapter();
		List<Object> keywords = new ArrayList<Object>();
		for (int i = 0; i < history.getCount(); i++) {
			keywords.add(history.getItem(i));
		}
		assertEquals("[k11, k10, k9, k8, k7, k6, k5, k4, k3, k2]", keywords.toString());
	}

	/** Searches from the search screen, the user standing on 青年路 beside store 219. */
	static S_searchStoresActivity search(boolean stores, String keyword) {
		// A fixed location makes the store results the same on every run.
		DemoApplication app = (DemoApplication) RuntimeEnvironment.getApplication();
		app.setLatitude(39.9262);
		app.setLongitude(116.5135);
		S_searchActivity search = Robolectric.buildActivity(S_searchActivity.class).setup().get();
		// In store mode the screen is switched before typing, so both the search and its history
		// concern stores.
		history(search, stores);
		((TextView) search.findViewById(R.id.index_searchmassage_edit2)).setText(keyword);
		search.findViewById(R.id.search_button1).performClick();
		// The results screen is built from the intent the search screen started, so it gets the
		// same extras as it would in the app.
		return Robolectric.buildActivity(S_searchStoresActivity.class, shadowOf(search).getNextStartedActivity()).setup().get();
	}

	/** The search history of goods or stores as a newly opened search screen shows it. */
	static ListView history(boolean stores) {
		return history(Robolectric.buildActivity(S_searchActivity.class).setup().get(), stores);
	}

	static ListView history(S_searchActivity search, boolean stores) {
		if (stores) {
			// Store mode is picked from the pop-up that the mode label opens; pop_text2 is its
			// entry for stores.
			search.findViewById(R.id.searchmassage_text).performClick();
			shadowOf(search.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.pop_text2).performClick();
		}
		return (ListView) search.findViewById(R.id.search_listview);
	}

	static Intent clickRow(S_searchStoresActivity results, int row) {
		ListView list = (ListView) results.findViewById(R.id.seach_listView);
		// A null view still runs the list's item-click listener for that position and id.
		list.performItemClick(null, row, row);
		return shadowOf(results).getNextStartedActivity();
	}

	static String rows(S_searchStoresActivity results, int tab, int textId) {
		// Each tab's fragment is found by the tag FragmentPagerAdapter gives it,
		// android:switcher:<pager id>:<position>.
		Fragment page = results.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.vPager + ":" + tab);
		ListView list = (ListView) page.getView().findViewById(R.id.seach_listView);
		// Each tab loads its own rows, so the wait is for a non-empty adapter on that tab.
		waitFor("rows of tab " + tab, () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		ListAdapter adapter = list.getAdapter();
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Rows are made afresh with a null convertView, so every row is read, not only the
			// rows laid out on screen.
			texts.add(((TextView) adapter.getView(i, null, list).findViewById(textId)).getText().toString());
		}
		return texts.toString();
	}
}
