// Stands in for the shop's goods service: goods detail with specs, description, and the goods' reviews.
package shop.server;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import shop.server.State.User;

final class GoodsApi {

	static void routes(ShopServer s) {
		s.on("goods/getGoodsSimple", GoodsApi::simple);
		s.on("goods/getGoodsBody", GoodsApi::body);
		s.on("goods/getCommentCount", GoodsApi::commentCount);
		s.on("goods/getCommentList", GoodsApi::comments);
	}

	/** A goods as the lists show it (the fields of the app's goods-tile beans). */
	static JSONObject tile(Req r, JSONObject g) {
		String pic = r.img(g.getJSONArray("images").getString(0));
		return Req.pick(g, new JSONObject(), "goodsId", "goodsName", "editTime")
				.fluentPut("nowPrice", Req.money(g.getDoubleValue("nowPrice"))).fluentPut("price", Req.money(g.getDoubleValue("price")))
				.fluentPut("marketPrice", Req.money(g.getDoubleValue("price"))).fluentPut("jdPrice", Req.money(g.getDoubleValue("jdPrice")))
				.fluentPut("yhdPrice", Req.money(g.getDoubleValue("yhdPrice"))).fluentPut("goodsPic", pic).fluentPut("goodsImage", pic)
				.fluentPut("goodsPraise", g.getIntValue("praise")).fluentPut("goodsBelit", g.getIntValue("belit"))
				.fluentPut("storeName", r.st.storeName(g));
	}

	/** The goods detail (ShopInfo); with a logged-in token the goods goes to the top of the browse history. */
	static Object simple(Req r) {
		JSONObject g = r.st.goods(r.need("goodsId", "缺少商品编号"));
		String id = g.getString("goodsId");
		User u = r.viewer();
		if (u != null) {
			u.history.remove(id);
			u.history.addFirst(id);
		}
		JSONObject p = r.st.promoOf(g);
		JSONArray images = new JSONArray(), skus = g.getJSONArray("skus");
		for (Object file : g.getJSONArray("images")) {
			images.add(r.img((String) file));
		}
		int storage = g.getIntValue("storage");
		JSONArray sysSpecData = new JSONArray(), specData = new JSONArray(), goodsSpecData = new JSONArray();
		if (skus != null) {
			storage = 0;
			JSONArray specs = g.getJSONArray("specs");
			for (int i = 0; i < specs.size(); i++) {
				String specId = String.valueOf(i + 1), name = specs.getJSONArray(i).getString(0);
				sysSpecData.add(new JSONObject().fluentPut("specId", specId).fluentPut("specName", name));
				JSONArray values = specs.getJSONArray(i).getJSONArray(1);
				for (int j = 0; j < values.size(); j++) {
					specData.add(new JSONObject().fluentPut("specId", specId).fluentPut("specName", name)
							.fluentPut("specValueId", specId + "-" + (j + 1)).fluentPut("specValueName", values.getString(j)));
				}
			}
			for (Object o : skus) {
				JSONObject sku = (JSONObject) o;
				JSONArray pairs = new JSONArray();
				for (int i = 0; i < specs.size(); i++) {
					pairs.add(new JSONObject().fluentPut("key", specs.getJSONArray(i).getString(0)).fluentPut("value", sku.getJSONArray("values").getString(i)));
				}
				storage += sku.getIntValue("storage");
				goodsSpecData.add(new JSONObject().fluentPut("specId", sku.getString("specId")).fluentPut("price", Req.money(sku.getDoubleValue("price")))
						.fluentPut("storage", sku.getString("storage")).fluentPut("saleNum", "0").fluentPut("specData", pairs));
			}
		}
		int commentNum = 0;
		for (JSONObject c : r.st.comments) {
			commentNum += id.equals(c.getString("goodsId")) ? 1 : 0;
		}
		return Req.pick(g, r.ok(), "goodsId", "goodsName", "storeId", "editTime", "jdPrice", "yhdPrice", "nowPrice")
				.fluentPut("price", g.getDoubleValue("nowPrice")).fluentPut("originalPrice", Req.money(g.getDoubleValue("price")))
				.fluentPut("storeName", r.st.storeName(g)).fluentPut("commentNum", commentNum).fluentPut("imageList", images)
				.fluentPut("image", images.get(0)).fluentPut("goodsPraise", g.getIntValue("praise")).fluentPut("goodsBelit", g.getIntValue("belit"))
				.fluentPut("goodsTitle", g.getString("goodsName") + " 仅售￥" + Req.money(g.getDoubleValue("nowPrice")))
				.fluentPut("goodsUrl", r.base + "/webapi/goods/getGoodsBody?goodsId=" + id)
				.fluentPut("saleNum", g.getString("saleNum")).fluentPut("limitnum", String.valueOf(g.getIntValue("limit")))
				.fluentPut("storage", String.valueOf(storage)).fluentPut("specOpen", skus == null ? "0" : "1")
				.fluentPut("specId", skus == null ? id : skus.getJSONObject(0).getString("specId"))
				.fluentPut("sysSpecData", sysSpecData).fluentPut("specData", specData).fluentPut("goodsSpecData", goodsSpecData)
				.fluentPut("colorImgList", new JSONArray()).fluentPut("attrData", new JSONArray())
				.fluentPut("goodsShow", g.getString("goodsShow") == null ? "1" : g.getString("goodsShow"))
				.fluentPut("goodsState", g.getString("goodsState") == null ? "0" : g.getString("goodsState"))
				.fluentPut("onlyShow", g.getString("onlyShow") == null ? "0" : g.getString("onlyShow"))
				.fluentPut("pId", p == null ? 0 : p.getIntValue("pId")).fluentPut("pName", p == null ? null : p.getString("pName"))
				.fluentPut("typeName", p == null ? null : typeName(r, p)).fluentPut("pStart", p == null ? null : p.getString("startTime"))
				.fluentPut("pEnd", p == null ? null : p.getString("endTime"));
	}

