// Stands in for the shop's delivery-address service: the user's addresses, the latest added or edited first.
package shop.server;

import com.alibaba.fastjson.JSONObject;

import shop.server.State.User;

final class AddressApi {
	private static final String[] FIELDS = { "userName", "mobile", "proCode", "cityCode", "areaCode", "cityName", "areaInfo", "userAddr", "lat", "lng" };

	static void routes(ShopServer s) {
		s.on("userCenter/getAddress", r -> r.ok().fluentPut("data", r.user().addresses));
		s.on("userCenter/postAddress", r -> save(r, new JSONObject().fluentPut("addressId", r.st.next()).fluentPut("isCheck", "0")));
		s.on("userCenter/putAddress", r -> save(r, find(r, r.user())));
		s.on("userCenter/delAddress", r -> {
			r.user().addresses.remove(find(r, r.user()));
			return r.ok();
		});
	}

	private static JSONObject find(Req r, User u) {
		String id = r.need("addressId", "缺少地址编号");
		JSONObject found = null;
		for (JSONObject a : u.addresses) {
			found = id.equals(a.getString("addressId")) ? a : found;
		}
		return State.found(found, "收货地址不存在");
	}

	/** Takes the fields given (all that a new address needs), and puts the address first; the reply is encrypted. */
	private static Object save(Req r, JSONObject a) throws Exception {
		User u = r.user();
		JSONObject next = Req.copy(a);
		for (String k : FIELDS) {
			if (r.str(k) != null) {
				next.put(k, r.str(k));
			}
		}
		if (next.getString("userName") == null || next.getString("mobile") == null || next.getString("userAddr") == null) {
			throw new Req.Fail(400, "您的收货地址信息不能为空");
		}
		AccountApi.mobile(next.getString("mobile"));
		a.putAll(next);
		u.addresses.removeIf(x -> x == a);
		u.addresses.add(0, a);
		return r.sealed(a);
	}
}
