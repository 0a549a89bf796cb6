// Stands in for the shop's voucher service: the stores' vouchers, and the user's own (given on registration).
package shop.server;

import java.util.ArrayList;
import java.util.List;

import com.alibaba.fastjson.JSONObject;

import shop.server.State.User;

final class VoucherApi {

	static void routes(ShopServer s) {
		s.on("voucher/getVoucherList", VoucherApi::list);
		s.on("voucher/getMyVoucher", r -> r.page(r.ok(), "data", mine(r.st, r.user(), r.str("state")), 5));
	}

	/** The vouchers not expired, of one store or (storeId "") of all, in one page: the app sends no pageNo. */
	static Object list(Req r) {
		String storeId = r.str("storeId");
		List<JSONObject> rows = new ArrayList<>();
		for (JSONObject v : r.st.vouchers.values()) {
			if (State.current(v) && (storeId == null || storeId.equals(v.getString("storeId")))) {
				rows.add(new JSONObject().fluentPut("storeId", v.getString("storeId")).fluentPut("storeName", r.st.stores.get(v.getString("storeId")).getString("storeName"))
						.fluentPut("voucherTitle", v.getString("title")).fluentPut("voucherPrice", v.getString("price"))
						.fluentPut("styleImg", r.img("voucher.png")).fluentPut("voucherCount", v.getIntValue("count")));
			}
		}
		return r.page(r.ok(), "voucherList", rows, Math.max(1, rows.size()));
	}

	/** The registration gift: one of each seed voucher marked gift (not taken from the vouchers on offer). */
	static void gifts(State st, User u) {
		for (JSONObject v : st.vouchers.values()) {
			if (v.getBooleanValue("gift")) {
				u.vouchers.add(new JSONObject().fluentPut("voucherId", v.getString("voucherId")).fluentPut("code", st.digits(10)));
			}
		}
	}

	/** The user's vouchers in a state: "1" usable, "3" expired ("2", used, never happens: orders take no voucher). */
	static List<JSONObject> mine(State st, User u, String state) {
		List<JSONObject> rows = new ArrayList<>();
		for (JSONObject own : u.vouchers) {
			JSONObject v = st.vouchers.get(own.getString("voucherId"));
			if ((State.current(v) ? "1" : "3").equals(state)) {
				rows.add(Req.pick(v, new JSONObject(), "storeId", "title", "desc", "startDate", "endDate").fluentPut("code", own.getString("code"))
						.fluentPut("storeName", st.stores.get(v.getString("storeId")).getString("storeName"))
						.fluentPut("voucherPrice", v.getString("price")).fluentPut("voucherLimit", v.getString("limit")));
			}
		}
		return rows;
	}
}
