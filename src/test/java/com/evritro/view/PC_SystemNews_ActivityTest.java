/*
 * Tests the system-messages screen for a newly logged-in user. Messages come five to a page, and a
 * scroll to the end of the list loads the next page. No page is asked for past the page count. A
 * second test starts with a token the server does not know and still expects the first page.
 */
package com.evritro.view;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.evritro.ShopTestCase;

import cn.jallano.sidepurchase.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

public class PC_SystemNews_ActivityTest extends ShopTestCase {

	@Test
	public void showsTheMessagesPageByPageUpToThePageCount() throws Exception {
		loggedInUser(); // seven messages: six to everyone and one on registration, five to a page
		PC_SystemNews_Activity activity = Robolectric.buildActivity(PC_SystemNews_Activity.class).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.systemnews_listview);
		waitFor("page 1", () -> list.getAdapter() != null && list.getAdapter().getCount() == 5);
		// Row 0 holds the registration message and row 4 an earlier message to everyone.
		assertEquals("注册成功", text(list, 0, R.id.tv_systemnews_title1));
		assertEquals("2025-01-10 09:00:00", text(list, 4, R.id.tv_systemnews_time1));
		assertEquals("华联超市周末粮油特价。", text(list, 4, R.id.tv_systemnews_msgDescrip));

		scrollToTheEnd(list);
		waitFor("page 2", () -> list.getAdapter().getCount() == 7);
		assertEquals("欢迎使用身边特价", text(list, 6, R.id.tv_systemnews_title1));
		// Seven messages at five a page make two pages. The test takes an unchanged count of shown
		// dialogs after a third scroll to mean that no third page was requested.
		int shown = ShadowDialog.getShownDialogs().size();
		scrollToTheEnd(list);
		assertEquals("no page 3 asked for", shown, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void showsTheFirstPageAfterASilentLoginWhenTheSessionHasExpired() throws Exception {
		loggedInUser();
		// Unlike the first test, the screen's very first request meets the unknown token, and the
		// test still expects five rows.
		M_LoginActivity.token = "0123456789abcdef0123456789abcdef"; // a session the server does not know
		PC_SystemNews_Activity activity = Robolectric.buildActivity(PC_SystemNews_Activity.class).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.systemnews_listview);
		waitFor("page 1", () -> list.getAdapter() != null && list.getAdapter().getCount() == 5);
	}

	private static void scrollToTheEnd(ListView list) {
		// The listener is read by reflection from the ListView's mOnScrollListener field.
		// Reporting all n items as visible from 0, then the idle state, is what the screen reads
		// as the list's end.
		AbsListView.OnScrollListener listener = ReflectionHelpers.getField(list, "mOnScrollListener");
		int n = list.getAdapter().getCount();
		listener.onScroll(list, 0, n, n);
		listener.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	private static String text(ListView list, int row, int id) {
		// Builds the row from the adapter with no recycled view, so rows off screen, such as row
		// 6, can be read too.
		View view = list.getAdapter().getView(row, null, list);
		return ((TextView) view.findViewById(id)).getText().toString();
	}
}
