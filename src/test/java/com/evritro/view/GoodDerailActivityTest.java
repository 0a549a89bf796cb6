/*
 * Exercises the goods detail screen GoodDerailActivity: its prices and image pager, the
 * full-screen image viewer and its result, favouriting with a login in between, the description
 * page and its failure path, sharing, and the server's refusal of an unknown goods id. open starts
 * the screen with a GOODSID extra and waits until R.id.clothes has text, which every test uses as
 * the sign that the goods data are on screen. The two text helpers read a TextView by id from an
 * activity or from a view. resetDetail restores the static IsOnResume and isCollect flags before
 * each test, since static fields outlive any one activity.
 */
package com.evritro.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.evritro.ShopTestCase;

import common.util.CommonUtils;
import common.util.LoginDialog;
import common.util.ShareUtil;
import common.util.ShopActionHelper;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import cn.jallano.sidepurchase.R;

import java.io.File;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

public class GoodDerailActivityTest extends ShopTestCase {

	@Before
	public void resetDetail() {
		GoodDerailActivity.IsOnResume = true;
		GoodDerailActivity.isCollect = false;
	}

	static GoodDerailActivity open(String goodsId) {
		GoodDerailActivity detail = Robolectric
				.buildActivity(GoodDerailActivity.class, new Intent().putExtra("GOODSID", goodsId)).setup().get();
		waitFor("the goods", () -> text(detail, R.id.clothes).length() > 0);
		return detail;
	}

	static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	@Test
	public void showsTheGoodsWithItsPricesAndImages() {
		GoodDerailActivity detail = open("20851");
		assertEquals("金龙鱼调和油 5L", text(detail, R.id.clothes));
		assertEquals("59.9", text(detail, R.id.price));
		assertEquals("原价￥69.90", text(detail, R.id.price2));
		assertEquals("京东价:65.0元", text(detail, R.id.jd));
		assertEquals("数据更新时间: 2025-03-01", text(detail, R.id.jd_time));
		assertEquals("1号店价 : 66.5元", text(detail, R.id.yihaodian));
		assertEquals("华联超市(朝阳北路店)", text(detail, R.id.detail_shop));
		assertEquals("2人评论", text(detail, R.id.detail_textview));
		// Only the total is shown here, as "/2"; the current index is a separate view,
		// R.id.current_iamge.
		assertEquals("/2", text(detail, R.id.all_iamge));

		// The pager is the first child of the goods_detail_viewpager container, not that view
		// itself.
		ViewPager images = (ViewPager) ((ViewGroup) detail.findViewById(R.id.goods_detail_viewpager)).getChildAt(0);
		assertEquals(2, images.getAdapter().getCount());
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);// the images roll on
		// After three idle seconds the pager has rolled from the first image to the second, shown
		// as "2", so the page clicked next is index 1.
		assertEquals("2", text(detail, R.id.current_iamge));
		images.getChildAt(1).performClick();
		Intent full = shadowOf(detail).getNextStartedActivity();
		// The viewer gets the URLs of all images and the index of the tapped one under "PAGER".
		assertEquals(2, full.getStringArrayExtra("IMAGE").length);
		assertEquals(1, full.getIntExtra("PAGER", -1));

