/*
 * A test screen whose login button sends an empty parameter map to a fixed endpoint through
 * SimpleRequestStarter and reports problems in alert dialogs. The callback parses the body as a
 * ResponseLogin and shows its msg when isOK() is false, or a fixed message when the body is empty.
 * A successful response produces no visible change.
 */
package common.test;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import cn.jallano.sidepurchase.R;

import com.alibaba.fastjson.JSON;

import common.http.RequestParams;
import common.http.ResultCallback;
import common.http.SimpleRequestStarter;
import common.util.CommonUtils;

import info.response.ResponseLogin;

import java.util.HashMap;

public class TestActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.test_activity);
    }

    public void register(View view) {
    }

    public void login(View view) {
        RequestParams params = new RequestParams();
        params.url = "http://www.shop.example/webapi/store/getSort";;
        params.params = new HashMap<>();
        SimpleRequestStarter.execute(params,new ResultCallback() {
            @Override
            public void onResult(String response) {
                // An empty body skips parsing entirely, so parseObject never receives empty input
                // here.
                if (!CommonUtils.isEmptyValue(response)) {
                    ResponseLogin resLogin = JSON.parseObject(response, ResponseLogin.class);
                    if (!resLogin.isOK()) {
                        CommonUtils.showAlertDialog(TestActivity.this, resLogin.msg);
                    }
                } else {
                    CommonUtils.showAlertDialog(TestActivity.this, "\u8fd4\u56de\u6570\u636e\u4e3a\u7a7a");
                }
            }
        });
    }
}
