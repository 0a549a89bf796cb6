/*
 * Tests the voucher list opened with an empty STOREID. The list has a header at child 0, so
 * vouchers start at child 1; one test reads the laid-out rows and taps the header to open the
 * rules screen, the other redraws a row through the wrapped adapter to check a reused view.
 */
package com.evritro.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evritro.ShopTestCase;

import cn.jallano.sidepurchase.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class CouponActivityTest extends ShopTestCase {

	@Test
	public void listsTheVouchersOnOfferAndOpensTheirRules() {
		// Home_First's "更多" asks for the vouchers of every store
		CouponActivity activity = Robolectric
				.buildActivity(CouponActivity.class, new Intent().putExtra("STOREID", "")).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.ticket_listview);
		// getCount includes the header, so 4 means three vouchers; more than two laid-out children
		// means the first two voucher rows exist.
		waitFor("the vouchers", () -> list.getCount() == 4 && list.getChildCount() > 2);
		// Child 1 is the first voucher, still on offer; child 2 is one with none left.
		View open = list.getChildAt(1), soldOut = list.getChildAt(2);
		assertEquals("华联超市(朝阳北路店)", text(open, R.id.big_storename));
		assertEquals("5", text(open, R.id.big_nomery));
		assertEquals("剩余: 20张", text(open, R.id.big_overplus));
		// A sold-out voucher shows the gray drawable, checked by the resource id it was created
		// from.
		assertEquals(R.drawable.big_gray1, shadowOf(((ImageView) soldOut.findViewById(R.id.big_quan1)).getDrawable())
				.getCreatedFromResId());

		// Position 0 is the header, and clicking it starts the rules screen.
		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent rules = shadowOf(activity).getNextStartedActivity();
		UserRuleActivity ruleScreen = Robolectric.buildActivity(UserRuleActivity.class, rules).setup().get();
		TextView text = (TextView) ruleScreen.findViewById(R.id.user_agreement);
		waitFor("the rules", () -> text.getText().length() > 0);
		assertTrue(text.getText().toString().startsWith("现金券使用规则"));
	}

	@Test
	public void aReusedRowShowsASoldOutVoucherAsSoldOut() {
		CouponActivity activity = Robolectric
				.buildActivity(CouponActivity.class, new Intent().putExtra("STOREID", "")).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.ticket_listview);
		waitFor("the vouchers", () -> list.getCount() == 4 && list.getChildCount() > 2);
		// Wrapped position 1, the sold-out voucher, is drawn into child 1's view, which held the
		// open voucher; the reused view must switch to the sold-out state.
		View reused = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter()
				.getView(1, list.getChildAt(1), list);
		assertEquals("剩余: 0张", text(reused, R.id.big_overplus));
		// Either INVISIBLE or GONE passes.
		assertTrue(reused.findViewById(R.id.big_qiang).getVisibility() != View.VISIBLE);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}
