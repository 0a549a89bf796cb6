// Stands in for the shop server's database: the seed data (seed.json) and all that the app changes, kept in memory.
package shop.server;

import java.io.IOException;
import java.io.InputStream;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

final class State {
	static final String TIME = "yyyyMMddHHmmss";

	final JSONArray cities, sorts, promotionTypes;
	final Map<String, JSONObject> chains, stores, goods, promotions, vouchers, articles;
	final List<JSONObject> comments, shares, messages, feedback = new ArrayList<>();
	final Map<String, User> users = new LinkedHashMap<>();
	final Map<String, Session> sessions = new LinkedHashMap<>();
	final Map<String, JSONObject> orders = new LinkedHashMap<>();
	/** The last SMS code sent to each mobile. */
	final Map<String, String> smsCodes = new ConcurrentHashMap<>();
	final long started = System.currentTimeMillis();
	/** The versionInfo reply's state: "0" up to date, "1" optional update, "2" forced update. */
	volatile String versionState = System.getProperty("shop.versionState", "0");
	private final SecureRandom random = new SecureRandom();
	private int seq = 1000;

	State() throws IOException {
		JSONObject seed;
		try (InputStream in = State.class.getResourceAsStream("seed.json")) {
			seed = JSON.parseObject(new String(in.readAllBytes(), "UTF-8"));
		}
		cities = seed.getJSONArray("cities");
		sorts = seed.getJSONArray("sorts");
		promotionTypes = seed.getJSONArray("promotionTypes");
		chains = index(seed, "chains", "storeId");
		stores = index(seed, "stores", "storeId");
		goods = index(seed, "goods", "goodsId");
		promotions = index(seed, "promotions", "pId");
		vouchers = index(seed, "vouchers", "voucherId");
		articles = index(seed, "articles", "articleId");
		comments = numbered(seed, "comments", "commentId");
		shares = numbered(seed, "shares", "shareId");
		messages = numbered(seed, "messages", "msgId");
		for (JSONObject s : shares) {
			s.put("sName", stores.get(s.getString("storeId")).getString("storeName"));
		}
	}

	private static Map<String, JSONObject> index(JSONObject seed, String name, String id) {
		Map<String, JSONObject> map = new LinkedHashMap<>();
		for (Object o : seed.getJSONArray(name)) {
			map.put(((JSONObject) o).getString(id), (JSONObject) o);
		}
		return map;
	}

	private List<JSONObject> numbered(JSONObject seed, String name, String id) {
		List<JSONObject> list = new ArrayList<>();
		for (Object o : seed.getJSONArray(name)) {
			list.add(((JSONObject) o).fluentPut(id, next()));
		}
		return list;
	}

	String next() {
		return String.valueOf(++seq);
	}

	String hex(int n) {
		StringBuilder sb = new StringBuilder();
		while (sb.length() < n) {
			sb.append(Integer.toHexString(random.nextInt(16)));
		}
		return sb.toString();
	}

	String digits(int n) {
		StringBuilder sb = new StringBuilder();
		while (sb.length() < n) {
			sb.append(random.nextInt(10));
		}
		return sb.toString();
	}

	static String now(String pattern) {
		return new SimpleDateFormat(pattern).format(new Date());
	}

