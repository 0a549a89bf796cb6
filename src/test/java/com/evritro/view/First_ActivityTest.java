/*
 * Tests a promotion type's goods screen, type 1, opened while logged out: tapping a vote or the
 * savings action first shows the login dialog, which logIn completes with a new account. The tests
 * then check that a vote raises the count in the button text and a second vote is refused, that a
 * vote with no answer ends in a failure alert with the loading dialog cleared, and that adding
 * goods updates the counter and the server's savings list.
 */
package com.evritro.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.evritro.ShopTestCase;

import common.util.CommonUtils;
import common.util.LoginDialog;
import common.util.ShopActionHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** A promotion type's goods (First_Activity): votes and the savings list, each asking for a login first. */
public class First_ActivityTest extends ShopTestCase {
	/**
	 * Set by openLoggedOutThenLogIn; screen is the decor view that withText searches.
	 */
	private First_Activity activity;
	private View screen;

	private void openLoggedOutThenLogIn(String action) throws Exception {
		Intent intent = new Intent().putExtra("TITLE", "限时特价").putExtra("TYPEID", "1");
		activity = Robolectric.buildActivity(First_Activity.class, intent).setup().get();
		screen = activity.getWindow().getDecorView();
		// The action's text appears only once the type's goods have loaded.
		waitFor("type goods", () -> withText(screen, action) != null);
		withText(screen, action).performClick();
		assertTrue(LoginDialog.dialog.isShowing());
		logIn(activity, newUser("abc123"), "abc123");
	}

	@Test
	public void votesAGoodsCheapOnlyOnce() throws Exception {
		openLoggedOutThenLogIn("真便宜");
		// The button text is the three-character label followed by the count, so substring(3) is
		// the count: a label ending in 7 makes the expected text end in 8.
		String praised = "真便宜" + (Integer.parseInt(withText(screen, "真便宜").getText().toString().substring(3)) + 1);
		withText(screen, "真便宜").performClick();
		waitFor("vote", () -> withText(screen, praised) != null);

		withText(screen, "不便宜").performClick();
		waitFor("refusal", () -> alertMessage() != null);
		assertEquals("您已经评价过该商品了", alertMessage());
		// The refused vote leaves the raised count as it was.
		assertTrue(withText(screen, praised) != null);
	}

	@Test
	public void aVoteThatGetsNoAnswerTakesTheLoadingViewDown() throws Exception {
		openLoggedOutThenLogIn("真便宜");
		// Points the app at loopback port 1, where the vote's request gets no answer.
		System.setProperty("shop.server", "http://127.0.0.1:1");
		withText(screen, "真便宜").performClick();
		waitFor("the failure", () -> "加载数据失败，请重新再试".equals(alertMessage()));
		// The failure path must also clear the static loading dialog reference.
		assertNull(CommonUtils.loadingDialog);
	}

	@Test
	public void addsAGoodsToTheSavingsListAndCountsIt() throws Exception {
		openLoggedOutThenLogIn("加入省钱");
		withText(screen, "加入省钱").performClick();
		waitFor("added", () -> "加入省钱宝成功".equals(ShadowToast.getTextOfLatestToast()));
		// pigText is the static counter view; one added goods shows 1.
		assertEquals("1", ShopActionHelper.pigText.getText().toString());
		assertEquals("20851", post("save/index", "token", M_LoginActivity.token).getJSONArray("saveList")
				.getJSONObject(0).getJSONArray("goodsList").getJSONObject(0).getString("goodsId"));
	}
}
