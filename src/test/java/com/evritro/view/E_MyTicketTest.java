/*
 * Checks a new account's voucher screen, whose pager has a usable tab and an expired tab. row
 * waits for a tab's fragment to have a view and for its list to hold exactly two children, the
 * header and one voucher, then returns the voucher row.
 */
package com.evritro.view;

import static org.junit.Assert.assertEquals;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evritro.ShopTestCase;
import com.evritro.adapter.MyFragmentPagerAdapter;

import cn.jallano.sidepurchase.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class E_MyTicketTest extends ShopTestCase {

	@Test
	public void showsMyUsableAndMyExpiredVouchers() throws Exception {
		loggedInUser(); // a new account gets one usable and one expired voucher
		E_MyTicket activity = Robolectric.buildActivity(E_MyTicket.class).setup().get();
		View usable = row(activity, 0);
		assertEquals("满50元可用", text(usable, R.id.full_to_user));
		assertEquals("有效期至：2099-12-31", text(usable, R.id.use_data));
		assertEquals("华联超市(朝阳北路店)", text(usable, R.id.big_storename));

		// ticket_use moves the pager to tab 1, the expired vouchers.
		activity.findViewById(R.id.ticket_use).performClick();
		assertEquals(1, ((ViewPager) activity.findViewById(R.id.neargood_viewpager)).getCurrentItem());
		View expired = row(activity, 1);
		assertEquals("满20元可用", text(expired, R.id.full_to_user));
		assertEquals("鲜果时光", text(expired, R.id.big_storename));
		assertEquals("已过期", text(expired, R.id.big_overplus));
	}

	/** The first voucher row of a tab (row 0 is the rules header). */
	private static View row(E_MyTicket activity, int tab) {
		ViewPager pager = (ViewPager) activity.findViewById(R.id.neargood_viewpager);
		// A tab's fragment may have no view until the pager reaches it, so its view is awaited
		// before the list is looked up.
		waitFor("tab " + tab, () -> ((MyFragmentPagerAdapter) pager.getAdapter()).getItem(tab).getView() != null);
		ListView list = (ListView) ((MyFragmentPagerAdapter) pager.getAdapter()).getItem(tab).getView()
				.findViewById(R.id.ticket_listview);
		// Two children: the header plus the one voucher each tab holds for a new account.
		waitFor("the vouchers of tab " + tab, () -> list.getChildCount() == 2);
		return list.getChildAt(1);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}
