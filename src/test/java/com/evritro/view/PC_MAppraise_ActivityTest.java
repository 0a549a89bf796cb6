/*
 * Tests the review screen in two ways. Opened with no intent extras, it shows a toast saying the
 * data is empty. Opened from the orders-to-review list (FLAG 3) for an order
 * OrderTestCase.orderIn("40") has received, it takes a comment and a delivery-speed rating. The
 * submission must mark the order isComment "1" and put the comment on the server's list for goods
 * 20854.
 */
package com.evritro.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;

import com.alibaba.fastjson.JSONObject;

import cn.jallano.sidepurchase.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

public class PC_MAppraise_ActivityTest extends OrderTestCase {

	@Test
	public void opensWithoutAnOrderAndSaysSo() {
		// A bare intent carries no order, so the toast is the only result checked.
		Robolectric.buildActivity(PC_MAppraise_Activity.class).setup();
		assertEquals("数据为空", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void reviewsAReceivedOrder() throws Exception {
		String id = orderIn("40");
		PC_MIndent_ListActivity orders = Robolectric.buildActivity(PC_MIndent_ListActivity.class, new Intent().putExtra("FLAG", 3))
				.setup().get();
		ListView list = (ListView) orders.findViewById(R.id.pc_indent_list);
		waitFor("the orders to review", () -> list.getChildCount() > 0);
		list.getChildAt(0).findViewById(R.id.bt_pc_myindent_ToAprrasie).performClick();

		// The review screen is built from the intent the review button queued, so it gets the
		// order that button carries.
		PC_MAppraise_Activity a = Robolectric.buildActivity(PC_MAppraise_Activity.class, shadowOf(orders).getNextStartedActivity())
				.setup().get();
		ListView goods = (ListView) a.findViewById(R.id.pc_appraise_lv);
		// The main looper is idled so the goods rows exist before one is clicked, then idled again
		// so the click's posted work has run before the text is typed.
		ShadowLooper.idleMainLooper();
		goods.getChildAt(0).findViewById(R.id.radioButton_modile).performClick();
		ShadowLooper.idleMainLooper();
		((EditText) goods.getChildAt(0).findViewById(R.id.edt_appraise_input)).setText("水不错，送得慢 " + id);
		((RatingBar) a.findViewById(R.id.ratingBar_sendSpeed)).setRating(2);
		a.findViewById(R.id.tv_pc_apparaise_commit).performClick();
		// After the submission the screen starts the orders list again, at FLAG 3.
		waitFor("my orders to review", () -> shadowOf(a).peekNextStartedActivity() != null);
		assertEquals(3, shadowOf(a).getNextStartedActivity().getIntExtra("FLAG", -1));

		assertEquals("1", order(id).getString("isComment"));
		// The order id in the text tells this comment apart from others on the same goods. The
		// test expects it first in the list for commentType 0.
		JSONObject comment = post("goods/getCommentList", "goodsId", "20854", "commentType", "0").getJSONArray("data").getJSONObject(0);
		assertEquals("水不错，送得慢 " + id, comment.getString("content"));
	}
}
