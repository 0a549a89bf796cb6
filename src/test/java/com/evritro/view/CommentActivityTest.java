/*
 * Opens a goods detail, follows its reviews entry to the review screen, and checks the total and
 * per-rating counts and each rating tab's list. rows finds a tab's fragment by its pager tag and
 * joins each row's name, text, spec and date, adding the star rating on tab 3.
 */
package com.evritro.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.evritro.ShopTestCase;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import cn.jallano.sidepurchase.R;

public class CommentActivityTest extends ShopTestCase {

	@Before
	public void resetDetail() {
		// The flag is static, so it is set back to true before each test instead of carrying over
		// from an earlier one.
		GoodDerailActivity.IsOnResume = true;
	}

	@Test
	public void readsTheReviewsByRatingWithTheirCounts() {
		GoodDerailActivity detail = GoodDerailActivityTest.open("20853");
		detail.findViewById(R.id.relativeLayout6).performClick();
		CommentActivity reviews = Robolectric.buildActivity(CommentActivity.class, shadowOf(detail).getNextStartedActivity())
				.setup().get();
		// Only the total is awaited; the three rating counts are read at once after it, and they
		// match the tab lengths checked below: 2, 1, 0 and 1.
		waitFor("the counts", () -> "(2)".equals(GoodDerailActivityTest.text(reviews, R.id.comment_textView10)));
		assertEquals("(1)", GoodDerailActivityTest.text(reviews, R.id.comment_textView3));
		assertEquals("(0)", GoodDerailActivityTest.text(reviews, R.id.comment_textView5));
		assertEquals("(1)", GoodDerailActivityTest.text(reviews, R.id.comment_textView8));

		// the counts and the first tab's page are two requests, answered in either order
		waitForRequests();
		assertEquals("[赵**: 包装有破损。 规格:12盒装 2025-03-05, 王**: 孩子爱喝。 规格:24盒装 2025-03-04]", rows(reviews, 0));
		reviews.findViewById(R.id.comment_layout2).performClick();
		assertEquals("[王**: 孩子爱喝。 规格:24盒装 2025-03-04]", rows(reviews, 1));
		reviews.findViewById(R.id.comment_layout3).performClick();
		assertEquals("[]", rows(reviews, 2));
		reviews.findViewById(R.id.comment_layout4).performClick();
		assertEquals("[赵**: 包装有破损。 规格:12盒装 2025-03-05 0.0★]", rows(reviews, 3));
	}

	static String rows(CommentActivity reviews, int tab) {
		// The tag follows the support FragmentPagerAdapter's naming, "android:switcher:" plus the
		// pager id, a colon and the position; the tab's fragment must already exist.
		Fragment page = reviews.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.comment_viewpager + ":" + tab);
		ListView list = (ListView) page.getView().findViewById(R.id.good_listView1);
		waitFor("reviews of tab " + tab, () -> list.getAdapter() != null);
		ListAdapter adapter = list.getAdapter();
		StringBuilder texts = new StringBuilder();
		for (int i = 0; i < adapter.getCount(); i++) {
			// A null convertView inflates each row fresh, so the texts come from the adapter's
			// data alone.
			View row = adapter.getView(i, null, list);
			RatingBar stars = (RatingBar) row.findViewById(R.id.discuss_goodsSuite);
			texts.append(i == 0 ? "" : ", ").append(GoodDerailActivityTest.text(row, R.id.discuss_textview1)).append(": ")
					.append(GoodDerailActivityTest.text(row, R.id.discuss_text1)).append(' ')
					.append(GoodDerailActivityTest.text(row, R.id.discuss_text2)).append(' ')
					.append(GoodDerailActivityTest.text(row, R.id.discuss_textview2))
					.append(tab == 3 ? " " + stars.getRating() + "★" : "");
		}
		return "[" + texts + "]";
	}
}
