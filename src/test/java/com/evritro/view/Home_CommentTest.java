/*
 * Drives the review tab Home_Comment inside a new home screen. open keeps the tab and its list in
 * fields that the other helpers and tests use, and waits for the first page to load. pick opens
 * the head-store pop-up and clicks one item in each of the two lists it shows, read through
 * ShopActionHelper.popupView. row reads a view from a row of the list that is on screen.
 */
package com.evritro.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evritro.ShopTestCase;

import common.util.CommonUtils;
import common.util.LoginDialog;
import common.util.ShopActionHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import cn.jallano.sidepurchase.R;

/** Store reviews (超市点评): list, write, vote, filter by store. */
public class Home_CommentTest extends ShopTestCase {
	private Home_Comment reviews;
	private ListView list;

	private void open() {
		reviews = tab(Robolectric.buildActivity(HomesActivity.class).setup().get(), Home_Comment.class);
		list = (ListView) reviews.findViewById(R.id.promotion_list);
		// The adapter is set only once the first answer has arrived.
		waitFor("reviews", () -> list.getAdapter() != null);
		// onCreate and onResume each load the first page
		waitForRequests();
	}

	/** Picks a head store, then one of its branches (0 is 全部分店), from the two pop-ups. */
	private void pick(int head, int branch) {
		reviews.findViewById(R.id.comment_headstore_rl).performClick();
		shadowOf((ListView) ShopActionHelper.popupView.findViewById(R.id.promotion_popw_list)).performItemClick(head);
		// popupView is read again for this second click, so it reaches the branch list shown after
		// the head store was picked.
		shadowOf((ListView) ShopActionHelper.popupView.findViewById(R.id.promotion_popw_list)).performItemClick(branch);
	}

	private TextView row(int i, int id) {
		return (TextView) list.getChildAt(i).findViewById(id);
	}

	@Test
	public void writesAReviewOfABranch() throws Exception {
		open();
		reviews.findViewById(R.id.comment_style_write_comment).performClick();
		// Writing needs a login; the first tap only shows the login dialog.
		assertTrue(LoginDialog.dialog.isShowing());
		logIn(reviews, newUser("abc123"), "abc123");
		reviews.findViewById(R.id.comment_style_write_comment).performClick();
		assertEquals("添加点评", ((TextView) reviews.findViewById(R.id.title_text)).getText().toString());
		View submit = reviews.findViewById(R.id.comment_write_submit);
		submit.performClick();
		// The checks come in this order: empty content is refused before a missing store choice.
		assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) reviews.findViewById(R.id.comment_edittext)).setText("鸡蛋很新鲜");
		submit.performClick();
		assertEquals("请先选择总店分类", ShadowToast.getTextOfLatestToast());

		// Head store 1, branch 2 (0 being all branches), which is the branch named in the
		// assertion below.
		pick(1, 2);
		assertEquals("华联超市(青年路店)", ((TextView) reviews.findViewById(R.id.comment_catestore_text)).getText().toString());
		submit.performClick();
		waitFor("posted", () -> "发表成功".equals(ShadowToast.getTextOfLatestToast()));
		// The posted review must come back as the top row of the reloaded list.
		waitFor("the new review", () -> list.getChildCount() > 0 && row(0, R.id.comment_massage).getText().toString().equals("鸡蛋很新鲜"));
		assertEquals("华联超市(青年路店)", row(0, R.id.comment_list_store).getText().toString());
	}

	@Test
	public void thumbsAReviewUpOnlyOnce() throws Exception {
		open();
		logIn(reviews, newUser("abc123"), "abc123");
		waitFor("rows", () -> list.getChildCount() > 0);
		// The label reads "顶 " and then a count; substring(2) drops those two characters, so a
		// label of "顶 4" makes the test expect "顶 5".
		String up = "顶 " + (Integer.parseInt(row(0, R.id.comment_ding).getText().toString().substring(2)) + 1);
		row(0, R.id.comment_ding).performClick();
		waitFor("thumbs up", () -> row(0, R.id.comment_ding).getText().toString().equals(up));
		// A down vote on a review already voted up is refused; each user votes once per review.
		row(0, R.id.comment_cai).performClick();
		waitFor("refusal", () -> alertMessage() != null);
		assertEquals("您已经评价过了", alertMessage());
	}

	@Test
	public void pagesUpToThePageCountAndShowsTheEmptyPanel() throws Exception {
		String mobile = newUser("abc123");
		String token = post("user/login", "userName", mobile, "pwd", CommonUtils.md5("abc123")).getString("token");
		for (int i = 0; i < 3; i++) {
			// Three reviews for store 221 are posted straight through the server before the tab
			// opens, so the total read below includes them.
			post("store/postShare", "token", token, "storeId", "221", "content", "第" + i + "次来");
		}
		// recordCount in the answer for page 1 is the total number of reviews the list must reach.
		int all = post("store/getShare", "pageNo", "1").getIntValue("recordCount");
		open();
		// The list's scroll listener is read by reflection and called by hand to act out a scroll
		// to the bottom.
		AbsListView.OnScrollListener scroll = ReflectionHelpers.getField(list, "mOnScrollListener");
		for (int shown = 0; shown < all; shown = list.getAdapter().getCount()) {
			int before = list.getAdapter().getCount();
			// Reports rows 0 up to the last loaded row as visible, out of that many in total; with
			// the idle state below this asks for the next page, and the loop ends once the adapter
			// holds every review.
			scroll.onScroll(list, 0, before, before);
			scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
			waitFor("next page", () -> list.getAdapter().getCount() > before);
		}
		// One more idle scroll once everything is loaded must not start a request.
		scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		assertFalse(ShopActionHelper.isRequesting);
		assertEquals(all, list.getAdapter().getCount());

		// Head store 2, branch 1 (its first real branch, as 0 is all branches), has no reviews, so
		// the empty panel appears.
		pick(2, 1);
		waitFor("empty panel", () -> reviews.findViewById(R.id.comment_empty).getVisibility() == View.VISIBLE);
		assertEquals("对不起,\n没有找到任何相关超市的评价。", ((TextView) reviews.findViewById(R.id.empty_text)).getText().toString());
	}
}
