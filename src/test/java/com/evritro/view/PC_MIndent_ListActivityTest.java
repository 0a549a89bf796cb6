/*
 * Tests the my-orders list, opened with a FLAG extra that picks the tab: from the assertions, 0 is
 * all, 1 awaiting payment, 2 awaiting receipt and 3 awaiting review. rows flattens each adapter
 * row to its state text, a bar and its visible buttons, so a whole tab compares as a list of
 * strings. Orders are made on the server by OrderTestCase.orderIn. The tests cover paging by
 * scroll, online payment, a refresh after an empty list, and the cancel and receipt dialogs. The
 * static needRefresh on PC_MIndent_ListActivity is read and set across screens.
 */
package com.evritro.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;

import cn.jallano.sidepurchase.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class PC_MIndent_ListActivityTest extends OrderTestCase {

	private PC_MIndent_ListActivity open(int flag) {
		PC_MIndent_ListActivity a = Robolectric.buildActivity(PC_MIndent_ListActivity.class, new Intent().putExtra("FLAG", flag))
				.setup().get();
		// Either outcome of the load ends the wait: an adapter on the list, or the empty-info view
		// shown.
		waitFor("my orders", () -> ((ListView) a.findViewById(R.id.pc_indent_list)).getAdapter() != null
				|| a.findViewById(R.id.pc_indent_lv_emptyInfo).getVisibility() == View.VISIBLE);
		return a;
	}

	private static ListView list(PC_MIndent_ListActivity a) {
		return (ListView) a.findViewById(R.id.pc_indent_list);
	}

	/**
	 * Builds a fresh row from the adapter with no recycled view, so a row can be read whether or
	 * not the ListView has laid it out.
	 */
	private static View row(PC_MIndent_ListActivity a, int i) {
		return list(a).getAdapter().getView(i, null, list(a));
	}

	/** Each order as shown: its state text, then its buttons. */
	private static List<String> rows(PC_MIndent_ListActivity a) {
		List<String> rows = new ArrayList<String>();
		// A null adapter, as on an empty tab, gives an empty list. The adapter is read again on
		// each pass.
		for (int i = 0; list(a).getAdapter() != null && i < list(a).getAdapter().getCount(); i++) {
			View row = row(a, i);
			// Only the 50 order has a state text in these tests; the others give an empty text, so
			// their entries start with the bar.
			StringBuilder s = new StringBuilder(((TextView) row.findViewById(R.id.tv_myindent_state)).getText()).append('|');
			// The buttons sit in the first child of layout_indent_buttonType. Only visible Button
			// children are kept, each followed by a space, and the trim drops the last one, as in
			// "|去评价".
			ViewGroup buttons = (ViewGroup) ((ViewGroup) row.findViewById(R.id.layout_indent_buttonType)).getChildAt(0);
			for (int j = 0; j < buttons.getChildCount(); j++) {
				if (buttons.getChildAt(j) instanceof Button && buttons.getChildAt(j).getVisibility() == View.VISIBLE) {
					s.append(((Button) buttons.getChildAt(j)).getText()).append(' ');
				}
			}
			rows.add(s.toString().trim());
		}
		return rows;
	}

	private static void emptied(PC_MIndent_ListActivity a) {
		waitFor("the reload", () -> a.findViewById(R.id.pc_indent_lv_emptyInfo).getVisibility() == View.VISIBLE);
	}

	@Test
	public void listsMyOrdersByStateWithTheirButtons() throws Exception {
		// Made in this order, the orders come back newest first: 50, 40, 30, 10 in tab 0.
		for (String state : new String[] { "10", "30", "40", "50" }) {
			orderIn(state);
		}
		PC_MIndent_Activity hub = Robolectric.buildActivity(PC_MIndent_Activity.class).setup().get();
		hub.findViewById(R.id.layout_waitReceiveGoods).performClick();
		// The hub's awaiting-receipt entry starts the list with FLAG 2.
		assertEquals(2, shadowOf(hub).getNextStartedActivity().getIntExtra("FLAG", -1));
		assertEquals(Arrays.asList("已提交(货到付款)|取消订单 订单详情", "|去评价", "|确认收货", "|取消订单 去付款"), rows(open(0)));
		assertEquals(Arrays.asList("|取消订单 去付款"), rows(open(1)));
		assertEquals(Arrays.asList("|确认收货"), rows(open(2)));
		assertEquals(Arrays.asList("|去评价"), rows(open(3)));
	}

	@Test
	public void pagesByRecordCountAndKeepsToTheOrdersToReview() throws Exception {
		// One received order is reviewed with an empty goodsCommet array, so of the 22 received
		// orders 21 stay in the review tab.
		String reviewed = orderIn("40");
		post("order/postComment", "token", token, "orderId", reviewed, "goodsCommet", "[]");
		for (int i = 0; i < 21; i++) {
			orderIn("40");
		}
		PC_MIndent_ListActivity a = open(3);
		// The first page holds 10 of the 21.
		assertEquals(10, list(a).getAdapter().getCount());
		AbsListView.OnScrollListener scroll = shadowOf(list(a)).getOnScrollListener();
		// Reports items 0 to 9 of 10 as visible, so the last item is on screen, and the idle state
		// then asks for the next page: 20.
		scroll.onScroll(list(a), 0, 10, 10);
		scroll.onScrollStateChanged(list(a), AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		waitFor("the next page", () -> list(a).getAdapter().getCount() > 10);
		assertEquals(20, list(a).getAdapter().getCount());
		// a lapsed session: the silent login, then the page again
		M_LoginActivity.token = "lapsed";
		// Same end-of-list scroll at 20 items; the last page adds the one order left, 21.
		scroll.onScroll(list(a), 10, 10, 20);
		scroll.onScrollStateChanged(list(a), AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		waitFor("the last page", () -> list(a).getAdapter().getCount() > 20);
		assertEquals(21, list(a).getAdapter().getCount());
	}

	@Test
	public void paysAnOrderOnline() throws Exception {
		String id = orderIn("10");
		PC_MIndent_ListActivity a = open(1);
		// setPaid is still false from shopper, so this payment ends with the not-completed toast
		// and the order stays at 10.
		row(a, 0).findViewById(R.id.bt_list_waitPay_pay).performClick();
		waitFor("the payment's end", () -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("支付未完成：操作已经取消。", ShadowToast.getTextOfLatestToast());
		assertEquals("10", order(id).getString("orderState"));

		// With the payment succeeding, the list finishes and starts the success screen for this
		// order.
		PayTask.setPaid(true);
		row(a, 0).findViewById(R.id.bt_list_waitPay_pay).performClick();
		waitFor("the success screen", () -> shadowOf(a).peekNextStartedActivity() != null);
		assertTrue(a.isFinishing());
		ShoppingCart_CommitFromSuccessActivity success = Robolectric.buildActivity(ShoppingCart_CommitFromSuccessActivity.class,
				shadowOf(a).getNextStartedActivity()).setup().get();
		assertEquals(order(id).getString("orderSn"), ((TextView) success.findViewById(R.id.shoppingcart_success_indentId)).getText());
		// The success screen's back button returns to tab 1, closes itself and sets needRefresh.
		success.findViewById(R.id.imageView_indentSuccess_fanhui).performClick();
		assertEquals(1, shadowOf(success).getNextStartedActivity().getIntExtra("FLAG", -1));
		assertTrue(success.isFinishing());
		assertTrue(PC_MIndent_ListActivity.needRefresh);
		assertEquals("20", order(id).getString("orderState"));
		// The paid order (20) leaves tab 1 empty and shows only the detail button in tab 0.
		emptied(open(1));
		assertEquals(Arrays.asList("|订单详情"), rows(open(0)));
	}

	@Test
	public void showsTheOrdersThatARefreshBringsAfterAnEmptyList() throws Exception {
		// The controller is kept so the same screen can be paused and resumed.
		ActivityController<PC_MIndent_ListActivity> c = Robolectric.buildActivity(PC_MIndent_ListActivity.class,
				new Intent().putExtra("FLAG", 1)).setup();
		emptied(c.get());
		orderIn("10");
		// With needRefresh set, the pause and resume make the screen reload, and the order made
		// after the empty load appears with the empty view hidden.
		PC_MIndent_ListActivity.needRefresh = true;
		c.pause().resume();
		waitFor("the refresh", () -> list(c.get()).getAdapter() != null);
		assertEquals(View.VISIBLE, list(c.get()).getVisibility());
		assertEquals(View.GONE, c.get().findViewById(R.id.pc_indent_lv_emptyInfo).getVisibility());
	}

	/** An order of that state, taken through the list's button and its dialog to the state after; the list reloads. */
	private void confirmed(String state, int flag, int button, int confirm, String after) throws Exception {
		String id = orderIn(state);
		PC_MIndent_ListActivity a = open(flag);
		row(a, 0).findViewById(button).performClick();
		ShadowDialog.getLatestDialog().findViewById(confirm).performClick();
		emptied(a);
		assertEquals(after, order(id).getString("orderState"));
	}

	@Test
	public void cancelsAnUnpaidOrder() throws Exception {
		// Unpaid (10) in tab 1 to cancelled (0).
		confirmed("10", 1, R.id.bt_list_waitPay_cancelIndent, R.id.pc_pay_confirm, "0");
	}

	@Test
	public void confirmsReceiptOfAShippedOrder() throws Exception {
		// Shipped (30) in tab 2 to received (40).
		confirmed("30", 2, R.id.bt_waitConfirm_confirm, R.id.pc_confirm, "40");
	}
}
