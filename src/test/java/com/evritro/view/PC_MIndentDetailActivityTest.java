/*
 * Tests the order-detail screen for orders that OrderTestCase brings to a given state. open reads
 * the order from the server's list and starts the screen with its id, state and isComment as
 * extras, then waits until the order number is drawn. confirmed runs the path shared by the two
 * dialog actions: click a bottom button, confirm in the latest dialog, wait for the screen to
 * finish, then check the list's static needRefresh flag and the server's new state.
 */
package com.evritro.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.evritro.bean.PC_Shops;

import cn.jallano.sidepurchase.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class PC_MIndentDetailActivityTest extends OrderTestCase {

	private PC_MIndentDetailActivity open(String orderId) throws Exception {
		JSONObject o = order(orderId);
		PC_MIndentDetailActivity a = Robolectric.buildActivity(PC_MIndentDetailActivity.class, new Intent().putExtra("orderId", orderId)
				.putExtra("orderState", o.getString("orderState")).putExtra("ISCOMMENT", o.getString("isComment"))).setup().get();
		// The order number view stays empty until the detail has loaded, so a non-empty text marks
		// the load as done.
		waitFor("the order", () -> text(a, R.id.tv_pc_indent_detail_indentID).length() > 0);
		return a;
	}

	private static String text(PC_MIndentDetailActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * The search is limited to the pc_indent_detail_bottom bar, where the state's action buttons
	 * are.
	 */
	private static View button(PC_MIndentDetailActivity a, int id) {
		return a.findViewById(R.id.pc_indent_detail_bottom).findViewById(id);
	}

	@Test
	public void showsAnOrderAwaitingPayment() throws Exception {
		// State 10 is an unpaid order with online payment, so the pay and cancel buttons apply.
		String id = orderIn("10");
		PC_MIndentDetailActivity a = open(id);
		assertEquals(order(id).getString("orderSn"), text(a, R.id.tv_pc_indent_detail_indentID));
		assertEquals("华联超市(朝阳北路店)", text(a, R.id.tv_pc_indent_detail_shopName));
		assertEquals("张三", text(a, R.id.tv_pc_indent_detail_userName));
		assertEquals("北京市朝阳区 朝阳北路1号", text(a, R.id.tv_pc_indent_detail_userAddress));
		assertEquals("30分钟直送", text(a, R.id.tv_pc_indent_detail_desendWay));
		assertEquals("在线支付", text(a, R.id.tv_pc_indent_detail_payWay));
		// Goods 1.50 plus delivery 5.00 gives the 6.50 to pay.
		assertEquals("1.50", text(a, R.id.tv_pc_indent_detail_totalMoney));
		assertEquals("5.00", text(a, R.id.tv_pc_indent_detail_yunfei));
		assertEquals("6.50", text(a, R.id.tv_pc_indent_detail_realPay));
		assertEquals(View.GONE, a.findViewById(R.id.pc_indentdetail_zitiLayout).getVisibility());
		assertEquals(View.VISIBLE, button(a, R.id.bt_list_waitPay_cancelIndent).getVisibility());

		// setPaid(true) lets this payment succeed; OrderTestCase.shopper set it to false. The paid
		// order reaches state 20, and a reopened detail hides bottom_bottom.
		PayTask.setPaid(true);
		button(a, R.id.bt_list_waitPay_pay).performClick();
		waitFor("the success screen", () -> shadowOf(a).peekNextStartedActivity() != null);
		assertEquals("20", order(id).getString("orderState"));
		assertEquals(View.GONE, open(id).findViewById(R.id.bottom_bottom).getVisibility());
	}

	/** An order of that state, taken through the detail's button and its dialog to the state after; the detail closes. */
	private String confirmed(String state, int button, int confirm, String after) throws Exception {
		String id = orderIn(state);
		PC_MIndentDetailActivity a = open(id);
		button(a, button).performClick();
		ShadowDialog.getLatestDialog().findViewById(confirm).performClick();
		waitFor("the detail to close", a::isFinishing);
		// shopper set needRefresh to false, so true here means the detail marked the orders list
		// for a reload.
		assertTrue(PC_MIndent_ListActivity.needRefresh);
		assertEquals(after, order(id).getString("orderState"));
		return id;
	}

	@Test
	public void cancelsAnUnpaidOrder() throws Exception {
		// Unpaid (10) to cancelled (0), through the cancel button and the pc_pay_confirm dialog
		// button.
		confirmed("10", R.id.bt_list_waitPay_cancelIndent, R.id.pc_pay_confirm, "0");
	}

	@Test
	public void confirmsReceiptThenOffersAReview() throws Exception {
		// Shipped (30) to received (40); a reopened detail then offers the review button.
		String id = confirmed("30", R.id.bt_waitConfirm_confirm, R.id.pc_confirm, "40");
		PC_MIndentDetailActivity received = open(id);
		button(received, R.id.bt_pc_myindent_ToAprrasie).performClick();
		// The review intent carries the order as a PC_Shops under "Shops", still with isComment
		// "0" and the store and goods of the order.
		PC_Shops shops = (PC_Shops) shadowOf(received).getNextStartedActivity().getSerializableExtra("Shops");
		assertEquals(id, shops.orderId);
		assertEquals("0", shops.isComment);
		assertEquals(order(id).getString("storeId"), shops.storeId);
		assertEquals("华联超市(朝阳北路店)", shops.storeName);
		assertEquals("农夫山泉 550ml", shops.goodsList.get(0).goodsName);
	}
}
