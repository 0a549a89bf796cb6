/*
 * Runs an Alipay payment for a signed order string and, on success, replaces the current screen
 * with the order result page. check calls PayTask.pay on a new thread, then uses runOnUiThread to
 * dismiss the loading indicator and act on the result. field pulls one value out of the result
 * string.
 */
package cn.jallano.sidepurchase.alipay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.evritro.bean.SuccessIndent;
import com.evritro.view.ShoppingCart_CommitFromSuccessActivity;

import common.util.CommonUtils;

/**
 * 支付宝支付：把服务器签名的订单串交给支付宝，支付成功后以订单结果页代替当前页
 */
public class Payutil {
	/** 结果页Bundle里订单信息的键 */
	public static final String SUCCESSINDENT = "SUCCESSINDENT";

	public static void check(final Activity activity, final String alipayData, final SuccessIndent indent) {
		// 支付宝的支付调用不能在主线程
		new Thread(new Runnable() {

			@Override
			public void run() {
				final String result = new PayTask(activity).pay(alipayData, true);
				activity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						CommonUtils.dismissLoading();
						// Only a resultStatus of 9000 opens the result page. Any other status, or
						// a missing field (which field returns as an empty string), shows the memo
						// in a toast.
						if ("9000".equals(field(result, "resultStatus"))) {
							Intent intent = new Intent(activity, ShoppingCart_CommitFromSuccessActivity.class);
							Bundle bundle = new Bundle();
							bundle.putSerializable(SUCCESSINDENT, indent);
							intent.putExtras(bundle);
							activity.startActivity(intent);
							// Finishing the payment screen means Back from the result page does
							// not return to it.
							activity.finish();
						} else {
							Toast.makeText(activity, "支付未完成：" + field(result, "memo"), Toast.LENGTH_SHORT).show();
						}
					}
				});
			}
		}).start();
	}

	/** 结果串形如 resultStatus={9000};memo={};result={...} */
	private static String field(String result, String name) {
		int start = result.indexOf(name + "={");
		// Example: for "resultStatus={9000};memo={};result={...}" and name memo, start + 4 + 2 is
		// just past "memo={". The next closing brace ends the value, so the result is empty.
		return start < 0 ? "" : result.substring(start + name.length() + 2, result.indexOf("}", start));
	}
}