	static String typeName(Req r, JSONObject promotion) {
		for (Object o : r.st.promotionTypes) {
			if (((JSONObject) o).getIntValue("typeId") == promotion.getIntValue("typeId")) {
				return ((JSONObject) o).getString("typeName");
			}
		}
		return "";
	}

	/** The description as HTML; its images point back at this server. */
	static Object body(Req r) {
		JSONObject g = r.st.goods(r.need("goodsId", "缺少商品编号"));
		return r.ok().fluentPut("content", g.getString("body").replace("{img}", r.img("")));
	}

	static List<JSONObject> commentsOf(Req r, String goodsId, String score) {
		List<JSONObject> rows = new ArrayList<>();
		for (JSONObject c : r.st.comments) {
			if (goodsId.equals(c.getString("goodsId")) && (score == null || score.equals(c.getString("gevalScores")))) {
				rows.add(c);
			}
		}
		rows.sort(Comparator.comparing((JSONObject c) -> c.getString("createTime")).reversed());
		return rows;
	}

	static Object commentCount(Req r) {
		String id = r.st.goods(r.need("goodsId", "缺少商品编号")).getString("goodsId");
		return r.ok().fluentPut("totalNum", commentsOf(r, id, null).size()).fluentPut("goodNum", commentsOf(r, id, "1").size())
				.fluentPut("middleNum", commentsOf(r, id, "0").size()).fluentPut("badNum", commentsOf(r, id, "-1").size());
	}

	/** commentType 1 good, 0 middle, -1 bad; absent = all. Newest first. */
	static Object comments(Req r) {
		String id = r.st.goods(r.need("goodsId", "缺少商品编号")).getString("goodsId");
		return r.page(r.ok(), "data", commentsOf(r, id, r.str("commentType")), 10);
	}
}
