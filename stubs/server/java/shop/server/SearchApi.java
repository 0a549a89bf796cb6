// Stands in for the shop's search service: stores and goods by keyword, category, store and sort order, with distances.
package shop.server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import com.alibaba.fastjson.JSONObject;

final class SearchApi {

	static void routes(ShopServer s) {
		s.on("search/getShop", SearchApi::shops);
		s.on("search/getGoods", SearchApi::goods);
	}

	/** key: "" default (nearest first when located), "sales", "credit" (highest first; order=asc reverses), "distance" (nearest first). */
	static Object shops(Req r) {
		String keyword = r.str("keyword"), key = r.str("key");
		int sortId = r.num("sortId", 0);
		List<JSONObject> found = new ArrayList<>();
		for (JSONObject s : r.st.stores.values()) {
			if ((keyword == null || s.getString("storeName").contains(keyword) || s.getString("major").contains(keyword))
					&& (sortId == 0 || s.getIntValue("sortId") == sortId)) {
				found.add(s);
			}
		}
		Comparator<JSONObject> by = null;
		if ("sales".equals(key)) {
			by = Comparator.comparingInt((JSONObject s) -> sales(r, s)).reversed();
		} else if ("credit".equals(key)) {
			by = Comparator.comparingDouble((JSONObject s) -> s.getDoubleValue("credit")).reversed();
		}
		if (by != null && "asc".equals(r.str("order"))) {
			by = by.reversed();
		}
		if (by == null && ("distance".equals(key) || r.located())) {
			by = Comparator.comparingDouble(r::away);
		}
		if (by != null) {
			found.sort(by);
		}
		List<JSONObject> rows = new ArrayList<>();
		for (JSONObject s : found) {
			rows.add(StoreApi.row(r, s).fluentPut("pList", PromotionApi.names(r, s.getString("storeId"))));
		}
		return r.page(r.ok(), "data", rows, 10);
	}

	private static int sales(Req r, JSONObject store) {
		int n = 0;
		for (JSONObject g : r.st.goods.values()) {
			n += g.getString("storeId").equals(store.getString("storeId")) ? g.getIntValue("saleNum") : 0;
		}
		return n;
	}

	/** key: "" default, "price" (order asc|desc), "sales" (most first), "distance" (nearest first). Hidden goods are left out. */
	static Object goods(Req r) {
		String keyword = r.str("keyword"), storeId = r.str("storeId"), key = r.str("key");
		int sortId = r.num("sortId", 0);
		List<JSONObject> found = new ArrayList<>();
		for (JSONObject g : r.st.goods.values()) {
			if (State.visible(g) && (keyword == null || g.getString("goodsName").contains(keyword))
					&& (storeId == null || storeId.equals(g.getString("storeId"))) && (sortId == 0 || g.getIntValue("sortId") == sortId)) {
				found.add(g);
			}
		}
		if ("price".equals(key)) {
			found.sort(Comparator.comparingDouble((JSONObject g) -> g.getDoubleValue("nowPrice")));
			if ("desc".equals(r.str("order"))) {
				Collections.reverse(found);
			}
		} else if ("sales".equals(key)) {
			found.sort(Comparator.comparingInt((JSONObject g) -> g.getIntValue("saleNum")).reversed());
		} else if ("distance".equals(key)) {
			found.sort(Comparator.comparingDouble((JSONObject g) -> r.away(r.st.stores.get(g.getString("storeId")))));
		}
		List<JSONObject> rows = new ArrayList<>();
		for (JSONObject g : found) {
			rows.add(goodsRow(r, g));
		}
		return r.page(r.ok(), "data", rows, 10);
	}

	/** A goods as Search_Goods lists it: the tile with its store's distance and its promotion. */
	static JSONObject goodsRow(Req r, JSONObject g) {
		JSONObject store = r.st.stores.get(g.getString("storeId")), p = r.st.promoOf(g);
		return GoodsApi.tile(r, g).fluentPut("distance", r.distance(store)).fluentPut("pStoreName", store.getString("storeName"))
				.fluentPut("pId", p == null ? 0 : p.getIntValue("pId")).fluentPut("pName", p == null ? null : p.getString("pName"))
				.fluentPut("limitTime", p == null ? null : p.getString("endTime"));
	}
}
