/*
 * Runs the order form that is reached from the cart. OrderTestCase's cart() builds the Cart_Shops
 * passed in the Shops extra, and its post(), token and addressId() reach the test server. fill()
 * opens the form and waits for its delivery options plus either the pay-way group or the
 * add-address row, the two states the form settles into. The tests cover a paid order, an unpaid
 * one, an address picked from the address list, a user without an address, and goods that are only
 * shown.
 */
package com.evritro.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.evritro.bean.Cart_Shops;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import cn.jallano.sidepurchase.R;

public class ShoppingCart_FillIndentActivityTest extends OrderTestCase {

	private ShoppingCart_FillIndentActivity fill(Cart_Shops shops) {
		ShoppingCart_FillIndentActivity a = Robolectric.buildActivity(ShoppingCart_FillIndentActivity.class,
				new Intent().putExtra("Shops", shops)).setup().get();
		// The wait ends on either the pay-way group or the add-address row, since a user without
		// an address gets only the latter.
		waitFor("the order form", () -> ((ViewGroup) a.findViewById(R.id.cart_fill_sendway_layout)).getChildCount() > 0
				&& (a.findViewById(R.id.fillindent_RadioGroup_payway).getVisibility() == View.VISIBLE
						|| a.findViewById(R.id.cart_address_layout_add).getVisibility() == View.VISIBLE));
		return a;
	}

	private static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void placesAnOrderFromTheCartAndPaysForIt() throws Exception {
		// Without this setting, as in the next test, the payment ends with the cancelled message.
		PayTask.setPaid(true);
		// cart() takes pairs of goods id and quantity: two of 20851 and one of 20854.
		ShoppingCart_FillIndentActivity a = fill(cart("20851", "2", "20854", "1"));
		assertEquals("张三", text(a, R.id.tv_cart_fillform_username));
		assertEquals(2, ((ViewGroup) a.findViewById(R.id.shoppinCart_viewContainer)).getChildCount());
		assertEquals("5.00 )", text(a, R.id.shoppingcart_fillIndet_shippingFee));
		assertEquals("126.30", text(a, R.id.tv_fillIndent_realMoney));
		((EditText) a.findViewById(R.id.et_fillIndent_leave_words)).setText("请放门口");
		a.findViewById(R.id.bt_shoppingcart_fillForm_directSend_commit1).performClick();
		// peekNextStartedActivity looks without consuming the intent, which getNextStartedActivity
		// takes below; the form finishes once the success screen starts.
		waitFor("the success screen", () -> shadowOf(a).peekNextStartedActivity() != null);
		assertTrue(a.isFinishing());

		ShoppingCart_CommitFromSuccessActivity success = Robolectric.buildActivity(ShoppingCart_CommitFromSuccessActivity.class,
				shadowOf(a).getNextStartedActivity()).setup().get();
		// The newest order comes first in the list returned for orderState 0.
		JSONObject order = post("order/getOrder", "token", token, "orderState", "0").getJSONArray("data").getJSONObject(0);
		assertEquals(order.getString("orderSn"), text(success, R.id.shoppingcart_success_indentId));
		assertEquals("￥126.30", text(success, R.id.shoppingcart_success_indentMoney));
		assertEquals("支付宝", text(success, R.id.shoppingcart_success_payway));
		success.onBackPressed();
		assertTrue(success.isFinishing());
		assertEquals("126.30", order.getString("orderAmt"));
		// State 20 after paying, while the unpaid order in the next test stays at 10.
		assertEquals("20", order.getString("orderState"));
		// A placed order empties the server-side cart.
		assertEquals(0, post("cart/getCart", "token", token).getJSONArray("data").size());
	}

	@Test
	public void anUnpaidOrderWaitsInMyOrders() throws Exception {
		ShoppingCart_FillIndentActivity a = fill(cart("20858", "1"));
		a.findViewById(R.id.bt_shoppingcart_fillForm_directSend_commit1).performClick();
		// The toast marks the end of the payment flow, which here is cancelled.
		waitFor("the payment's end", () -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("支付未完成：操作已经取消。", ShadowToast.getTextOfLatestToast());
		assertEquals("10", post("order/getOrder", "token", token, "orderState", "10").getJSONArray("data").getJSONObject(0)
				.getString("orderState"));
	}

	@Test
	public void takesTheAddressPickedFromMyAddresses() throws Exception {
		ShoppingCart_FillIndentActivity a = fill(cart("20858", "1"));
		// A second address is added on the server after the form opened, and the address screen
		// shows it as its first row.
		post("userCenter/postAddress", "token", token, "userName", "李四", "mobile", "13900000000", "areaInfo", "北京市东城区",
				"userAddr", "东直门1号");
		a.findViewById(R.id.layout_address).performClick();
		AddressServiceActivity addresses = Robolectric.buildActivity(AddressServiceActivity.class, shadowOf(a).getNextStartedActivity())
				.setup().get();
		ListView list = (ListView) addresses.findViewById(R.id.address_listView1);
		// More than one child means both addresses have loaded.
		waitFor("my addresses", () -> list.getChildCount() > 1);
		// Clicking a row sends it back to the form and finishes the address screen.
		list.getChildAt(0).performClick();
		assertTrue(addresses.isFinishing());
		assertEquals("李四", text(a, R.id.tv_cart_fillform_username));
		a.findViewById(R.id.bt_shoppingcart_fillForm_directSend_commit1).performClick();
		waitFor("the payment's end", () -> ShadowToast.getTextOfLatestToast() != null);
		String orderId = post("order/getOrder", "token", token).getJSONArray("data").getJSONObject(0).getString("orderId");
		// The order's userAddr joins its parts with a space, and the second part is the street
		// line.
		assertEquals("东直门1号", post("order/getOrderDetail", "token", token, "orderId", orderId).getString("userAddr").split(" ")[1]);
	}

	@Test
	public void withoutAnAddressNoWayCanBeChosen() throws Exception {
		// Deleting the address from addressId() leaves the user with none, so the form settles on
		// the add-address state.
		post("userCenter/delAddress", "token", token, "addressId", addressId());
		ShoppingCart_FillIndentActivity a = fill(cart("20858", "1"));
		assertEquals(View.GONE, a.findViewById(R.id.fillindent_RadioGroup_payway).getVisibility());
		a.findViewById(R.id.bt_shoppingcart_fillForm_directSend_commit1).performClick();
		// Committing without a delivery and pay way is refused with a toast, and no order reaches
		// the server.
		assertEquals("请选择配送方式和支付方式", ShadowToast.getTextOfLatestToast());
		assertEquals(0, post("order/getOrder", "token", token, "orderState", "0").getIntValue("recordCount"));
	}

	@Test
	public void goodsOnlyShownAreLeftOutOfTheForm() throws Exception {
		Cart_Shops shops = cart("20858", "1", "20859", "1");
		// Setting onlyShow to "1" marks the second goods as shown only, so it is left out of the
		// form and of the placed order.
		shops.goodsList.get(1).onlyShow = "1";
		ShoppingCart_FillIndentActivity a = fill(shops);
		ViewGroup goods = (ViewGroup) a.findViewById(R.id.shoppinCart_viewContainer);
		assertEquals(1, goods.getChildCount());
		assertEquals("乐事薯片 原味 104g", ((TextView) goods.getChildAt(0).findViewById(R.id.tv_fillIndent_goodsName)).getText());
		a.findViewById(R.id.bt_shoppingcart_fillForm_directSend_commit1).performClick();
		waitFor("the payment's end", () -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(1, post("order/getOrder", "token", token).getJSONArray("data").getJSONObject(0).getJSONArray("goodsList").size());
	}
}
