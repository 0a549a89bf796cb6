// Stands in for the shop's cart service: goods put in the cart, and the cart per store as the order form takes it (Cart_Shops).
package shop.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import shop.server.State.User;

final class CartApi {

	static void routes(ShopServer s) {
		s.on("cart/putGoods", CartApi::put);
		s.on("cart/getCart", CartApi::cart);
	}

	/** goodsNum more of the goods in the spec specId (absent: its first); within its storage and purchase limit. */
	static Object put(Req r) {
		User u = r.user();
		JSONObject g = r.st.goods(r.need("goodsId", "缺少商品编号"));
		if (!State.buyable(g)) {
			throw new Req.Fail(400, "该商品暂不能购买");
		}
		JSONObject sku = State.found(State.sku(g, r.str("specId")), "商品规格不存在");
		String specId = sku == g ? g.getString("goodsId") : sku.getString("specId");
		int n = r.num("goodsNum", 1);
		if (n < 1) {
			throw new Req.Fail(400, "商品数量不能为0");
		}
		JSONObject line = null;
		for (JSONObject l : u.cart) {
			line = l.getString("specId").equals(specId) && l.getString("goodsId").equals(g.getString("goodsId")) ? l : line;
		}
		int total = n + (line == null ? 0 : line.getIntValue("goodsNum"));
		checkAmount(g, sku, total);
		if (line == null) {
			u.cart.add(new JSONObject().fluentPut("cartId", r.st.next()).fluentPut("goodsId", g.getString("goodsId"))
					.fluentPut("specId", specId).fluentPut("goodsNum", total));
		} else {
			line.put("goodsNum", total);
		}
		return r.ok();
	}

	static void checkAmount(JSONObject g, JSONObject sku, int n) {
		if (n > sku.getIntValue("storage")) {
			throw new Req.Fail(400, "商品库存不足: " + g.getString("goodsName"));
		}
		if (g.getIntValue("limit") > 0 && n > g.getIntValue("limit")) {
			throw new Req.Fail(400, "超出限购数量: " + g.getString("goodsName"));
		}
	}

	/** A cart line as Cart_Goods. */
	static JSONObject goods(Req r, JSONObject line) {
		JSONObject g = r.st.goods.get(line.getString("goodsId")), sku = State.sku(g, line.getString("specId"));
		return Req.pick(line, new JSONObject(), "cartId", "goodsId", "specId", "goodsNum").fluentPut("goodsName", g.getString("goodsName"))
				.fluentPut("goodsPic", r.img(g.getJSONArray("images").getString(0))).fluentPut("goodsPrice", Req.money(State.priceOf(g, sku)))
				.fluentPut("specInfo", State.specInfo(g, sku)).fluentPut("storage", String.valueOf(sku.getIntValue("storage")))
				.fluentPut("limitNum", String.valueOf(g.getIntValue("limit")))
				.fluentPut("goodsShow", g.getString("goodsShow") == null ? "1" : g.getString("goodsShow"))
				.fluentPut("goodsState", g.getString("goodsState") == null ? "0" : g.getString("goodsState"))
				.fluentPut("onlyShow", g.getString("onlyShow") == null ? "0" : g.getString("onlyShow"));
	}

	/** The cart per store (Cart_Shops): its lines, their count and the total of those that can be bought. */
	static Object cart(Req r) {
		Map<String, List<JSONObject>> byStore = new LinkedHashMap<>();
		for (JSONObject line : r.user().cart) {
			byStore.computeIfAbsent(r.st.goods.get(line.getString("goodsId")).getString("storeId"), k -> new ArrayList<>()).add(line);
		}
		JSONArray data = new JSONArray();
		for (Map.Entry<String, List<JSONObject>> e : byStore.entrySet()) {
			JSONObject store = r.st.stores.get(e.getKey());
			JSONArray goodsList = new JSONArray();
			double all = 0;
			for (JSONObject line : e.getValue()) {
				JSONObject row = goods(r, line);
				all += State.buyable(r.st.goods.get(line.getString("goodsId"))) ? row.getDoubleValue("goodsPrice") * line.getIntValue("goodsNum") : 0;
				goodsList.add(row);
			}
			data.add(Req.pick(store, new JSONObject(), "storeId", "storeName").fluentPut("storeState", "1")
					.fluentPut("shippingFee", Req.money(store.getJSONArray("shipping").getJSONArray(0).getDoubleValue(2)))
					.fluentPut("goodsAllamt", Req.money(all)).fluentPut("goodsCount", String.valueOf(goodsList.size()))
					.fluentPut("goodsList", goodsList));
		}
		return r.ok().fluentPut("data", data);
	}
}
