// Stands in for the shop's promotion service: the home page, promotions by type, by store and one by one, promotion news.
package shop.server;

import java.util.ArrayList;
import java.util.List;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

final class PromotionApi {

	static void routes(ShopServer s) {
		s.on("promotion/index", PromotionApi::index);
		s.on("promotion/getTypeActive", PromotionApi::byType);
		s.on("promotion/getStoreActive", PromotionApi::byStore);
		s.on("promotion/getArticle", PromotionApi::news);
		s.on("promotion/getDetail", PromotionApi::detail);
	}

	/** A promotion with its store and its goods still shown. */
	static JSONObject promotion(Req r, JSONObject p) {
		JSONObject store = r.st.stores.get(p.getString("storeId"));
		JSONArray goods = new JSONArray();
		for (Object id : p.getJSONArray("goods")) {
			JSONObject g = r.st.goods.get(id);
			if (State.visible(g)) {
				goods.add(GoodsApi.tile(r, g));
			}
		}
		return Req.pick(p, new JSONObject(), "pId", "pName", "liteTypeName", "remark", "buyLimit", "startTime", "endTime", "storeId")
				.fluentPut("pTypeId", p.getString("typeId")).fluentPut("typeName", GoodsApi.typeName(r, p))
				.fluentPut("storeName", store.getString("storeName")).fluentPut("storeLogo", r.img(store.getString("logo")))
				.fluentPut("storeLabel", store.getString("major")).fluentPut("goodsList", goods);
	}

	static List<JSONObject> promotions(Req r, String key, String value) {
		List<JSONObject> rows = new ArrayList<>();
		for (JSONObject p : r.st.promotions.values()) {
			if (p.getString(key).equals(value)) {
				rows.add(promotion(r, p));
			}
		}
		return rows;
	}

	/** The names of a store's promotions (Search_Shops.pList). */
	static JSONArray names(Req r, String storeId) {
		JSONArray names = new JSONArray();
		for (JSONObject p : promotions(r, "storeId", storeId)) {
			names.add(p.getString("pName"));
		}
		return names;
	}

	/** The home page (Favourable): store tags, open vouchers, the latest news and a floor per promotion type. */
	static Object index(Req r) {
		JSONArray storeList = new JSONArray(), voucherList = new JSONArray(), articleList = new JSONArray(), promotionList = new JSONArray();
		for (JSONObject s : r.st.stores.values()) {
			storeList.add(Req.pick(s, new JSONObject(), "storeId", "storeName"));
		}
		for (JSONObject v : r.st.vouchers.values()) {
			if (State.current(v)) {
				voucherList.add(new JSONObject().fluentPut("voucherStoreId", v.getString("storeId")).fluentPut("voucherTitle", v.getString("title"))
						.fluentPut("voucherStorename", r.st.stores.get(v.getString("storeId")).getString("storeName"))
						.fluentPut("voucherStyleimg", r.img("voucher.png")).fluentPut("voucherPrice", v.getString("price"))
						.fluentPut("voucherCount", v.getIntValue("count")).fluentPut("voucherTime", r.st.opensIn(v)));
			}
		}
		for (JSONObject a : StoreApi.newest(r, null)) {
			articleList.add(new JSONObject().fluentPut("pId", a.getString("articleId")).fluentPut("pTitle", a.getString("artTitle"))
					.fluentPut("storeId", a.getString("storeId")).fluentPut("storeName", r.st.stores.get(a.getString("storeId")).getString("storeName")));
		}
		for (Object o : r.st.promotionTypes) {
			JSONObject type = (JSONObject) o;
			JSONArray goods = new JSONArray();
			for (JSONObject p : promotions(r, "typeId", type.getString("typeId"))) {
				goods.addAll(p.getJSONArray("goodsList"));
			}
			promotionList.add(Req.pick(type, new JSONObject(), "typeId", "typeName").fluentPut("indexId", type.getIntValue("typeId"))
					.fluentPut("imgSrc", r.img(type.getString("imgSrc"))).fluentPut("goodsList", goods));
		}
		return r.ok().fluentPut("storeList", storeList).fluentPut("voucherList", voucherList).fluentPut("articleList", articleList)
				.fluentPut("promotionList", promotionList);
	}

	static Object byType(Req r) {
		return r.ok().fluentPut("data", promotions(r, "typeId", String.valueOf(r.num("typeId", -1))));
	}

	static Object byStore(Req r) {
		return r.ok().fluentPut("storePlist", promotions(r, "storeId", r.need("storeId", "缺少店铺编号")));
	}

	static Object detail(Req r) {
		JSONObject p = State.found(r.st.promotions.get(r.need("pId", "缺少活动编号")), "活动不存在");
		return r.ok().fluentPutAll(promotion(r, p));
	}

	/** Promotion news of all head stores, or of one head store (or one store), newest first. */
	static Object news(Req r) {
		List<JSONObject> rows = new ArrayList<>();
		for (JSONObject a : StoreApi.newest(r, r.str("storeId"))) {
			JSONObject s = r.st.stores.get(a.getString("storeId"));
			rows.add(new JSONObject().fluentPut("pId", a.getString("articleId")).fluentPut("storeId", s.getString("storeId"))
					.fluentPut("storeName", s.getString("storeName")).fluentPut("storeLogo", r.img(s.getString("logo")))
					.fluentPut("publicTime", a.getString("createTime")).fluentPut("pDescr", a.getString("artTitle")));
		}
		return r.page(r.ok(), "data", rows, 5);
	}
}
