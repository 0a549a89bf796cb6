// Stand-in for the Alipay SDK's payment task (billing): answers unpaid (6001, the user backed out) unless a test has called setPaid(true); paid, it notifies the shop as the payment service does.
package com.alipay.sdk.app;

import android.app.Activity;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PayTask {
	private static boolean paid;

	public PayTask(Activity activity) {
	}

	/** For tests only: whether pay() answers paid (9000) instead of backed out (6001). */
	public static void setPaid(boolean paid) {
		PayTask.paid = paid;
	}

	/**
	 * The result string, e.g. resultStatus={6001};memo={...};result={}. Paid, it first tells the shop what the payment
	 * service tells it: the trade's success, posted to the order's notify_url; the result echoes the order.
	 */
	public String pay(String orderInfo, boolean showLoading) {
		if (!paid) {
			return "resultStatus={6001};memo={操作已经取消。};result={}";
		}
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(field(orderInfo, "notify_url")).openConnection();
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(("trade_status=TRADE_SUCCESS&out_trade_no=" + URLEncoder.encode(field(orderInfo, "out_trade_no"), "UTF-8")
					+ "&total_fee=" + field(orderInfo, "total_fee") + "&sign=" + field(orderInfo, "sign")).getBytes("UTF-8"));
			out.close();
			conn.getInputStream().close();
		} catch (IOException e) {
			return "resultStatus={6002};memo={网络连接出错};result={}";
		}
		return "resultStatus={9000};memo={};result={" + orderInfo + "&success=\"true\"}";
	}

	/** A field of the signed order string: name="value". */
	private static String field(String orderInfo, String name) {
		Matcher m = Pattern.compile("(^|&)" + name + "=\"([^\"]*)\"").matcher(orderInfo);
		return m.find() ? m.group(2) : "";
	}
}
