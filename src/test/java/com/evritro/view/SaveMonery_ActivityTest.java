/*
 * Tests the saved-goods screen against the test server. The @Before step resets the static edit
 * flag, registers and logs in a new user, saves three goods on the server and opens the screen,
 * waiting until its list has rows. Each test then reads row texts with text(), toggles edit mode
 * with toggleEdit() and checks the server's copy with saved(). Quantity changes made in edit mode
 * are sent when edit mode is left, which the tests observe through ShopActionHelper.isRequesting
 * and pigCount.
 */
package com.evritro.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.evritro.ShopTestCase;

import common.util.ShopActionHelper;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import cn.jallano.sidepurchase.R;

public class SaveMonery_ActivityTest extends ShopTestCase {
	private SaveMonery_Activity activity;
	private ListView list;

	@Before
	public void savedGoods() throws Exception {
		// IsEdit is static, so it is reset here; otherwise a test that ended in edit mode would
		// start the next test in it.
		SaveMonery_Activity.IsEdit = false;
		String mobile = newUser("secret1");
		logIn(Robolectric.buildActivity(Activity.class).setup().get(), mobile, "secret1");
		// Saving 20851 twice yields one entry of quantity 2, as the first test reads, and 20858
		// falls under a second store.
		for (String goodsId : new String[] { "20851", "20851", "20858" }) {
			post("save/add", "token", M_LoginActivity.token, "goodsId", goodsId);
		}
		activity = Robolectric.buildActivity(SaveMonery_Activity.class).setup().get();
		list = (ListView) activity.findViewById(R.id.savemonery_showlist);
		// getChildCount counts rows that are laid out, so this waits until the list has been
		// filled and drawn.
		waitFor("the savings list", () -> list.getChildCount() > 0);
	}

	private String text(int store, int id) {
		// The store index is a visible child of the list, one child per store, so only rows on
		// screen can be read.
		return ((TextView) list.getChildAt(store).findViewById(id)).getText().toString();
	}

	private void toggleEdit() {
		activity.findViewById(R.id.cx_savemonery_edit).performClick();
		// Idling the main looper runs whatever the click posted before the test goes on.
		ShadowLooper.idleMainLooper();
	}

	private JSONArray saved() throws Exception {
		return post("save/index", "token", M_LoginActivity.token).getJSONArray("saveList");
	}

	@Test
	public void showsTheSavedGoodsByStoreWithTheirSavings() {
		assertEquals("华联超市(朝阳北路店)", text(0, R.id.tv_savemonery_shopName));
		assertEquals("金龙鱼调和油 5L", text(0, R.id.savemonery_item_edit_goodsName));
		assertEquals("2", text(0, R.id.savemonery_edit_Num));
		// 2 × 59.90 = 119.80, and the saving of 10.2 is 5.1 per item, which the total of 15.3 at
		// quantity 3 below confirms.
		assertEquals("119.80", text(0, R.id.tv_savemonery_realPay));
		assertEquals("10.2", text(0, R.id.allsave_jd));
		assertEquals("物美便利(十里堡店)", text(1, R.id.tv_savemonery_shopName));
		assertEquals("--", text(1, R.id.savemonery_item_eques_edit_yid));
		// pigCount matches the saved quantities: 2 + 1 = 3.
		assertEquals(3, ShopActionHelper.pigCount);
	}

	@Test
	public void changesAQuantityAndSavesItOnLeavingEditMode() throws Exception {
		toggleEdit();
		list.getChildAt(0).findViewById(R.id.savemonery_edit_NumAdd).performClick();
		list.getChildAt(0).findViewById(R.id.savemonery_edit_Numcut).performClick();
		// Adding one and then removing one leaves the quantity as it was, so leaving edit mode
		// sends no update.
		toggleEdit();
		assertFalse(ShopActionHelper.isRequesting);
		toggleEdit();
		list.getChildAt(0).findViewById(R.id.savemonery_edit_NumAdd).performClick();
		assertEquals("3", text(0, R.id.savemonery_edit_Num));
		// 3 × 59.90 = 179.70 and 3 × 5.1 = 15.3, recomputed on the row at once.
		assertEquals("179.70", text(0, R.id.tv_savemonery_realPay));
		assertEquals("15.3", text(0, R.id.allsave_jd));
		toggleEdit();
		waitFor("the update", () -> !ShopActionHelper.isRequesting);
		// Reading back the server's copy shows the update was sent, not just displayed.
		assertEquals(3, saved().getJSONObject(0).getJSONArray("goodsList").getJSONObject(0).getIntValue("goodsNum"));
		toggleEdit();
		list.getChildAt(0).findViewById(R.id.savemonery_edit_NumAdd).performClick();
		toggleEdit();
		waitFor("the second update", () -> !ShopActionHelper.isRequesting);
		// The quantity is now 4, so pigCount is 4 + 1 = 5.
		assertEquals(5, ShopActionHelper.pigCount);
		toggleEdit();
		list.getChildAt(0).findViewById(R.id.savemonery_edit_Numcut).performClick();
		list.getChildAt(0).findViewById(R.id.savemonery_edit_Numcut).performClick();
		toggleEdit();
		waitFor("the update back to the opening quantity", () -> !ShopActionHelper.isRequesting);
		// Two cuts bring the quantity back to 2, so the server and pigCount return to their
		// opening values.
		assertEquals(2, saved().getJSONObject(0).getJSONArray("goodsList").getJSONObject(0).getIntValue("goodsNum"));
		assertEquals(3, ShopActionHelper.pigCount);
	}