	/** Metres between two points (haversine, the radius the app's MapActivity uses). */
	static double metres(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
		double a = Math.pow(Math.sin(dLat / 2), 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
		return 2 * 6378137 * Math.asin(Math.sqrt(a));
	}

	Session open(User user, boolean live) {
		Session s = new Session(hex(32), hex(16));
		s.user = user;
		s.live = live;
		sessions.put(s.token, s);
		return s;
	}

	/** Sends an SMS code to the mobile for this session's flow (the gateway being outside, it is printed). */
	void sms(Session s, String mobile) {
		s.smsMobile = mobile;
		smsCodes.put(mobile, digits(6));
		System.out.println("[shop] SMS to " + mobile + ": " + smsCodes.get(mobile));
	}

	/**
	 * Uses up the SMS code when it is the last one sent to this mobile (to the session's when null): a code outlives
	 * the session that asked for it, so a request retried after a new login still passes.
	 */
	boolean checkSms(Session s, String mobile, String code) {
		String to = mobile != null ? mobile : s.smsMobile;
		return to != null && code != null && smsCodes.remove(to, code);
	}

	User byMobile(String mobile) {
		User found = null;
		for (User u : users.values()) {
			if (u.mobile.equals(mobile) && (found == null || u.active)) {
				found = u;
			}
		}
		return found;
	}

	/** An active account by user name or mobile. */
	User byLogin(String name) {
		for (User u : users.values()) {
			if (u.active && (name.equals(u.userName) || name.equals(u.mobile))) {
				return u;
			}
		}
		return null;
	}

	JSONObject store(String id) {
		return found(stores.get(id), "店铺不存在");
	}

	JSONObject goods(String id) {
		return found(goods.get(id), "商品不存在");
	}

	static JSONObject found(JSONObject o, String msg) {
		if (o == null) {
			throw new Req.Fail(404, msg);
		}
		return o;
	}

	String storeName(JSONObject g) {
		return stores.get(g.getString("storeId")).getString("storeName");
	}

	/** The running promotion that holds the goods, or null. */
	JSONObject promoOf(JSONObject g) {
		for (JSONObject p : promotions.values()) {
			if (p.getJSONArray("goods").contains(g.getString("goodsId"))) {
				return p;
			}
		}
		return null;
	}

	static boolean visible(JSONObject g) {
		return !"0".equals(g.getString("goodsShow")) && !"1".equals(g.getString("goodsState"));
	}

	static boolean buyable(JSONObject g) {
		return visible(g) && !"1".equals(g.getString("onlyShow"));
	}

	/** What a spec id of the goods names: one of its skus, or the goods itself when it has none; null if unknown. */
	static JSONObject sku(JSONObject g, String specId) {
		JSONArray skus = g.getJSONArray("skus");
		if (skus == null) {
			return specId == null || specId.equals(g.getString("goodsId")) ? g : null;
		}
		for (Object o : skus) {
			if (specId == null || specId.equals(((JSONObject) o).getString("specId"))) {
				return (JSONObject) o;
			}
		}
		return null;
	}

	static double priceOf(JSONObject g, JSONObject sku) {
		return sku == g ? g.getDoubleValue("nowPrice") : sku.getDoubleValue("price");
	}

	/** "规格:24盒装" for a sku, "" for goods without specs. */
	static String specInfo(JSONObject g, JSONObject sku) {
		if (sku == g) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		JSONArray specs = g.getJSONArray("specs"), values = sku.getJSONArray("values");
		for (int i = 0; i < values.size(); i++) {
			sb.append(i > 0 ? " " : "").append(specs.getJSONArray(i).getString(0)).append(':').append(values.getString(i));
		}
		return sb.toString();
	}

	/** A voucher that has not expired. */
	static boolean current(JSONObject v) {
		return v.getString("endDate").compareTo(now("yyyyMMdd")) >= 0;
	}

	/** Seconds until the voucher opens (0 = open). */
	long opensIn(JSONObject v) {
		return Math.max(0, (started + v.getLongValue("opensIn") * 1000 - System.currentTimeMillis()) / 1000);
	}

	void message(User u, String title, String text) {
		u.messages.add(new JSONObject().fluentPut("msgId", next()).fluentPut("msgTitle", title)
				.fluentPut("msgDescrip", text).fluentPut("msgTime", now(TIME)));
	}

	static final class User {
		final String id;
		String userName, mobile, pwd;
		boolean active;
		int points;
		final List<JSONObject> cart = new ArrayList<>(), saves = new ArrayList<>(), addresses = new ArrayList<>(),
				messages = new ArrayList<>(), vouchers = new ArrayList<>();
		final Set<String> favGoods = new LinkedHashSet<>(), favStores = new LinkedHashSet<>(), votes = new HashSet<>(),
				read = new HashSet<>();
		final LinkedList<String> history = new LinkedList<>();

		User(String id, String mobile) {
			this.id = id;
			this.mobile = mobile;
			this.userName = "sp" + id;
		}

		static int count(List<JSONObject> lines) {
			int n = 0;
			for (JSONObject line : lines) {
				n += line.getIntValue("goodsNum");
			}
			return n;
		}
	}

	static final class Session {
		final String token, randCode;
		User user;
		/** Logged in: false for a captcha session and for a registration not yet validated. */
		boolean live;
		String captcha, smsMobile;
		User resetUser;
		boolean mobileChecked;

		Session(String token, String randCode) {
			this.token = token;
			this.randCode = randCode;
		}

		/** The app's KeyCombiner: token + the last 8 characters of randCode. */
		String key() {
			return token + randCode.substring(randCode.length() - 8);
		}
	}
}
