// Stands in for the shop's store service: categories, a store's page, photos, notices, chains, and store reviews with thumbs.
package shop.server;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import javax.imageio.ImageIO;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import shop.server.State.User;

final class StoreApi {

	static void routes(ShopServer s) {
		s.on("store/getStoreSort", r -> r.ok().fluentPut("data", sorts(r, null)));
		s.on("store/getSort", StoreApi::goodsSorts);
		s.on("store/getInfo", StoreApi::info);
		s.on("store/qrCode", StoreApi::qrCode);
		s.on("store/getEnvironment", StoreApi::environment);
		s.on("store/getArtlist", StoreApi::articles);
		s.on("store/getArticle", StoreApi::article);
		s.on("store/getChainStoreList", StoreApi::chains);
		s.on("store/getShare", StoreApi::shares);
		s.on("store/postShare", StoreApi::postShare);
		s.on("store/thumbs", StoreApi::thumbs);
	}

	/** A store as the lists show it (Search_Shops, MC_Stores). */
	static JSONObject row(Req r, JSONObject s) {
		return Req.pick(s, new JSONObject(), "storeId", "storeName", "storeAdress", "major", "isExpress", "isPickedUp", "isDtu")
				.fluentPut("storeLogo", r.img(s.getString("logo"))).fluentPut("distance", r.distance(s))
				.fluentPut("lat", s.getString("lat")).fluentPut("lng", s.getString("lng"));
	}

	/** The categories; with a store, only those its goods are in. */
	static JSONArray sorts(Req r, String storeId) {
		JSONArray rows = new JSONArray();
		for (Object o : r.st.sorts) {
			JSONObject sort = (JSONObject) o;
			boolean used = storeId == null;
			for (JSONObject g : r.st.goods.values()) {
				used |= storeId != null && storeId.equals(g.getString("storeId")) && g.getIntValue("sortId") == sort.getIntValue("sortId");
			}
			if (used) {
				rows.add(Req.copy(sort).fluentPut("sortPic", r.img(sort.getString("sortPic"))));
			}
		}
		return rows;
	}

	/** The goods categories of one store (like the store's other pages, it needs the store). */
	static Object goodsSorts(Req r) {
		return r.ok().fluentPut("data", sorts(r, r.st.store(r.need("storeId", "缺少店铺编号")).getString("storeId")));
	}

	/** With a chain's id, the chain's stores. */
	static boolean inStore(Req r, String storeId, String wanted) {
		return wanted == null || wanted.equals(storeId) || wanted.equals(r.st.stores.get(storeId).getString("chainId"));
	}

	/** A store's page (StoreInfo): details, its promotions, open vouchers and notices. */
	static Object info(Req r) {
		JSONObject s = r.st.store(r.need("storeId", "缺少店铺编号"));
		String id = s.getString("storeId");
		int goodsCount = 0;
		for (JSONObject g : r.st.goods.values()) {
			goodsCount += id.equals(g.getString("storeId")) && State.visible(g) ? 1 : 0;
		}
		JSONArray pList = new JSONArray(), voucherList = new JSONArray(), articleList = new JSONArray();
		for (JSONObject p : r.st.promotions.values()) {
			if (id.equals(p.getString("storeId"))) {
				pList.add(Req.pick(p, new JSONObject(), "pId", "pName", "liteTypeName").fluentPut("pTypeId", p.getString("typeId")));
			}
		}
		for (JSONObject v : r.st.vouchers.values()) {
			if (id.equals(v.getString("storeId")) && State.current(v)) {
				voucherList.add(new JSONObject().fluentPut("voucherTitle", v.getString("title")).fluentPut("voucherPrice", v.getIntValue("price"))
						.fluentPut("voucherCount", v.getIntValue("count")).fluentPut("voucherTime", r.st.opensIn(v)));
			}
		}
		for (JSONObject a : newest(r, id)) {
			articleList.add(new JSONObject().fluentPut("pId", a.getString("articleId")).fluentPut("pTitle", a.getString("artTitle")));
		}
		return Req.pick(s, r.ok(), "storeId", "storeName", "storeAdress", "storeTel", "workTime", "major", "sendTime", "flagPrice",
				"isExpress", "isPickedUp", "isDtu").fluentPut("storeLogo", r.img(s.getString("logo"))).fluentPut("qCode", r.base + "/webapi/store/qrCode?storeId=" + id)
				.fluentPut("storeLat", s.getString("lat")).fluentPut("storeLng", s.getString("lng"))
				.fluentPut("goodsCount", String.valueOf(goodsCount)).fluentPut("pList", pList).fluentPut("voucherList", voucherList)
				.fluentPut("articleList", articleList);
	}