	@Test
	public void deletesTheTickedGoods() throws Exception {
		toggleEdit();
		// Only the second store's single goods is ticked, so deleting leaves the first store.
		list.getChildAt(1).findViewById(R.id.cx_shopingcart_edit_goods).performClick();
		activity.findViewById(R.id.savemonery_shoppingcart_delete).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.shoppingcart_confirmDelete).performClick();
		waitFor("the reload", () -> list.getAdapter().getCount() == 2);
		// With a footer, the adapter count includes it, so 2 means one store row plus the footer.
		assertEquals(1, list.getFooterViewsCount());
		assertEquals("华联超市(朝阳北路店)", text(0, R.id.tv_savemonery_shopName));
		assertEquals(1, saved().size());
	}

	@Test
	public void aStoreRowReusedForAnotherStoreKeepsTheFirstStoreTicked() throws Exception {
		toggleEdit();
		list.getChildAt(0).findViewById(R.id.cx_savemonery_shopName).performClick();
		// The adapter binds store 1 into the row view of ticked store 0; after the delete the
		// second store remains, so the tick stayed with store 0.
		list.getAdapter().getView(1, list.getChildAt(0), list);
		activity.findViewById(R.id.savemonery_shoppingcart_delete).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.shoppingcart_confirmDelete).performClick();
		waitFor("the reload", () -> list.getAdapter().getCount() == 2);
		assertEquals("物美便利(十里堡店)", text(0, R.id.tv_savemonery_shopName));
	}

	@Test
	public void editModeWithNothingLoadedOffline() {
		goOffline();
		SaveMonery_Activity offline = Robolectric.buildActivity(SaveMonery_Activity.class).setup().get();
		// Offline nothing loads, and entering then leaving edit mode ends in the
		// network-unavailable toast.
		offline.findViewById(R.id.cx_savemonery_edit).performClick();
		offline.findViewById(R.id.cx_savemonery_edit).performClick();
		assertEquals("  当前网络不可用，请检查网络后再试~  ", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void keepsAtLeastOneAndDeletesOnlyWhatIsTicked() throws Exception {
		toggleEdit();
		// The quantity does not go below 1: the second store's single goods stays at 1.
		list.getChildAt(1).findViewById(R.id.savemonery_edit_Numcut).performClick();
		assertEquals("1", text(1, R.id.savemonery_edit_Num));
		// Deleting with nothing ticked only warns, and the server still holds both stores.
		activity.findViewById(R.id.savemonery_shoppingcart_delete).performClick();
		assertEquals("您还没有选中要删除的商品哦", ShadowToast.getTextOfLatestToast());
		assertEquals(2, saved().size());
	}

	@Test
	public void anEmptyListOffersAWalkRound() throws Exception {
		// Both stores' saved entries are dropped on the server directly, with saveIdList sent as a
		// JSON array string of their saveIds.
		post("save/drop", "token", M_LoginActivity.token, "saveIdList", "[\"" + saved().getJSONObject(0).getJSONArray("goodsList")
				.getJSONObject(0).getString("saveId") + "\",\"" + saved().getJSONObject(1).getJSONArray("goodsList").getJSONObject(0)
				.getString("saveId") + "\"]");
		ActivityController<SaveMonery_Activity> page = Robolectric.buildActivity(SaveMonery_Activity.class).setup();
		SaveMonery_Activity empty = page.get();
		waitFor("the empty page", () -> empty.findViewById(R.id.savemonery_lv_emptyInfo).getVisibility() == View.VISIBLE);
		assertEquals(0, ShopActionHelper.pigCount);
		// goods saved meanwhile show when the page comes back
		post("save/add", "token", M_LoginActivity.token, "goodsId", "20854");
		// Pausing and resuming reloads the list, so goods saved meanwhile replace the empty view.
		page.pause().resume();
		waitFor("the list", () -> empty.findViewById(R.id.savemonery_lv_emptyInfo).getVisibility() == View.GONE);
		assertEquals(View.VISIBLE, empty.findViewById(R.id.save_monery_first_rl).getVisibility());
	}
}
