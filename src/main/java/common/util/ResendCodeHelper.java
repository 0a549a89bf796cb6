/*
 * Posts the token and mobile number to the resend endpoint with useEncryption turned off, and
 * handles the reply in the callback. A code of 200 is only logged. Any other code shows the
 * server's msg in an alert, and an empty reply shows a fixed alert.
 */
package common.util;

import android.app.Activity;

import com.alibaba.fastjson.JSON;

import common.http.NetworkTaskStarter;
import common.http.RequestParams;
import common.http.ResultCallback;

import info.response.ResponseValidate_wrz;

import java.util.HashMap;

public class ResendCodeHelper {
    public static void resendSmsCode(final Activity activity, String mobile, String token) {
        RequestParams params = new RequestParams();
        params.url = "https://www.shop.example/webapi/user/resend";
        params.useEncryption = false;
        params.params = new HashMap<String,String>();
        params.params.put("token",token);
        params.params.put("mobile",mobile);

        ResultCallback callback = new ResultCallback() {
            @Override
            public void onResult(String response) {
                // The body is parsed only when it is not empty, so fastjson never receives an
                // empty string.
                if (!CommonUtils.isEmptyValue(response)) {
                    CommonUtils.logDebug("重发验证码的的response = " + response);
                    ResponseValidate_wrz resValidate = JSON.parseObject(response,ResponseValidate_wrz.class);
                    if (resValidate.code == 200) {
                        CommonUtils.logDebug("重发短信验证码的code = " + resValidate.code);
                    } else {
                        CommonUtils.showAlertDialog(activity, resValidate.msg);
                    }
                } else {
                    CommonUtils.showAlertDialog(activity, "返回数据为空");
                }
            }
        };

        NetworkTaskStarter.execute(activity,params,callback,1);
    }
}
