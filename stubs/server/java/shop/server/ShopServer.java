// Stands in for the shop's web server: one loopback HTTP server for every host the app names, answering by path.
package shop.server;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class ShopServer {

	interface Route {
		Object answer(Req r) throws Exception;
	}

	private final HttpServer http;
	private final State state;
	private final Map<String, Route> routes = new HashMap<>();

	private ShopServer(int port) throws IOException {
		System.setProperty("java.awt.headless", "true");
		state = new State();
		AccountApi.routes(this);
		CenterApi.routes(this);
		StoreApi.routes(this);
		SearchApi.routes(this);
		GoodsApi.routes(this);
		PromotionApi.routes(this);
		FavoriteApi.routes(this);
		SaveApi.routes(this);
		CartApi.routes(this);
		OrderApi.routes(this);
		AddressApi.routes(this);
		VoucherApi.routes(this);
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext("/", this::handle);
		http.start();
	}

	/** Starts the server on a loopback port (0 = a free one). */
	public static ShopServer start(int port) throws IOException {
		return new ShopServer(port);
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	/** What versionInfo answers from now on: "0" up to date (the default), "1" optional update, "2" forced update. */
	public void setVersionState(String versionState) {
		state.versionState = versionState;
	}

	void on(String path, Route route) {
		routes.put(path, route);
	}

	public static void main(String[] args) throws IOException {
		ShopServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("[shop] serving http://127.0.0.1:" + server.port());
	}

	/** /webapi/x/y and /AppBuyer/x/y both go to route "x/y"; /img/name serves a placeholder image, /download/SidePurchase.apk a placeholder update. */
	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		int status = 200;
		String type = "application/json;charset=UTF-8";
		byte[] out = null;
		if (path.matches("/img/[\\w.]+\\.png|/download/SidePurchase\\.apk")) {
			try (InputStream in = ShopServer.class.getResourceAsStream(path.substring(1))) {
				out = in == null ? null : in.readAllBytes();
			}
			type = path.startsWith("/img/") ? "image/png" : "application/vnd.android.package-archive";
		}
		if (out == null) {
			Route route = routes.get(path.replaceFirst("^/(webapi/|AppBuyer/)?", ""));
			Object reply;
			if (route == null) {
				status = 404;
				reply = new JSONObject().fluentPut("code", 404).fluentPut("msg", "没有这个接口: " + path);
			} else {
				try {
					synchronized (state) {
						reply = route.answer(new Req(state, ex));
					}
				} catch (Req.Fail f) {
					reply = new JSONObject().fluentPut("code", f.code).fluentPut("msg", f.getMessage());
				} catch (Exception e) {
					reply = new JSONObject().fluentPut("code", 500).fluentPut("msg", "服务器错误: " + e);
				}
			}
			out = reply instanceof byte[] ? (byte[]) reply : reply.toString().getBytes(StandardCharsets.UTF_8);
			type = reply instanceof byte[] ? "image/png" : "application/json;charset=UTF-8";
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, out.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(out);
		}
	}
}
