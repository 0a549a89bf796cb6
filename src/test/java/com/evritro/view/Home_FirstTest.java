/*
 * One long test walks the home tab Home_First: the promotion types and promotions, the floors of
 * goods by store, the vouchers, the store tags and the search box. It then changes the address and
 * opens a promotion type whose goods are grouped by store. The h2400dp qualifier gives a tall
 * screen, which the test needs because it reads list and grid children by position, and only views
 * that are laid out exist as children.
 */
package com.evritro.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.evritro.ShopTestCase;
import common.util.LoginDialog;
import common.util.ShopActionHelper;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersBaseAdapter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import cn.jallano.sidepurchase.R;

public class Home_FirstTest extends ShopTestCase {

	@Test
	@Config(qualifiers = "h2400dp")
	public void listsTheCitysPromotionsAndATypesGoodsByStore() {
		Home_First home = tab(Robolectric.buildActivity(HomesActivity.class).setup().get(), Home_First.class);
		View screen = home.getWindow().getDecorView();
		GridView types = (GridView) home.findViewById(R.id.samecity_gridview);
		waitFor("promotions", () -> types.getAdapter() != null);
		assertEquals(3, types.getAdapter().getCount());
		assertEquals(2, ((ListView) home.findViewById(R.id.same_city_list)).getAdapter().getCount());
		assertTrue(shown(screen).contains("鲜果时光水果节\n"));
		ListView floors = (ListView) home.findViewById(R.id.same_city_list);
		assertTrue(shown(floors).startsWith("查看更多 >\n金龙鱼调和油 5L\n华联超市(朝阳北路店)\n59.90\n"));
		// Tapping the second floor's layout gives the no-more-goods toast instead of opening a
		// screen.
		floors.getChildAt(1).findViewById(R.id.floor_layout).performClick();
		assertEquals("暂无更多商品", ShadowToast.getTextOfLatestToast());
		// Adding goods to the savings list needs a login, so the login dialog appears.
		withText(floors, "加入省钱").performClick();
		assertTrue(LoginDialog.dialog.isShowing());
		GridView floor = (GridView) floors.getChildAt(0).findViewById(R.id.floor_gridview);
		assertEquals(6, floor.getChildCount());
		assertTrue(shown(home.findViewById(R.id.youhuiquan1)).contains("5\n元\n华联超市(朝阳北路店)\n剩余: 20张"));
		assertTrue(shown(home.findViewById(R.id.youhuiquan2)).contains("10\n元\n物美便利(十里堡店)\n已抢完"));
		withText(home.findViewById(R.id.viewgroup), "华联超市(青年路店)").performClick();
		// A store tag opens that store, with its id under "STORID".
		assertEquals("219", shadowOf(home).getNextStartedActivity().getStringExtra("STORID"));
		View search = home.findViewById(R.id.index_search_edits);
		// The search box responds to a touch, a down event then an up event, not to a click; the
		// null check below shows exactly one screen started.
		search.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		search.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		assertEquals(S_searchActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		assertNull(shadowOf(home).getNextStartedActivity());

		// another address reloads the page; each store keeps one tag
		home.findViewById(R.id.neargoods_address_background).performClick();
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.mapdialog_editText2)).setText("东城区");
		// Confirming the address dialog reloads the page; isRequesting turning false marks the
		// reload as done.
		ShadowDialog.getLatestDialog().findViewById(R.id.mapdialog_queding).performClick();
		waitFor("the page for 东城区", () -> !ShopActionHelper.isRequesting);
		ViewGroup tags = (ViewGroup) home.findViewById(R.id.viewgroup);
		// After the reload each store has one tag, in this order, and the last tag opens store
		// 221.
		assertEquals("华联超市(朝阳北路店)\n华联超市(青年路店)\n物美便利(十里堡店)\n鲜果时光\n", shown(tags));
		tags.getChildAt(tags.getChildCount() - 1).performClick();
		assertEquals("221", shadowOf(home).getNextStartedActivity().getStringExtra("STORID"));

		// Item 0 is the first promotion type; its title goes to First_Activity under TITLE.
		shadowOf(types).performItemClick(0);
		Intent typeIntent = shadowOf(home).getNextStartedActivity();
		assertEquals("限时特价", typeIntent.getStringExtra("TITLE"));
		First_Activity first = Robolectric.buildActivity(First_Activity.class, typeIntent).setup().get();
		waitFor("type goods", () -> withText(first.getWindow().getDecorView(), "真便宜") != null);
		// The grouped adapter is read by reflection so its headers can be walked: for each store
		// the header text and its goods count are joined, giving two stores with 4 and 2 goods.
		StickyGridHeadersBaseAdapter byStore = ReflectionHelpers.getField(first, "adapter");
		GridView grid = (GridView) first.findViewById(R.id.sgv);
		String stores = "";
		for (int i = 0; i < byStore.getNumHeaders(); i++) {
			stores += shown(byStore.getHeaderView(i, null, grid)) + byStore.getCountForHeader(i) + "\n";
		}
		assertEquals("华联超市(朝阳北路店)\n4\n鲜果时光\n2\n", stores);
	}
}
