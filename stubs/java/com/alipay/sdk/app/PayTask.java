// Stand-in for the Alipay SDK's payment task (billing): answers unpaid (6001, the user backed out) unless a test has called setPaid(true).
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
	private static boolean paid;

	public PayTask(Activity activity) {
	}

	/** For tests only: whether pay() answers paid (9000) instead of backed out (6001). */
	public static void setPaid(boolean paid) {
		PayTask.paid = paid;
	}

	/** The result string, e.g. resultStatus={6001};memo={...};result={}; a paid result echoes the order. */
	public String pay(String orderInfo, boolean showLoading) {
		if (paid) {
			return "resultStatus={9000};memo={};result={" + orderInfo + "&success=\"true\"}";
		}
		return "resultStatus={6001};memo={操作已经取消。};result={}";
	}
}
