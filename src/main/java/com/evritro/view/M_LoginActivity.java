/*
 * Login screen and holder of the static session state that the password reset pages also use. A
 * login tap checks for empty fields and connectivity, then posts the user name and the MD5 of the
 * password. A 200 reply fills the statics, saves the session and points, and builds combinedKey
 * from token and randCode. finishAfterLogin then runs any pending action and closes the page. When
 * loginFlag is 1, set after a password reset, the page closes itself on create and on restart. The
 * "VIEW" extra read into viewFlag decides where the back key goes.
 */
package com.evritro.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jallano.sidepurchase.R;

import com.alibaba.fastjson.JSON;
import com.evritro.application.SysApplication;
import com.evritro.bean.UmengEvent;
import com.evritro.utils.PreferenceUtils;
import com.umeng.analytics.MobclickAgent;

import common.http.NetworkTaskStarter;
import common.http.RequestParams;
import common.http.ResultCallback;
import common.util.UsernameFiller;
import common.util.ToastHelper;
import common.util.NetworkChecker;
import common.util.CommonUtils;
import common.util.SessionUtil;
import common.util.AppState;
import common.util.InputClearBinder;
import common.util.PasswordToggle;
import common.util.KeyCombiner;

import info.response.ResponseLogin;

import java.util.HashMap;

/**
 * 登录页面
 *
 */
public class M_LoginActivity extends Activity {
    private EditText usernameInput;
    private EditText passwordInput;
    private CheckBox showPasswordCheckBox;
    private ImageView usernameClearButton;// 清空用户名输入框的图标
    private ImageView passwordClearButton;// 清空密码框的图标
    /**
     * Built by KeyCombiner from token and randCode; written here after login and by
     * M_ChangePwdActivity after a reset.
     */
    public static String combinedKey;
    public static String mobile;
    public static String avatarUrl;
    public static String cartGoodsNum;
    /**
     * randCode from the last login reply; one of the two inputs to combinedKey.
     */
    public String randCode = null;
    public int tabIndex = 0;

    /**
     * Shared session token: set from login replies and the first captcha load, blanked on a 401 in
     * M_FindPwdActivity, and sent by both reset pages.
     */
    public static String token = null;
    /**
     * One Intent shared by every navigation here; each use changes only its target class, so no
     * extras are carried.
     */
    static Intent intent = new Intent();
    /**
     * Set to 1 by M_ChangePwdActivity after a reset; while it is 1, onCreate and onRestart close
     * this activity through finishAfterLogin.
     */
    public static int loginFlag = 0;

    Bundle extras = new Bundle();
    /**
     * Origin code from the "VIEW" extra; stays 0 when the intent has no extras.
     */
    private int viewFlag = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SysApplication.getInstance().addActivity(this);// 记录activity
        setContentView(R.layout.m_login);

        // An extras bundle without "VIEW" also yields 0, since getInt returns 0 for a missing key.
        extras = getIntent().getExtras();
        if (extras != null) {
            viewFlag = extras.getInt("VIEW");
        }

