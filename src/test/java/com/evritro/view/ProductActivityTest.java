/*
 * Tests the spec screen, where a quantity is chosen and added to the cart. open goes through the
 * goods detail screen, reuses the intent it starts, redirects it to ProductActivity with showMode
 * 0, and sets the detail's static IsOnResume again. resetDetail clears the static detail and cart
 * fields before each test, since static fields keep their values from one test to the next. The
 * tests check the quantity steps, adding to the server's cart, and the bounds set by empty, zero,
 * per-user limit and storage.
 */
package com.evritro.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.evritro.ShopTestCase;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import cn.jallano.sidepurchase.R;

public class ProductActivityTest extends ShopTestCase {

	@Before
	public void resetDetail() {
		GoodDerailActivity.IsOnResume = true;
		GoodDerailActivity.isCollect = false;
		M_LoginActivity.cartGoodsNum = null;
	}

	/** The spec screen with the goods the detail screen hands on (its 商品信息 extra). */
	static ProductActivity open(String goodsId) {
		GoodDerailActivity detail = GoodDerailActivityTest.open(goodsId);
		detail.findViewById(R.id.goods_massage).performClick();
		// setClass keeps the detail's extras, including its goods information, while pointing the
		// intent at ProductActivity.
		Intent intent = shadowOf(detail).getNextStartedActivity().setClass(detail, ProductActivity.class).putExtra("showMode", 0);
		GoodDerailActivity.IsOnResume = true;// as the detail screen's next onResume leaves it
		return Robolectric.buildActivity(ProductActivity.class, intent).setup().get();
	}

	@Test
	public void choosesAQuantityAndAddsItToTheCart() throws Exception {
		String mobile = newUser("secret1");
		ProductActivity product = open("20852");
		logIn(product, mobile, "secret1");
		// For 20852 the screen shows price 49.0 and storage 30.
		assertEquals("49.0", GoodDerailActivityTest.text(product, R.id.products_textView2));
		assertEquals("30", GoodDerailActivityTest.text(product, R.id.prodicts_buttonCut));
		// Two add clicks take the quantity from 1 to 3.
		product.findViewById(R.id.jshop_product_arrived_add).performClick();
		product.findViewById(R.id.jshop_product_arrived_add).performClick();
		assertEquals("3", GoodDerailActivityTest.text(product, R.id.jshop_product_arrived_price));
		((TextView) product.findViewById(R.id.jshop_product_arrived_price)).setText("4");

		// The typed 4, not the stepped 3, is what is added. product_number then shows 4, and the
		// server's first cart line is 20852 with quantity 4.
		product.findViewById(R.id.addcar_layout).performClick();
		waitFor("added", () -> "加入购物车成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("4", GoodDerailActivityTest.text(product, R.id.product_number));
		JSONObject line = post("cart/getCart", "token", M_LoginActivity.token).getJSONArray("data").getJSONObject(0)
				.getJSONArray("goodsList").getJSONObject(0);
		assertEquals("20852 4", line.getString("goodsId") + " " + line.getString("goodsNum"));
	}

	@Test
	public void keepsTheQuantityWithinTheStorageAndTheLimit() throws Exception {
		String mobile = newUser("secret1");
		ProductActivity product = open("20851");// storage 50, at most 2 a user
		logIn(product, mobile, "secret1");
		TextView count = (TextView) product.findViewById(R.id.jshop_product_arrived_price);
		// An empty or zero quantity is refused with a toast when adding.
		count.setText("");
		product.findViewById(R.id.addcar_layout).performClick();
		assertEquals("商品数量不能为空", ShadowToast.getTextOfLatestToast());
		count.setText("0");
		product.findViewById(R.id.addcar_layout).performClick();
		assertEquals("商品数量不能为0", ShadowToast.getTextOfLatestToast());
		// Typing 5 over the limit of 2 is clamped to 2 at once, with a toast and no click. The add
		// button then stays at 2, and reduce goes to 1.
		count.setText("5");
		assertEquals("超出限购数量", ShadowToast.getTextOfLatestToast());
		assertEquals("2", count.getText().toString());
		product.findViewById(R.id.jshop_product_arrived_add).performClick();
		assertEquals("2", count.getText().toString());
		product.findViewById(R.id.jshop_product_arrived_reduce).performClick();
		assertEquals("1", count.getText().toString());

		// 2 is added. A second add of 2 more would pass the per-user limit on the server, which
		// refuses with an alert naming the goods.
		product.findViewById(R.id.jshop_product_arrived_add).performClick();
		product.findViewById(R.id.addcar_layout).performClick();
		waitFor("added", () -> "加入购物车成功".equals(ShadowToast.getTextOfLatestToast()));
		product.findViewById(R.id.addcar_layout).performClick();
		waitFor("the server's refusal", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("超出限购数量: 金龙鱼调和油 5L", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

		ProductActivity water = open("20852");// storage 30, no limit
		TextView waterCount = (TextView) water.findViewById(R.id.jshop_product_arrived_price);
		// Typing 31 for 20852 is clamped to its storage of 30, and the add button at 30 only shows
		// the stock toast.
		waterCount.setText("31");
		assertEquals("30", waterCount.getText().toString());
		water.findViewById(R.id.jshop_product_arrived_add).performClick();
		assertEquals("商品库存不足,请联系卖家", ShadowToast.getTextOfLatestToast());
		assertEquals("30", waterCount.getText().toString());
	}
}