	/** The store's QR code as a PNG: a link with the store's id, which the app's scanner reads. */
	static Object qrCode(Req r) throws Exception {
		String link = "http://www.shop.example/store?storeId=" + r.st.store(r.need("storeId", "缺少店铺编号")).getString("storeId");
		BitMatrix code = new QRCodeWriter().encode(link, BarcodeFormat.QR_CODE, 240, 240);
		BufferedImage img = new BufferedImage(code.getWidth(), code.getHeight(), BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < code.getWidth(); x++) {
			for (int y = 0; y < code.getHeight(); y++) {
				img.setRGB(x, y, code.get(x, y) ? 0 : 0xFFFFFF);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	static Object environment(Req r) {
		JSONObject s = r.st.store(r.need("storeId", "缺少店铺编号"));
		List<JSONObject> rows = new ArrayList<>();
		for (Object file : s.getJSONArray("env")) {
			rows.add(new JSONObject().fluentPut("envirId", s.getString("storeId") + "-" + (rows.size() + 1)).fluentPut("envirUrl", r.img((String) file)));
		}
		return r.page(r.ok(), "data", rows, 10);
	}

	/** The articles of a store (or of a chain's stores; all when null), newest first. */
	static List<JSONObject> newest(Req r, String storeId) {
		List<JSONObject> rows = new ArrayList<>();
		for (JSONObject a : r.st.articles.values()) {
			if (inStore(r, a.getString("storeId"), storeId)) {
				rows.add(a);
			}
		}
		rows.sort(Comparator.comparing((JSONObject a) -> a.getString("createTime")).reversed());
		return rows;
	}

	static Object articles(Req r) {
		int artType = r.num("artType", 0);
		List<JSONObject> rows = new ArrayList<>();
		for (JSONObject a : newest(r, r.need("storeId", "缺少店铺编号"))) {
			if (artType == 0 || a.getIntValue("artType") == artType) {
				rows.add(Req.pick(a, new JSONObject(), "articleId", "artTitle", "artDescript", "author", "createTime", "viewCount"));
			}
		}
		return r.page(r.ok(), "data", rows, 5);
	}

	static Object article(Req r) {
		JSONObject a = State.found(r.st.articles.get(r.need("articleId", "缺少文章编号")), "文章不存在");
		a.put("viewCount", a.getIntValue("viewCount") + 1);
		return Req.pick(a, r.ok(), "articleId", "artTitle", "artDescript", "author", "createTime", "viewCount")
				.fluentPut("artContent", a.getString("artContent").replace("{img}", r.img("")));
	}

	/** The head stores with their branches. */
	static Object chains(Req r) {
		JSONArray data = new JSONArray();
		for (JSONObject c : r.st.chains.values()) {
			JSONArray branches = new JSONArray();
			for (JSONObject s : r.st.stores.values()) {
				if (c.getString("storeId").equals(s.getString("chainId"))) {
					branches.add(Req.pick(s, new JSONObject(), "storeId", "storeName"));
				}
			}
			data.add(Req.copy(c).fluentPut("chainList", branches));
		}
		return r.ok().fluentPut("data", data);
	}

	/** Store reviews, newest first: all, or of one store (or one chain). */
	static Object shares(Req r) {
		String storeId = r.str("storeId");
		List<JSONObject> rows = new ArrayList<>();
		for (JSONObject s : r.st.shares) {
			if (inStore(r, s.getString("storeId"), storeId)) {
				rows.add(Req.copy(s).fluentPut("sId", s.getString("storeId")).fluentPut("mavatar", r.img("avatar.png")));
			}
		}
		rows.sort(Comparator.comparing((JSONObject s) -> s.getString("time")).reversed());
		return r.page(r.ok(), "shareList", rows, 5);
	}

	static Object postShare(Req r) {
		User u = r.user();
		JSONObject s = r.st.store(r.need("storeId", "请先选择分店"));
		String content = r.need("content", "内容不能为空");
		r.st.shares.add(new JSONObject().fluentPut("shareId", r.st.next()).fluentPut("storeId", s.getString("storeId"))
				.fluentPut("sName", s.getString("storeName")).fluentPut("mId", u.id).fluentPut("mName", u.userName)
				.fluentPut("mPoints", String.valueOf(u.points)).fluentPut("content", content).fluentPut("up", 0).fluentPut("down", 0)
				.fluentPut("time", State.now(State.TIME)));
		return r.ok();
	}

	/** type 1 up, 0 down; one vote per user and review. */
	static Object thumbs(Req r) {
		User u = r.user();
		String shareId = r.need("shareId", "缺少评价编号");
		JSONObject share = null;
		for (JSONObject s : r.st.shares) {
			share = shareId.equals(s.getString("shareId")) ? s : share;
		}
		State.found(share, "评价不存在");
		int type = r.num("type", -1);
		if (type != 0 && type != 1) {
			throw new Req.Fail(400, "参数错误: type");
		}
		if (!u.votes.add("share" + shareId)) {
			throw new Req.Fail(400, "您已经评价过了");
		}
		String field = type == 1 ? "up" : "down";
		share.put(field, share.getIntValue(field) + 1);
		return r.ok();
	}
}
