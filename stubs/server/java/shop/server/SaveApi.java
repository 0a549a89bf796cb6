// Stands in for the shop's savings-list service (省钱宝): goods kept to compare with JD and YHD prices, per store.
package shop.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import shop.server.State.User;

final class SaveApi {

	static void routes(ShopServer s) {
		s.on("save/index", SaveApi::index);
		s.on("save/add", SaveApi::add);
		s.on("save/update", SaveApi::update);
		s.on("save/drop", SaveApi::drop);
	}

	/** Per store: the goods, their count and total, and the saving against JD and YHD where those prices are known. */
	static Object index(Req r) {
		User u = r.user();
		Map<String, List<JSONObject>> byStore = new LinkedHashMap<>();
		for (JSONObject line : u.saves) {
			byStore.computeIfAbsent(r.st.goods.get(line.getString("goodsId")).getString("storeId"), k -> new ArrayList<>()).add(line);
		}
		JSONArray saveList = new JSONArray();
		double saved = 0;
		for (Map.Entry<String, List<JSONObject>> e : byStore.entrySet()) {
			double all = 0, jd = 0, yhd = 0;
			JSONArray goodsList = new JSONArray();
			for (JSONObject line : e.getValue()) {
				JSONObject g = r.st.goods.get(line.getString("goodsId"));
				int n = line.getIntValue("goodsNum");
				double now = g.getDoubleValue("nowPrice"), jdPrice = g.getDoubleValue("jdPrice"), yhdPrice = g.getDoubleValue("yhdPrice");
				all += now * n;
				jd += jdPrice > 0 ? (jdPrice - now) * n : 0;
				yhd += yhdPrice > 0 ? (yhdPrice - now) * n : 0;
				goodsList.add(Req.pick(g, new JSONObject(), "goodsId", "goodsName", "nowPrice", "jdPrice", "yhdPrice")
						.fluentPut("saveId", line.getString("saveId")).fluentPut("goodsNum", n).fluentPut("commonGid", g.getString("goodsId"))
						.fluentPut("goodsImage", r.img(g.getJSONArray("images").getString(0))));
			}
			saved += jd;
			saveList.add(new JSONObject().fluentPut("storeId", e.getKey()).fluentPut("storeName", r.st.stores.get(e.getKey()).getString("storeName"))
					.fluentPut("storeAllGoodsNum", String.valueOf(User.count(e.getValue()))).fluentPut("storeAllPrice", Req.money(all))
					.fluentPut("storejdAllPrice", Req.round(jd)).fluentPut("storeyhdAllPrice", Req.round(yhd)).fluentPut("goodsList", goodsList));
		}
		return r.ok().fluentPut("saveList", saveList).fluentPut("allHistory", Req.money(saved))
				.fluentPut("historyCountNum", String.valueOf(User.count(u.saves)));
	}

	private static JSONObject line(User u, String goodsId) {
		for (JSONObject line : u.saves) {
			if (line.getString("goodsId").equals(goodsId)) {
				return line;
			}
		}
		return null;
	}

	/** One more of the goods in the list. */
	static Object add(Req r) {
		User u = r.user();
		String goodsId = r.st.goods(r.need("goodsId", "缺少商品编号")).getString("goodsId");
		JSONObject line = line(u, goodsId);
		if (line == null) {
			u.saves.add(new JSONObject().fluentPut("saveId", r.st.next()).fluentPut("goodsId", goodsId).fluentPut("goodsNum", 1));
		} else {
			line.put("goodsNum", line.getIntValue("goodsNum") + 1);
		}
		return r.ok();
	}

	/** data: [{storeId, storeName, goodsList: [{goodsId, goodsNum}]}]: sets the quantities. */
	static Object update(Req r) {
		User u = r.user();
		for (Object store : r.list("data")) {
			for (Object o : ((JSONObject) store).getJSONArray("goodsList")) {
				JSONObject item = (JSONObject) o, line = State.found(line(u, item.getString("goodsId")), "省钱宝中没有该商品");
				if (item.getIntValue("goodsNum") < 1) {
					throw new Req.Fail(400, "商品数量不能小于1");
				}
				line.put("goodsNum", item.getIntValue("goodsNum"));
			}
		}
		return r.ok();
	}

	static Object drop(Req r) {
		User u = r.user();
		List<String> ids = r.list("saveIdList").toJavaList(String.class);
		u.saves.removeIf(line -> ids.contains(line.getString("saveId")));
		return r.ok();
	}
}
