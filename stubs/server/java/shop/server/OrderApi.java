// Stands in for the shop's order and payment service: the order form, orders and their states, Alipay's notify, the seller's shipping.
package shop.server;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import shop.server.State.User;

/**
 * orderState: 10 awaiting payment, 20 paid, 30 shipped, 40 received (isComment "0" until reviewed), 50 cash on delivery
 * submitted, 60 cash on delivery confirmed, 0 cancelled. Payment is Alipay's: only its notify (alipay/notify) marks an
 * order paid; shipping is the seller's (seller/ship).
 */
final class OrderApi {

	static void routes(ShopServer s) {
		s.on("order/getOrderInfo", OrderApi::form);
		s.on("order/postOrder", OrderApi::post);
		s.on("order/getOrder", OrderApi::list);
		s.on("order/getOrderDetail", OrderApi::detail);
		s.on("order/delOrder", r -> cancel(r, order(r, r.user())));
		s.on("order/confirmOrder", r -> r.sealed(payment(awaiting(order(r, r.user())))));
		s.on("pay/orderPay", OrderApi::pay);
		s.on("order/postGoodsReceipt", r -> move(r, order(r, r.user()), "30", "40"));
		s.on("order/postComment", OrderApi::comment);
		s.on("alipay/notify", OrderApi::paid);
		s.on("seller/ship", r -> move(r, State.found(r.st.orders.get(r.need("orderId", "缺少订单编号")), "订单不存在"), "20,50,60", "30"));
	}

	/** The user's cart lines of the store among cartIds (comma-separated). */
	private static List<JSONObject> lines(Req r, User u, String storeId) {
		List<String> ids = Arrays.asList(r.need("cartIds", "请选择商品").split(","));
		List<JSONObject> lines = new ArrayList<>();
		for (JSONObject line : u.cart) {
			if (ids.contains(line.getString("cartId")) && storeId.equals(r.st.goods.get(line.getString("goodsId")).getString("storeId"))) {
				lines.add(line);
			}
		}
		if (lines.isEmpty()) {
			throw new Req.Fail(400, "购物车中没有这些商品");
		}
		return lines;
	}

	private static JSONObject address(Req r, User u) {
		String id = r.str("addressId");
		for (JSONObject a : u.addresses) {
			if (a.getString("addressId").equals(id)) {
				return a;
			}
		}
		return id == null ? null : State.found(null, "收货地址不存在");
	}

	/**
	 * The store's shipping types, their pay types (0 offline, 1 online) and freight, under the code the app names them
	 * by: its codes are blank (stripped), so it tells no type apart and gets the type of shipping(store, null).
	 */
	static Object form(Req r) {
		User u = r.user();
		JSONObject store = r.st.store(r.need("storeId", "缺少店铺编号"));
		lines(r, u, store.getString("storeId"));
		address(r, u);
		JSONArray shippingList = new JSONArray(), payTypeList = new JSONArray(), freightAmtList = new JSONArray();
		for (Object o : store.getJSONArray("shipping")) {
			shippingList.add(new JSONObject().fluentPut("shippingType", "").fluentPut("shippingName", ((JSONArray) o).getString(1)));
		}
		freightAmtList.add(new JSONObject().fluentPut("shippingType", "").fluentPut("payType", "1")
				.fluentPut("freightAmt", Req.money(shipping(store, null).getDoubleValue(2))));
		payTypeList.add(new JSONObject().fluentPut("shippingType", "").fluentPut("payType", "0").fluentPut("payTypeName", "货到付款"));
		payTypeList.add(new JSONObject().fluentPut("shippingType", "").fluentPut("payType", "1").fluentPut("payTypeName", "在线支付"));
		return r.ok().fluentPut("shippingList", shippingList).fluentPut("payTypeList", payTypeList)
				.fluentPut("freightAmtList", freightAmtList).fluentPut("addressId", r.str("addressId"));
	}

