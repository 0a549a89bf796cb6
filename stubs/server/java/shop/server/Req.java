// Stands in for the shop server's request and reply handling: parameters from query, form, JSON or the encrypted envelope.
package shop.server;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;

import shop.server.State.Session;
import shop.server.State.User;

final class Req {
	private static final Set<String> ENVELOPE = Set.of("token", "client", "deviceId", "version", "cityId", "data");

	final State st;
	final JSONObject p = new JSONObject();
	/** "http://host:port" as the request named it: image URLs point back here. */
	final String base;
	/** The token's session, or null. */
	final Session session;

	Req(State st, HttpExchange ex) throws IOException {
		this.st = st;
		String host = ex.getRequestHeaders().getFirst("Host");
		base = "http://" + (host != null ? host : "127.0.0.1:" + ex.getLocalAddress().getPort());
		form(ex.getRequestURI().getRawQuery());
		String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
		JSONObject json = body.startsWith("{") ? JSON.parseObject(body) : null;
		if (json == null) {
			form(body);
		} else {
			p.putAll(json);
		}
		session = st.sessions.get(str("token"));
		String data = json == null || !(json.get("data") instanceof String) ? "[" : json.getString("data").trim();
		if (!data.startsWith("[") && !data.startsWith("{") && ENVELOPE.containsAll(json.keySet())) {
			if (session == null) {
				throw new Fail(401, "请先登录");
			}
			p.remove("data");
			try {
				p.putAll(JSON.parseObject(Des.open(session.key(), data)));
			} catch (Exception e) {
				throw new Fail(400, "数据解密失败");
			}
		}
	}

	private void form(String text) {
		if (text == null || text.isEmpty()) {
			return;
		}
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
			if (!k.isEmpty()) {
				p.put(k, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
	}

	/** The parameter as text; null when absent, null, "null" or blank. */
	String str(String k) {
		Object v = p.get(k);
		String s = v == null ? null : v.toString();
		return s == null || s.trim().isEmpty() || "null".equals(s) ? null : s;
	}

	String need(String k, String msg) {
		String s = str(k);
		if (s == null) {
			throw new Fail(400, msg);
		}
		return s;
	}

	int num(String k, int def) {
		String s = str(k);
		try {
			return s == null ? def : (int) Double.parseDouble(s);
		} catch (NumberFormatException e) {
			throw new Fail(400, "参数错误: " + k);
		}
	}

	double dbl(String k) {
		String s = str(k);
		try {
			return s == null ? Double.NaN : Double.parseDouble(s);
		} catch (NumberFormatException e) {
			throw new Fail(400, "参数错误: " + k);
		}
	}

	/** A list parameter, sent as a JSON array or as its JSON text. */
	JSONArray list(String k) {
		Object v = p.get(k);
		return v instanceof JSONArray ? (JSONArray) v : str(k) == null ? new JSONArray() : JSON.parseArray(str(k));
	}

	/** The token's session, or 401. */
	Session session() {
		if (session == null) {
			throw new Fail(401, "请先登录");
		}
		return session;
	}

	/** The logged-in user, or 401. */
	User user() {
		if (session == null || !session.live) {
			throw new Fail(401, "请先登录");
		}
		return session.user;
	}

	/** The logged-in user, or null (for endpoints that do not need login). */
	User viewer() {
		return session != null && session.live ? session.user : null;
	}

	String img(String file) {
		return base + "/img/" + file;
	}

	/** Metres from the request's lat/lng to the store, as the app's DistanceFormatter takes it; null when not located. */
	String distance(JSONObject store) {
		return located() ? String.valueOf(Math.round(State.metres(dbl("lat"), dbl("lng"), store.getDoubleValue("lat"), store.getDoubleValue("lng")))) : null;
	}

	/** The request carries the user's lat/lng (0,0 is the app's "not located"). */
	boolean located() {
		double lat = dbl("lat"), lng = dbl("lng");
		return !Double.isNaN(lat) && !Double.isNaN(lng) && !(lat == 0 && lng == 0);
	}

	double away(JSONObject store) {
		String d = distance(store);
		return d == null ? 0 : Double.parseDouble(d);
	}

	JSONObject ok() {
		return new JSONObject().fluentPut("code", 200).fluentPut("msg", "成功");
	}

	/** A reply whose data is the payload's JSON, encrypted with the session's key. */
	JSONObject sealed(JSONObject payload) throws Exception {
		return ok().fluentPut("data", Des.seal(session().key(), payload.toJSONString()));
	}

	/** Puts one page of the rows under field, with pageNo, pageSize, pageCount and recordCount. */
	JSONObject page(JSONObject reply, String field, List<?> rows, int defSize) {
		int no = Math.max(1, num("pageNo", 1)), size = Math.max(1, num("pageSize", defSize)), n = rows.size();
		reply.fluentPut("pageNo", no).fluentPut("pageSize", size).fluentPut("pageCount", (n + size - 1) / size)
				.fluentPut("recordCount", n);
		JSONArray items = new JSONArray();
		items.addAll(rows.subList(Math.min((no - 1) * size, n), Math.min(no * size, n)));
		return reply.fluentPut(field, items);
	}

	static String money(double v) {
		return String.format(Locale.ROOT, "%.2f", v);
	}

	static double round(double v) {
		return Math.round(v * 100) / 100.0;
	}

	/** A shallow copy (new JSONObject(map) would share the map). */
	static JSONObject copy(JSONObject o) {
		JSONObject c = new JSONObject();
		c.putAll(o);
		return c;
	}

	/** Copies the keys' values from one object to another. */
	static JSONObject pick(JSONObject from, JSONObject to, String... keys) {
		for (String k : keys) {
			to.put(k, from.get(k));
		}
		return to;
	}

	/** A refused request: the reply's code and msg. */
	static final class Fail extends RuntimeException {
		final int code;

		Fail(int code, String msg) {
			super(msg);
			this.code = code;
		}
	}
}