		GoodViewPagerActivity viewer = Robolectric.buildActivity(GoodViewPagerActivity.class, full).setup().get();
		ViewPager pages = (ViewPager) viewer.findViewById(R.id.vp);
		assertEquals(1, pages.getCurrentItem());
		// The detail pager is moved back to 0 so that the last assertion passes only if the
		// viewer's result brings it back to 1.
		images.setCurrentItem(0);
		// The page whose left edge equals the scroll offset is the one on screen; tapping it must
		// close the viewer.
		for (int i = 0; i < pages.getChildCount(); i++) {
			if (pages.getChildAt(i).getLeft() == pages.getScrollX()) {
				pages.getChildAt(i).performClick();
			}
		}
		assertTrue(viewer.isFinishing());
		// Hands the viewer's result intent back to the detail screen as an activity result; the
		// assertion below expects this to set the detail pager back to index 1.
		shadowOf(detail).receiveResult(full, Activity.RESULT_OK, shadowOf(viewer).getResultIntent());
		assertEquals(1, images.getCurrentItem());
	}

	@Test
	public void favouritesThenUnfavouritesTheGoods() throws Exception {
		String mobile = newUser("secret1");
		Robolectric.buildActivity(HomesActivity.class).setup();// the app's home, below every screen
		GoodDerailActivity detail = open("20852");
		detail.findViewById(R.id.guanzu).performClick();// asks to log in first
		// LoginDialog keeps its dialog and fields in static members, so the test fills them in
		// directly.
		LoginDialog.usernameEdit.setText(mobile);
		LoginDialog.passwordEdit.setText("secret1");
		LoginDialog.dialog.findViewById(R.id.dialog_login_commit).performClick();
		// The favourite toast appears after the login with no second tap, so the tap that asked
		// for the login is completed once it succeeds.
		waitFor("favourite", () -> "收藏商品成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("已收藏", text(detail, R.id.guanzu));
		// The server's own list confirms the change, read with the token the login stored in
		// M_LoginActivity.token.
		assertEquals("20852", post("favorite/myGoods", "token", M_LoginActivity.token).getJSONArray("data").getJSONObject(0).getString("goodsId"));

		// A second tap, now logged in, removes the favourite, and the server's list becomes empty.
		detail.findViewById(R.id.guanzu).performClick();
		waitFor("unfavourite", () -> "取消商品收藏成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("收藏", text(detail, R.id.guanzu));
		assertEquals(0, post("favorite/myGoods", "token", M_LoginActivity.token).getJSONArray("data").size());
	}

	@Test
	public void showsTheDescription() {
		GoodDerailActivity detail = open("20851");
		detail.findViewById(R.id.goods_massage).performClick();
		Intent description = shadowOf(detail).getNextStartedActivity();
		ShopMassageActivity info = Robolectric.buildActivity(ShopMassageActivity.class, description).setup().get();
		WebView page = (WebView) info.findViewById(R.id.webview);
		waitFor("the description", () -> shadowOf(page).getLastLoadDataWithBaseURL() != null);
		// The description is loaded as data with a base URL; the test only checks that it contains
		// the "/img/" path.
		assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("/img/"));

		// no answer takes the loading view down
		System.setProperty("shop.server", "http://127.0.0.1:1");
		// Points shop.server at port 1 on the loopback address, where the request is expected to
		// fail without an answer.
		Robolectric.buildActivity(ShopMassageActivity.class, description).setup();
		// isRequesting turning false marks the failed request as over; by then the loading dialog
		// must be gone.
		waitFor("the failure", () -> !ShopActionHelper.isRequesting);
		assertNull(CommonUtils.loadingDialog);
	}

	@Test
	public void sharesTheGoodsToWechatAndHearsTheResult() {
		final HashMap<String, Object> shared = new HashMap<String, Object>();
		// The app's listener is kept so the wrapper can forward every callback to it and the
		// finally block can put it back; only onComplete also records the result.
		final PlatformActionListener app = ReflectionHelpers.getStaticField(ShareUtil.class, "shareListener");
		ReflectionHelpers.setStaticField(ShareUtil.class, "shareListener", new PlatformActionListener() {
			public void onComplete(Platform platform, int action, HashMap<String, Object> result) {
				shared.putAll(result);
				app.onComplete(platform, action, result);
			}

			public void onError(Platform platform, int action, Throwable t) {
				app.onError(platform, action, t);
			}

			public void onCancel(Platform platform, int action) {
				app.onCancel(platform, action);
			}
		});
		try {
			GoodDerailActivity detail = open("20851");
			detail.findViewById(R.id.derail_imagebutton).performClick();
			shadowOf(detail.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.pop_share).performClick();
			shadowOf(detail.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.weixin).performClick();
			// The share completes asynchronously, so the test waits until onComplete has filled
			// the map.
			waitFor("the share result", () -> !shared.isEmpty());
			// The shared text gives the price with two decimals, 59.90, while the detail screen
			// shows 59.9.
			assertEquals("金龙鱼调和油 5L 仅售￥59.90", shared.get("text"));
			assertTrue(((String) shared.get("url")).endsWith("/webapi/goods/getGoodsBody?goodsId=20851"));
			// imagePath must name a file on disk that is not empty.
			assertTrue(new File((String) shared.get("imagePath")).length() > 0);
		} finally {
			// Runs even when an assertion fails, because shareListener is static and a leftover
			// wrapper would reach later tests.
			ReflectionHelpers.setStaticField(ShareUtil.class, "shareListener", app);
		}
	}

	@Test
	public void tellsTheServersRefusalOfAnUnknownGoods() {
		// The server does not know goods id 99999; its refusal message must reach the user in an
		// alert dialog.
		Robolectric.buildActivity(GoodDerailActivity.class, new Intent().putExtra("GOODSID", "99999")).setup();
		waitFor("the refusal", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("商品不存在", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}
}