        initViews();
        CommonUtils.logDebug("登陆界面onRestart：LOGIN_FLAG:" + loginFlag);
        // finish() only schedules the close, so the rest of onCreate still binds the views.
        if (loginFlag == 1) {
            this.finishAfterLogin();
        }
        // 注册用户名或密码输入框中文字的清空按钮
        InputClearBinder.bind(usernameInput, usernameClearButton);
        InputClearBinder.bind(passwordInput, passwordClearButton);
        // 填充登录用户名
        UsernameFiller.fillLoginName(getApplicationContext(), usernameInput);
        // 输入框键入内容的时候，是内容显示在输入框最右边，方便用户查看输入的内容
        usernameInput.setSelection(usernameInput.getText().toString().trim().length());
        // 控制显示密码的选择框
        PasswordToggle.bind(showPasswordCheckBox, passwordInput);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        CommonUtils.logDebug("登陆界面onRestart：LOGIN_FLAG:" + loginFlag);
        // Covers returning to an existing login page after a reset.
        if (loginFlag == 1)
            this.finishAfterLogin();
    }

    // 初始化控件
    protected void initViews() {
        ((TextView)findViewById(R.id.title_text)).setText("登录");
        usernameInput = (EditText) findViewById(R.id.login_edit_username);
        passwordInput = (EditText) findViewById(R.id.login_edit_pwd);
        showPasswordCheckBox = (CheckBox) findViewById(R.id.cx_login_showPwd);
        usernameClearButton = (ImageView) findViewById(R.id.login_username_delete);
        passwordClearButton = (ImageView) findViewById(R.id.login_password_delete);
    }

    public void clickButton(View view) {
        switch (view.getId()) {
            case R.id.login_commit:// 登录界面的“登录”按钮
                // Raw text is checked after trimming, but sent untrimmed, so spaces around the
                // name reach the server.
                String userName = usernameInput.getText().toString();
                String pwd = passwordInput.getText().toString();
                usernameInput.setSelection(userName.trim().length());
                passwordInput.setSelection(pwd.trim().length());
                hideKeyboards();
                validateAndLogin(userName, pwd);
                break;
            case R.id.tv_findPwd:// 点击“找回密码”
                // The shared intent now targets the find-password page; later uses retarget it.
                intent.setClass(M_LoginActivity.this, M_FindPwdActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_PhonequickRegister: // 进入注册账号页面
                intent.setClass(M_LoginActivity.this, M_Registctivity.class);
                startActivity(intent);
                break;
            case R.id.login_password_delete:// 清空密码框
                passwordInput.getText().clear();
                break;
            case R.id.login_username_delete: // 清空用户名框
                usernameInput.getText().clear();
                break;
            case R.id.title_back:// 顶部返回按钮
                // 输入框键入内容的时候，是内容显示在输入框最右边，方便用户查看输入的内容
                usernameInput.setSelection(usernameInput.getText().toString()
                        .trim().length());
                passwordInput.setSelection(passwordInput.getText().toString()
                        .trim().length());
                hideKeyboards();
                onBackPressed();
                break;
            default:
                break;
        }
    }

    /**
     * 验证输入框
     * @param userName
     * @param pwd
     */
    private void validateAndLogin(String userName, String pwd) {
        CommonUtils.logDebug("userName=" + userName);
        // Fails when either field is blank after trimming, for example a password of only spaces.
        if ("".equals(userName.trim()) || userName.trim() == null
                || "".equals(pwd.trim()) || pwd.trim() == null) {
            ToastHelper.showToast(M_LoginActivity.this, "  请输入账号或密码  ");
        } else {
            // No request starts while the device reports no connection.
            if (!NetworkChecker.getInstance().isNetworkConnected(this)) {
                ToastHelper.showToast(M_LoginActivity.this, "  当前网络不可用，请检查网络设置后再试~  ");
            } else {
                // 登录请求接口
                CommonUtils.showLoadingMessage(M_LoginActivity.this, "登录中...", true);
                login(userName, pwd);
            }
        }
    }

    /**
     * 用户登录网络请求接口
     * @param userName
     * @param pwd
     */
    public void login(final String userName, final String pwd) {
        final RequestParams params = new RequestParams();
        params.url = "https://www.mall.example/webapi/user/login";
        params.useEncryption = false;
        params.params = new HashMap<String, Object>();
        params.params.put("userName", userName);
        // The MD5 of the untrimmed password is sent and later saved with the session.
        final String pwdAfterMd5 = CommonUtils.md5(pwd);
        params.params.put("pwd", pwdAfterMd5);
        NetworkTaskStarter.execute(this, params, new ResultCallback() {

            @Override
            public void onResult(String responseStr) {
                CommonUtils.logDebug("登录界面返回：" + "response = " + responseStr);
                if (!CommonUtils.isEmptyValue(responseStr)) {
                    ResponseLogin responseLogin = JSON.parseObject(responseStr, ResponseLogin.class);

                    // Only 200 stores anything; other codes show the server's msg and keep the
                    // page open.
                    if (responseLogin.code == 200) {
                        // 关闭提示框
                        CommonUtils.dismissLoading();
                        mobile = responseLogin.mobile;
                        // The user name and points are also copied into HomesActivity's
                        // currentCity and currentAddress statics.
                        HomesActivity.currentCity = responseLogin.userName;
                        HomesActivity.currentAddress = responseLogin.points;
                        avatarUrl = responseLogin.avatar;
                        cartGoodsNum = responseLogin.cartGoodsNum;
                        SessionUtil.saveCounts(responseLogin);
                        // 登录成功通知umeng统计
                        recordLoginEvent(userName);
                        // 保存账号信息
                        SessionUtil.saveSession(M_LoginActivity.this, responseLogin.userId, responseLogin.userName, responseLogin.mobile,
                                responseLogin.cartGoodsNum, pwdAfterMd5);
                        // 保存当前用户的积分
                        PreferenceUtils.saveConfig(M_LoginActivity.this, "POINTS", responseLogin.points);
                        // Token and randCode are stored before combinedKey is built, because the
                        // key is derived from both.
                        token = responseLogin.token;
                        randCode = responseLogin.randCode;
                        combinedKey = KeyCombiner.combineKey(token, randCode);
                        // Set before finishAfterLogin, so the pending action sees the app as
                        // logged in.
                        AppState.isLoggedIn = true;
                        finishAfterLogin();
                    } else {
                        // 关闭提示框
                        CommonUtils.dismissLoading();
                        CommonUtils.showAlertDialog(M_LoginActivity.this, responseLogin.msg);
                    }
                } else {
                    CommonUtils.dismissLoading();
                    if (M_LoginActivity.this == null || M_LoginActivity.this.isFinishing()) {
                        return;
                    }
                    CommonUtils.showAlertDialog(M_LoginActivity.this, "加载数据失败，请重新再试");
                }
            }
        }, 1);
    }
    
    /**
     * Common exit after a login or reset. It clears HomesActivity.restartFlag, runs
     * AppState.pendingAction if one is set, and finishes the page.
     */
    private void finishAfterLogin() {
        CommonUtils.logDebug("登录界面：执行该回调方法了");
        HomesActivity.restartFlag = false;
        CommonUtils.logDebug("-------------------登录界面：IsLoginUtil.iHandlerLogin："+ AppState.pendingAction);
        if (AppState.pendingAction != null) {
            AppState.pendingAction.onSuccess();
        }
        finish();
    }

    // 控制导航键的系统回退键
    @Override
    public void onBackPressed() {
        // Chooses where back goes from viewFlag; for example 2 closes with
        // HomesActivity.restartFlag = true, and 4 or 1 just close.
        switch (viewFlag) {
            case 0:
                CommonUtils.logDebug("CURRENT_TAB:" + HomesActivity.currentTab);
                // With viewFlag 0 the home page is marked for a tab reset and asked to switch to
                // tab 0 before this page closes.
                HomesActivity.pendingTabReset = true;
                (new HomesActivity()).switchTab(0);
                finish();
                break;
            case 4:
                finish();
                break;
            case 1:
                finish();
                break;
            case 2:
                HomesActivity.restartFlag = true;
                finish();
                break;
            case 1001:
                (new HomesActivity()).switchTab(0);
                finish();
                break;
            case 5:
                // Cases 5, 6, 9, 10, 13, 14, 555, 55 and 109991 reopen a fixed screen through the
                // shared intent, then close.
                intent.setClass(this, GoodDerailActivity.class);
                startActivity(intent);
                finish();
                break;
            case 6: // AddressService
                // Clears the address page's refresh flag before reopening it.
                AddressServiceActivity.refreshOnRestart = false;
                intent.setClass(this, AddressServiceActivity.class);
                startActivity(intent);
                finish();
                break;
            case 9:
                intent.setClass(this, PC_MIndent_Activity.class);
                startActivity(intent);
                finish();
                break;
            case 10:// 订单
                intent.setClass(this, PC_MIndent_ListActivity.class);
                startActivity(intent);
                finish();
                break;
            case 13:// 评价晒单界面
                intent.setClass(this, PC_MAppraise_Activity.class);
                startActivity(intent);
                finish();
                break;
            case 14://新建地址
                intent.setClass(this, Create_NewAddressActivity.class);
                startActivity(intent);
                finish();
                break;
            case 101:
                (new HomesActivity()).switchTab(0);
                finish();
                break;
            case 555:
                intent.setClass(this, SuperMarket_DetailActivity.class);
                startActivity(intent);
                finish();
                break;
            case 55:// 商品详情
                intent.setClass(this, ProductActivity.class);
                startActivity(intent);
                finish();
                break;
            case 109991://订单详情界面
                intent.setClass(this, PC_MIndentDetailActivity.class);
                startActivity(intent);
                finish();
                break;
        }
        // A value with no case, such as 3, leaves the page open, and only this log runs.
        CommonUtils.logDebug("登录界面返回键：" + viewFlag);
    }

    /**
     * 隐藏输入键盘
     */
    private void hideKeyboards() {
        // Hides the keyboard for both fields, whichever one has focus.
        CommonUtils.hideKeyboard(this, usernameInput);// 收起键盘
        CommonUtils.hideKeyboard(this, passwordInput);// 收起键盘
    }

    // 通知友盟账号信息
    private void recordLoginEvent(String userName) {
        // Passes the user name as typed, untrimmed, to the login analytics event.
        UmengEvent.getInstance().loginEvent(M_LoginActivity.this, userName);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 友盟的页面统计
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Ends the Umeng page session begun in onResume.
        MobclickAgent.onPause(this);
    }
}