	/** The store's shipping type of that code (null if it has none); with no code, its first delivery type, else self-pickup. */
	private static JSONArray shipping(JSONObject store, String type) {
		JSONArray found = null;
		for (Object o : store.getJSONArray("shipping")) {
			String code = ((JSONArray) o).getString(0);
			found = (type == null ? found == null || "zt".equals(found.getString(0)) : code.equals(type)) ? (JSONArray) o : found;
		}
		return found;
	}

	/**
	 * An order of the cart lines that can still be bought (the others stay in the cart), priced by the server: goods
	 * at their price, freight of the shipping type (see shipping(); none for a type the store lacks). payType "0" is cash on
	 * delivery, any other online.
	 */
	static Object post(Req r) throws Exception {
		User u = r.user();
		JSONObject store = r.st.store(r.need("storeId", "缺少店铺编号"));
		List<JSONObject> lines = new ArrayList<>();
		for (JSONObject line : lines(r, u, store.getString("storeId"))) {
			if (State.buyable(r.st.goods.get(line.getString("goodsId")))) {
				lines.add(line);
			}
		}
		if (lines.isEmpty()) {
			throw new Req.Fail(400, "没有可购买的商品");
		}
		JSONArray ship = shipping(store, r.str("shippingType"));
		String type = ship == null ? r.str("shippingType") : ship.getString(0);
		JSONObject address = address(r, u);
		if (address == null && !"zt".equals(type)) {
			throw new Req.Fail(400, "请选择收货地址");
		}
		for (JSONObject line : lines) {
			JSONObject g = r.st.goods.get(line.getString("goodsId"));
			CartApi.checkAmount(g, State.sku(g, line.getString("specId")), line.getIntValue("goodsNum"));
		}
		JSONArray goodsList = new JSONArray();
		double amount = 0;
		int count = 0;
		for (JSONObject line : lines) {
			JSONObject g = r.st.goods.get(line.getString("goodsId")), sku = State.sku(g, line.getString("specId"));
			int n = line.getIntValue("goodsNum");
			double price = State.priceOf(g, sku);
			sku.put("storage", sku.getIntValue("storage") - n);
			g.put("saleNum", g.getIntValue("saleNum") + n);
			goodsList.add(Req.pick(line, new JSONObject(), "goodsId", "specId").fluentPut("orderGoodsId", r.st.next())
					.fluentPut("goodsName", g.getString("goodsName")).fluentPut("goodsPic", g.getJSONArray("images").getString(0))
					.fluentPut("specInfo", State.specInfo(g, sku)).fluentPut("goodsPrice", Req.money(price))
					.fluentPut("goodsNum", String.valueOf(n)).fluentPut("countPrice", Req.money(price * n)));
			amount += price * n;
			count += n;
		}
		u.cart.removeAll(lines);
		double freight = ship == null ? 0 : ship.getDoubleValue(2);
		boolean cod = "0".equals(r.str("payType"));
		String id = r.st.next();
		JSONObject order = Req.pick(store, new JSONObject(), "storeId", "storeName").fluentPut("orderId", id)
				.fluentPut("orderSn", State.now(State.TIME) + id).fluentPut("userId", u.id).fluentPut("orderState", cod ? "50" : "10")
				.fluentPut("isComment", "0").fluentPut("goodsCount", String.valueOf(count)).fluentPut("goodsAmt", Req.money(amount))
				.fluentPut("freightAmt", Req.money(freight)).fluentPut("orderAmt", Req.money(amount + freight)).fluentPut("shippingType", type)
				.fluentPut("shippingName", ship == null || "zt".equals(type) ? "" : ship.getString(1))
				.fluentPut("shippingCode", "zt".equals(type) ? r.st.digits(6) : "").fluentPut("payType", cod ? "0" : "1")
				.fluentPut("payTypeName", cod ? "货到付款" : "在线支付").fluentPut("remark", r.str("remark"))
				.fluentPut("userName", address == null ? u.userName : address.getString("userName"))
				.fluentPut("mobile", address == null ? u.mobile : address.getString("mobile"))
				.fluentPut("userAddr", address == null ? store.getString("storeAdress") : address.getString("areaInfo") + " " + address.getString("userAddr"))
				.fluentPut("createTime", State.now(State.TIME)).fluentPut("goodsList", goodsList);
		r.st.orders.put(id, order);
		r.st.message(u, "订单已提交", "您的订单" + order.getString("orderSn") + "已提交，金额￥" + order.getString("orderAmt") + "。");
		return r.sealed(payment(order));
	}

