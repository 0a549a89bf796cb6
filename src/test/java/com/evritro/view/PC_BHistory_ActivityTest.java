/*
 * Checks the browsing-history screen for a logged-in user who has opened two goods details. The
 * history lists them newest first with name and price, and tapping a row starts a screen with that
 * goods id under GOODSID. Clearing through the confirm dialog empties both the screen, which then
 * shows its empty text, and the server's browse list.
 */
package com.evritro.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evritro.ShopTestCase;

import cn.jallano.sidepurchase.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class PC_BHistory_ActivityTest extends ShopTestCase {

	@Test
	public void listsTheGoodsViewedThenClearsThem() throws Exception {
		loggedInUser();
		for (String goods : new String[] { "20851", "20852" }) {
			GoodDerailActivity.IsOnResume = true; // as a goods detail opened afresh
			GoodDerailActivityTest.open(goods);
		}
		PC_BHistory_Activity activity = Robolectric.buildActivity(PC_BHistory_Activity.class).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.pc_myhome_browse_history);
		// The rows come from a load after setup, so two children must appear before any row is
		// read.
		waitFor("the history", () -> list.getChildCount() == 2);
		// Row 0 is 20852, opened last; row 1 is 20851, opened first.
		View latest = list.getChildAt(0);
		assertEquals("五常大米 5kg", text(latest, R.id.history_goodsname));
		assertEquals("￥49.00", text(latest, R.id.history_goodsPrice));
		assertEquals("金龙鱼调和油 5L", text(list.getChildAt(1), R.id.history_goodsname));
		list.performItemClick(latest, 0, 0);
		assertEquals("20852", shadowOf(activity).getNextStartedActivity().getStringExtra("GOODSID"));

		activity.findViewById(R.id.tv_browseHistory_clear).performClick();
		// The clear click only opens a dialog; the list is cleared through its confirm button.
		ShadowDialog.getLatestDialog().findViewById(R.id.pc_history_confirmDelete).performClick();
		waitFor("the history cleared", () -> "清空浏览记录成功！".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_browseHistory_informEmpity).getVisibility());
		assertEquals("对不起,\n暂无浏览记录", ((TextView) activity.findViewById(R.id.empty_text)).getText().toString());
		// The server's list is checked directly with the current token, so the clear must have
		// reached the server and not just the screen.
		assertEquals(0, post("userCenter/getBrowseList", "token", M_LoginActivity.token).getJSONArray("data").size());
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}
