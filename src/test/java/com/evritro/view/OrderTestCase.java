package com.evritro.view;

import android.app.Activity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.evritro.ShopTestCase;
import com.evritro.bean.Cart_Shops;

import common.util.GlobalSettings;

import org.junit.Before;
import org.robolectric.Robolectric;

/** A logged-in shopper with a delivery address; goods put in the server's cart and orders placed for a test's set-up. */
public abstract class OrderTestCase extends ShopTestCase {
	protected String token;

	@Before
	public void shopper() throws Exception {
		PayTask.setPaid(false);
		GlobalSettings.homeState = 0;
		PC_MIndent_ListActivity.needRefresh = false;
		String mobile = newUser("secret1");
		logIn(Robolectric.buildActivity(Activity.class).setup().get(), mobile, "secret1");
		token = M_LoginActivity.token;
		post("userCenter/postAddress", "token", token, "userName", "张三", "mobile", mobile, "areaInfo", "北京市朝阳区",
				"userAddr", "朝阳北路1号");
	}

	/** The first store of the cart (as Cart_Shops) after putting in goodsId, goodsNum pairs. */
	protected Cart_Shops cart(String... goods) throws Exception {
		for (int i = 0; i < goods.length; i += 2) {
			post("cart/putGoods", "token", token, "goodsId", goods[i], "goodsNum", goods[i + 1]);
		}
		return JSON.parseObject(post("cart/getCart", "token", token).getJSONArray("data").getString(0), Cart_Shops.class);
	}

	protected String addressId() throws Exception {
		return post("userCenter/getAddress", "token", token).getJSONArray("data").getJSONObject(0).getString("addressId");
	}

	/** An order of one bottle of water, brought to orderState 10 (online), 50 (cash on delivery), 30 or 40; its id. */
	protected String orderIn(String state) throws Exception {
		Cart_Shops shops = cart("20854", "1");
		post("order/postOrder", "token", token, "storeId", shops.storeId, "cartIds", shops.goodsList.get(0).cartId,
				"addressId", addressId(), "payType", "10".equals(state) ? "1" : "0");
		String id = post("order/getOrder", "token", token).getJSONArray("data").getJSONObject(0).getString("orderId");
		if ("30".equals(state) || "40".equals(state)) {
			post("seller/ship", "orderId", id);
		}
		if ("40".equals(state)) {
			post("order/postGoodsReceipt", "token", token, "orderId", id);
		}
		return id;
	}

	/** The order as my orders list it. */
	protected JSONObject order(String orderId) throws Exception {
		for (Object o : post("order/getOrder", "token", token, "pageSize", "100").getJSONArray("data")) {
			if (orderId.equals(((JSONObject) o).getString("orderId"))) {
				return (JSONObject) o;
			}
		}
		return null;
	}
}