	/** What the app pays with (ResponseG_ShoppingCart_postindent): the order and its payment ways (never empty). */
	private static JSONObject payment(JSONObject order) {
		JSONArray paymentList = new JSONArray();
		paymentList.add(new JSONObject().fluentPut("paymentId", "1").fluentPut("paymentCode", "alipay").fluentPut("paymentName", "支付宝"));
		return Req.pick(order, new JSONObject(), "orderId", "orderSn", "orderState", "orderAmt", "shippingType", "payType")
				.fluentPut("paymentList", paymentList);
	}

	private static JSONObject order(Req r, User u) {
		JSONObject o = r.st.orders.get(r.need("orderId", "缺少订单编号"));
		return State.found(o != null && u.id.equals(o.getString("userId")) ? o : null, "订单不存在");
	}

	private static JSONObject awaiting(JSONObject order) {
		if (!"10".equals(order.getString("orderState"))) {
			throw new Req.Fail(400, "该订单不是待付款订单");
		}
		return order;
	}

	/** An order as PC_Shops. */
	private static JSONObject shops(Req r, JSONObject o, JSONObject to) {
		JSONArray goodsList = new JSONArray();
		for (Object line : o.getJSONArray("goodsList")) {
			goodsList.add(Req.copy((JSONObject) line).fluentPut("goodsPic", r.img(((JSONObject) line).getString("goodsPic"))));
		}
		return Req.pick(o, to, "orderId", "orderSn", "orderState", "orderAmt", "freightAmt", "goodsCount", "isComment", "storeId", "storeName")
				.fluentPut("goodsList", goodsList);
	}

	/** orderState 0 = all, else that state; isComment "0" = not reviewed yet. Newest first. */
	static Object list(Req r) {
		User u = r.user();
		String state = String.valueOf(r.num("orderState", 0)), isComment = r.str("isComment");
		List<JSONObject> rows = new ArrayList<>();
		for (JSONObject o : r.st.orders.values()) {
			if (u.id.equals(o.getString("userId")) && ("0".equals(state) || state.equals(o.getString("orderState")))
					&& (isComment == null || isComment.equals(o.getString("isComment")))) {
				rows.add(0, shops(r, o, new JSONObject()));
			}
		}
		return r.page(r.ok(), "data", rows, 10);
	}

	static Object detail(Req r) {
		JSONObject o = order(r, r.user());
		return Req.pick(o, shops(r, o, r.ok()), "goodsAmt", "userName", "mobile", "userAddr", "shippingName", "shippingCode",
				"payTypeName");
	}

	/** Cancels an order awaiting payment or cash on delivery, and puts its goods back in stock. */
	static Object cancel(Req r, JSONObject o) {
		move(r, o, "10,50", "0");
		for (Object l : o.getJSONArray("goodsList")) {
			JSONObject line = (JSONObject) l, g = r.st.goods.get(line.getString("goodsId")), sku = State.sku(g, line.getString("specId"));
			sku.put("storage", sku.getIntValue("storage") + line.getIntValue("goodsNum"));
			g.put("saleNum", g.getIntValue("saleNum") - line.getIntValue("goodsNum"));
		}
		return r.ok();
	}

	private static Object move(Req r, JSONObject o, String from, String to) {
		if (!Arrays.asList(from.split(",")).contains(o.getString("orderState"))) {
			throw new Req.Fail(400, "订单状态不允许此操作");
		}
		o.put("orderState", to);
		return r.ok();
	}

