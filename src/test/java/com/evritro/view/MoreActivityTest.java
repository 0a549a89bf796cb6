/*
 * Opens a promotion's goods page with a title and a promotion id, and checks the activity dates,
 * the goods with their prices compared against 京东价, the vote count, and the link to the promoting
 * store. A vote needs a login, so the test logs in a new user before clicking.
 */
package com.evritro.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.evritro.ShopTestCase;

import org.junit.Test;
import org.robolectric.Robolectric;

import cn.jallano.sidepurchase.R;

/** A promotion's goods page (更多). */
public class MoreActivityTest extends ShopTestCase {

	@Test
	public void showsAPromotionsGoodsWithComparedPricesAndVotes() throws Exception {
		MoreActivity more = Robolectric.buildActivity(MoreActivity.class, new Intent().putExtra("TITLE", "特价").putExtra("PID", "501")).setup().get();
		View screen = more.getWindow().getDecorView();
		waitFor("goods", () -> withText(screen, "真便宜") != null);
		// The screen text runs: title, store link, activity dates, then each good's name, an empty
		// line and its price.
		assertTrue(shown(screen).startsWith("特价\n进入店铺\n>\n活动日期2025年01月01日 - 12月31日\n金龙鱼调和油 5L\n\n59.90\n"));
		assertTrue(shown(screen).contains("五常大米 5kg\n\n49.00\n加入省钱单\n　京东价: 55.00\n\n"));

		logIn(more, newUser("abc123"), "abc123");
		TextView belit = withText(screen, "不便宜");
		// The label is "不便宜" followed by its count, so substring(3) is the count. For example
		// "不便宜7" gives an expected "不便宜8" after one vote.
		String more1 = "不便宜" + (Integer.parseInt(belit.getText().toString().substring(3)) + 1);
		belit.performClick();
		waitFor("vote", () -> withText(screen, more1) != null);

		more.findViewById(R.id.more_to_storeinfo).performClick();
		// The store link passes the promoting store's id, 218, in the STORID extra.
		assertEquals("218", shadowOf(more).getNextStartedActivity().getStringExtra("STORID"));
	}
}
