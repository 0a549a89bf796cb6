// Stands in for the shop's personal-centre service: version check, cities, system messages, browse history, feedback.
package shop.server;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import com.alibaba.fastjson.JSONObject;

import shop.server.State.User;

final class CenterApi {

	static void routes(ShopServer s) {
		s.on("system/versionInfo", CenterApi::version);
		s.on("index/getCity", r -> r.ok().fluentPut("data", r.st.cities));
		s.on("userCenter/getSystemLitter", CenterApi::messages);
		s.on("userCenter/getBrowseList", CenterApi::history);
		s.on("userCenter/delBrowseList", CenterApi::clearHistory);
		s.on("userCenter/feedBack", CenterApi::feedback);
	}

	/** The app sends no version of its own: the state is what the server was told (ShopServer.setVersionState). */
	static Object version(Req r) {
		String state = r.st.versionState;
		JSONObject data = new JSONObject().fluentPut("state", state).fluentPut("type", r.str("type"))
				.fluentPut("newVersion", "0".equals(state) ? "1.0" : "1.1")
				.fluentPut("newVersionInfo", "0".equals(state) ? "" : "修复问题，提升体验")
				.fluentPut("newDownloadUrl", r.base + "/download/SidePurchase.apk");
		return r.ok().fluentPut("data", data);
	}

	/** The messages to everyone and to this user, newest first; a page once listed counts as read. */
	static Object messages(Req r) {
		User u = r.user();
		List<JSONObject> all = new ArrayList<>(r.st.messages);
		all.addAll(u.messages);
		all.sort(Comparator.comparing((JSONObject m) -> m.getString("msgTime")).reversed());
		List<JSONObject> rows = new ArrayList<>();
		for (JSONObject m : all) {
			rows.add(Req.copy(m).fluentPut("isRead", u.read.contains(m.getString("msgId")) ? "1" : "0"));
		}
		JSONObject reply = r.page(r.ok(), "data", rows, 5);
		for (Object m : reply.getJSONArray("data")) {
			u.read.add(((JSONObject) m).getString("msgId"));
		}
		return reply;
	}

	/** Goods viewed through goods/getGoodsSimple with this user's token, the latest first. */
	static Object history(Req r) {
		User u = r.user();
		List<JSONObject> rows = new ArrayList<>();
		for (String id : u.history) {
			rows.add(SearchApi.goodsRow(r, r.st.goods.get(id)));
		}
		return r.page(r.ok(), "data", rows, 10);
	}

	static Object clearHistory(Req r) {
		r.user().history.clear();
		return r.ok();
	}

	static Object feedback(Req r) {
		User u = r.user();
		String content = r.need("content", "反馈信息不能为空");
		r.st.feedback.add(new JSONObject().fluentPut("userId", u.id).fluentPut("type", r.str("type"))
				.fluentPut("content", content).fluentPut("time", State.now(State.TIME)));
		return r.ok();
	}
}