	/** The signed order string the app hands to Alipay; its notify_url is this server's alipay/notify. */
	static Object pay(Req r) throws Exception {
		JSONObject o = awaiting(order(r, r.user()));
		if (!"1".equals(r.str("paymentId"))) {
			throw new Req.Fail(400, "支付方式不存在");
		}
		String content = "partner=\"2088000000000000\"&seller_id=\"pay@shop.example\"&out_trade_no=\"" + o.getString("orderSn")
				+ "\"&subject=\"" + o.getString("storeName") + "订单\"&body=\"" + o.getString("goodsCount") + "件商品\"&total_fee=\""
				+ o.getString("orderAmt") + "\"&notify_url=\"" + r.base + "/alipay/notify\"&service=\"mobile.securitypay.pay\""
				+ "&payment_type=\"1\"&_input_charset=\"utf-8\"&it_b_pay=\"30m\"";
		byte[] md5 = MessageDigest.getInstance("MD5").digest((content + r.st.started).getBytes(StandardCharsets.UTF_8));
		o.put("sign", String.format("%032x", new BigInteger(1, md5)));
		return r.sealed(new JSONObject().fluentPut("alipaydata", content + "&sign=\"" + o.getString("sign") + "\"&sign_type=\"MD5\""));
	}

	/** Alipay's notify: out_trade_no, total_fee, trade_status and the sign of the order string mark the order paid. */
	static Object paid(Req r) {
		JSONObject o = null;
		for (JSONObject x : r.st.orders.values()) {
			o = x.getString("orderSn").equals(r.str("out_trade_no")) ? x : o;
		}
		State.found(o, "订单不存在");
		if (o.getString("sign") == null || !o.getString("sign").equals(r.str("sign")) || !o.getString("orderAmt").equals(r.str("total_fee"))
				|| !Arrays.asList("TRADE_SUCCESS", "TRADE_FINISHED").contains(r.str("trade_status"))) {
			throw new Req.Fail(400, "支付通知无效");
		}
		move(r, o, "10", "20");
		r.st.message(r.st.users.get(o.getString("userId")), "订单已支付", "您的订单" + o.getString("orderSn") + "已支付成功。");
		return r.ok();
	}

	/** Reviews each goods of a received order (commetL 1 good, 0 middle, -1 bad; good when absent). */
	static Object comment(Req r) {
		User u = r.user();
		JSONObject o = order(r, u);
		if (!"40".equals(o.getString("orderState")) || !"0".equals(o.getString("isComment"))) {
			throw new Req.Fail(400, "该订单不能评价");
		}
		JSONArray given = r.list("goodsCommet");
		boolean anonymous = "1".equals(r.str("anony"));
		for (Object l : o.getJSONArray("goodsList")) {
			JSONObject line = (JSONObject) l, c = new JSONObject();
			for (Object x : given) {
				JSONObject e = (JSONObject) x;
				c = line.getString("orderGoodsId").equals(e.getString("orderGoodsId"))
						|| e.getString("orderGoodsId") == null && line.getString("goodsId").equals(e.getString("goodsId")) ? e : c;
			}
			r.st.comments.add(new JSONObject().fluentPut("commentId", r.st.next()).fluentPut("goodsId", line.getString("goodsId"))
					.fluentPut("fromUser", anonymous ? "匿名用户" : u.userName.substring(0, 2) + "**").fluentPut("fromUserId", u.id)
					.fluentPut("isAnonymous", anonymous ? 1 : 0).fluentPut("gevalScores", c.getString("commetL") == null ? "1" : c.getString("commetL"))
					.fluentPut("content", c.getString("commentMsg") == null ? "" : c.getString("commentMsg"))
					.fluentPut("specinfo", line.getString("specInfo")).fluentPut("createTime", State.now(State.TIME))
					.fluentPut("orderTime", o.getString("createTime")));
		}
		o.put("isComment", "1");
		o.put("scores", Req.pick(r.p, new JSONObject(), "goodsSuite", "serviceAti", "sendGoods"));
		return r.ok();
	}
}
