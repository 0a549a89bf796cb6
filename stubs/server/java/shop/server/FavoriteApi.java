// Stands in for the shop's favourites service: favourite goods and stores, and the cheap / not cheap votes on goods.
package shop.server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import com.alibaba.fastjson.JSONObject;

import shop.server.State.User;

final class FavoriteApi {

	static void routes(ShopServer s) {
		s.on("favorite/praise", FavoriteApi::praise);
		s.on("favorite/postGoods", r -> mark(r, r.user().favGoods, goodsId(r), true));
		s.on("favorite/delGoods", r -> mark(r, r.user().favGoods, goodsId(r), false));
		s.on("favorite/postStore", r -> mark(r, r.user().favStores, storeId(r), true));
		s.on("favorite/delStore", r -> mark(r, r.user().favStores, storeId(r), false));
		s.on("favorite/myGoods", FavoriteApi::myGoods);
		s.on("favorite/myStore", FavoriteApi::myStores);
	}

	private static String goodsId(Req r) {
		return r.st.goods(r.need("goodsId", "缺少商品编号")).getString("goodsId");
	}

	private static String storeId(Req r) {
		return r.st.store(r.need("storeId", "缺少店铺编号")).getString("storeId");
	}

	private static Object mark(Req r, Set<String> favourites, String id, boolean on) {
		if (on) {
			favourites.add(id);
		} else {
			favourites.remove(id);
		}
		return r.ok();
	}

	/** type 1 真便宜 (praise), 2 不便宜 (belittle); one vote per user and goods. */
	static Object praise(Req r) {
		User u = r.user();
		JSONObject g = r.st.goods(r.need("goodsId", "缺少商品编号"));
		int type = r.num("type", 0);
		if (type != 1 && type != 2) {
			throw new Req.Fail(400, "参数错误: type");
		}
		if (!u.votes.add("goods" + g.getString("goodsId"))) {
			throw new Req.Fail(400, "您已经评价过该商品了");
		}
		String field = type == 1 ? "praise" : "belit";
		g.put(field, g.getIntValue(field) + 1);
		return r.ok();
	}

	private static List<String> latestFirst(Set<String> ids) {
		List<String> list = new ArrayList<>(ids);
		Collections.reverse(list);
		return list;
	}

	static Object myGoods(Req r) {
		List<JSONObject> rows = new ArrayList<>();
		for (String id : latestFirst(r.user().favGoods)) {
			JSONObject g = r.st.goods.get(id), store = r.st.stores.get(g.getString("storeId")), tile = GoodsApi.tile(r, g);
			rows.add(Req.pick(tile, new JSONObject(), "goodsId", "goodsName", "goodsPic", "jdPrice", "yhdPrice", "goodsBelit", "goodsPraise", "storeName")
					.fluentPut("goodsPrice", tile.getString("nowPrice")).fluentPut("goodsOldPrice", tile.getString("price"))
					.fluentPut("pStoreName", store.getString("storeName")).fluentPut("storeLat", store.getString("lat"))
					.fluentPut("storeLng", store.getString("lng")));
		}
		return r.page(r.ok(), "data", rows, 10);
	}

	static Object myStores(Req r) {
		List<JSONObject> rows = new ArrayList<>();
		for (String id : latestFirst(r.user().favStores)) {
			rows.add(StoreApi.row(r, r.st.stores.get(id)));
		}
		return r.page(r.ok(), "data", rows, 10);
	}
}
