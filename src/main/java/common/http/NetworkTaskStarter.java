/*
 * Sends a POST for a RequestParams on a new thread and hands the reply text to a ResultCallback
 * through a Handler on the main looper. The body is form-encoded, or JSON passed through
 * RequestEncoder when useEncryption is set. The shop.server system property can redirect the host.
 * Any failure is logged and becomes a null response rather than an exception.
 */
package common.http;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;

import common.util.CommonUtils;
import common.util.RequestEncoder;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 在后台线程发送POST请求，结果在主线程交给ResultCallback
 */
public class NetworkTaskStarter {

	/** 设置了系统属性shop.server（如http://127.0.0.1:8080）时，请求的协议、主机和端口都换成它 */
	public static String resolveUrl(String url) {
		// The property's text replaces everything before the path: getFile() supplies the url's
		// path and query, so the path is kept on the configured server. A null or empty property,
		// a null url or a malformed url returns the url unchanged.
		String server = System.getProperty("shop.server");
		if (server == null || server.length() == 0 || url == null) {
			return url;
		}
		try {
			return server + new URL(url).getFile();
		} catch (Exception e) {
			return url;
		}
	}

	public static void execute(Activity activity, final RequestParams params, final ResultCallback callback, int requestCode) {
		// The Handler is bound to the main looper, not to the calling thread, so onResult runs on
		// the UI thread wherever execute is called from.
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {

			@Override
			public void run() {
				final String response = post(params);
				handler.post(new Runnable() {

					@Override
					public void run() {
						callback.onResult(response);
					}
				});
			}
		}).start();
	}

	private static String post(RequestParams params) {
		try {
			String body, contentType;
			if (params.useEncryption) {
				body = RequestEncoder.encodeRequest(JSON.toJSONString(params.params));
				contentType = "application/json; charset=UTF-8";
			} else {
				body = formBody(params.params);
				contentType = "application/x-www-form-urlencoded; charset=UTF-8";
			}
			// The connect timeout is 10 seconds and the read timeout 20 seconds. An HTTP error
			// status makes getInputStream throw, which reaches the catch below and returns null.
			HttpURLConnection conn = (HttpURLConnection) new URL(resolveUrl(params.url)).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", contentType);
			try {
				OutputStream out = conn.getOutputStream();
				out.write(body.getBytes("UTF-8"));
				out.close();
				InputStream in = conn.getInputStream();
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				// Decodes only after the whole body is collected, so UTF-8 characters split across
				// 4096-byte chunks stay intact.
				for (int n; (n = in.read(buffer)) > 0;) {
					bytes.write(buffer, 0, n);
				}
				in.close();
				return bytes.toString("UTF-8");
			} finally {
				conn.disconnect();
			}
		} catch (Exception e) {
			CommonUtils.logError("请求失败 " + params.url + ": " + e);
			return null;
		}
	}

	@SuppressWarnings("rawtypes")
	private static String formBody(Map map) throws Exception {
		StringBuilder body = new StringBuilder();
		if (map != null) {
			for (Object key : map.keySet()) {
				Object value = map.get(key);
				if (value == null) {
					continue;
				}
				String text = value instanceof String || value instanceof Number || value instanceof Boolean
						? String.valueOf(value) : JSON.toJSONString(value);
				body.append(body.length() == 0 ? "" : "&").append(URLEncoder.encode(String.valueOf(key), "UTF-8"))
						.append('=').append(URLEncoder.encode(text, "UTF-8"));
			}
		}
		return body.toString();
	}
}
