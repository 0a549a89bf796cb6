/*
 * Handles clicks in a login dialog: clearing either input, submitting a login, leaving for
 * registration or password recovery, and closing. Submitting trims both fields, checks that they
 * are filled and that the network is up, shows a loading indicator and posts the user name with an
 * MD5 digest of the password. A successful reply updates static session fields in M_LoginActivity,
 * HomesActivity and AppState, saves the session, then calls loginCallback and dismisses the
 * dialog. Any other reply dismisses the loading indicator and shows an alert.
 */
package common.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import cn.jallano.sidepurchase.R;

import com.alibaba.fastjson.JSON;
import com.evritro.utils.PreferenceUtils;
import com.evritro.view.HomesActivity;
import com.evritro.view.M_FindPwdActivity;
import com.evritro.view.M_LoginActivity;
import com.evritro.view.M_Registctivity;

import common.http.NetworkTaskStarter;
import common.http.RequestParams;
import common.http.ResultCallback;

import info.response.ResponseLogin;

import java.util.HashMap;

/**
 * Dialog 上的各种监听
 */
public class LoginClickListener implements View.OnClickListener {
    private EditText usernameField;
    private EditText passwordField;
    private Activity activity;
    private Dialog dialog;
    /**
     * Static, so each new listener replaces the callback for every existing one; the response
     * handler calls whichever callback was set last.
     */
    public static LoginCallback loginCallback;

    public LoginClickListener(Activity activity, EditText usernameField, EditText passwordField, Dialog dialog, LoginCallback callback) {

        this.passwordField = passwordField;
        this.usernameField = usernameField;
        this.dialog = dialog;
        this.activity = activity;
        loginCallback = callback;
    }

    @Override
    public void onClick(View v) {
        // Created on every click but used only by the register and find-password branches.
        Intent intent = new Intent();
        switch (v.getId()) {
            // 清空账号编辑框
            case R.id.dialog_username_delete:
                usernameField.setText("");
                break;
            // 清空密码编辑框
            case R.id.login_password_delete:
                passwordField.setText("");
                break;
            // 登陆
            case R.id.dialog_login_commit:
                CommonUtils.hideKeyboard(activity,passwordField);
                attemptLogin(usernameField.getText().toString().trim(), passwordField.getText().toString().trim());
                break;
            // Both navigation branches set LoginDialog.isVisible to true before starting the new
            // screen and dismissing this dialog.
            case R.id.register_quickly:
                // 快速注册
                LoginDialog.isVisible = true;
                M_Registctivity.registerFlag = true;// 注册的标志位
                intent.setClass(activity, M_Registctivity.class);
                activity.startActivity(intent);
                dialog.dismiss();
                break;
            case R.id.find_pass:
                LoginDialog.isVisible = true;
                intent.setClass(activity, M_FindPwdActivity.class);
                activity.startActivity(intent);
                dialog.dismiss();
                break;
            // 退出登陆
            case R.id.dialog_imageview_exit:
                CommonUtils.hideKeyboard(activity,passwordField);
                dialog.dismiss();
                break;
            default:
                break;
        }
    }


    /**
     * 尝试登陆
     */
    private void attemptLogin(String userName, String pwd) {
        CommonUtils.logDebug("userName=" + userName);

        // The arguments arrive already trimmed. An empty user name or password stops here with a
        // toast, before the network check.
        if (userName.trim().equals("") || userName.trim() == null
                || pwd.trim().equals("") || pwd.trim() == null) {
            ToastHelper.showToast(activity, "  请输入账号或密码  ");
        } else {
            if (!NetworkChecker.getInstance().isNetworkConnected(activity)) {
                ToastHelper.showToast(activity, "  当前网络不可用，请检查网络后再试~  ");
            } else {
                // Each branch of the response handler dismisses the loading indicator shown here.
                CommonUtils.showLoading(activity, true);
                login(userName, pwd);	// 登录
            }
        }
    }

    public void login(String userName, String pwd) {
        RequestParams params = new RequestParams();
        params.url = "https://www.shop.example/webapi/user/login";
        params.useEncryption = false;
        params.params = new HashMap<String, String>();
        params.params.put("userName",userName);
        // Only this MD5 digest is sent, and the same digest is later passed to saveSession.
        String md5 = CommonUtils.md5(pwd);
        params.params.put("pwd",md5);

        ResultCallback callback = new ResultCallback() {
            @Override
            public void onResult(String response) {
                CommonUtils.logDebug("response = " + response);
                if (!CommonUtils.isEmptyValue(response)) {
                    ResponseLogin resLogin = JSON.parseObject(response, ResponseLogin.class);
                    // Only code 200 counts as success; any other code shows the server's msg.
                    if (resLogin.code == 200) {
                        // 登录成功
                        // 隐藏正在加载
                        CommonUtils.dismissLoading();
                        // 登陆成功后,TOKEN赋值
                        M_LoginActivity.token = resLogin.token;
                        M_LoginActivity.avatarUrl = resLogin.avatar;
                        String randCode = resLogin.randCode;
                        // The combined key is built from the new token and the reply's randCode.
                        // SecretKeyDecryptor.decrypt reads this field, so it has to be set before
                        // any decryption.
                        M_LoginActivity.combinedKey = KeyCombiner.combineKey(M_LoginActivity.token, randCode);
                        CommonUtils.logDebug("Dialog组合成的key");
                        //  重新赋值全局静态属性
                        if (resLogin.cartGoodsNum == null) {
                            // A missing cart count becomes "0", so the badge text, the saved
                            // counts and the session below never receive null.
                            resLogin.cartGoodsNum = "0";
                        }
                        M_LoginActivity.cartGoodsNum = resLogin.cartGoodsNum;// 更新购物车中的商品数量
                        SessionUtil.saveCounts(resLogin);
                        HomesActivity.personMessageView.setText(M_LoginActivity.cartGoodsNum);
                        AppState.isLoggedIn = true;
                        // 利用SharedPreferences保存最新的登入状态
                        SessionUtil.saveSession(activity, resLogin.userId, resLogin.userName, resLogin.mobile, resLogin.cartGoodsNum,md5);

                        PreferenceUtils.saveConfig(activity, "POINTS", resLogin.points); // 我的积分

                        // The caller is notified only after the static fields and stored values
                        // are updated, and the dialog closes afterwards.
                        loginCallback.onSuccess();
                        dialog.dismiss();
                    } else {
                        CommonUtils.dismissLoading();
                        // 登录失败，弹出错误信息
                        CommonUtils.showAlertDialog(activity, resLogin.msg);
                    }
                } else {
                    // The loading indicator is dismissed first. The alert is skipped when the
                    // activity is null or finishing, because a dialog cannot be shown on a
                    // finishing activity.
                    CommonUtils.dismissLoading();
                    // 数据加载失败
                    if(activity!=null && !activity.isFinishing()){
                        CommonUtils.showAlertDialog(activity,
                                "加载数据失败，请重新再试");
                    }
                }
            }
        };

        NetworkTaskStarter.execute(activity, params, callback, 1);
    }
}
