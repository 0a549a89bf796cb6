/*
 * Second step of the password reset: shows the phone number passed in the "mobile" extra and lets
 * the user submit an SMS code with a new password. A 60-second countdown locks the resend view. It
 * starts when the page opens and again on each resend. On submit, both fields must be non-empty
 * after trimming, and then the MD5 of the new password is posted with the shared login token. A
 * 200 reply saves the session, rebuilds M_LoginActivity.combinedKey and marks the app logged in.
 * navigateAfterReset then either reports success to the login dialog's callback or sets
 * M_LoginActivity.loginFlag so the login page closes itself.
 */
package com.evritro.view;

import com.alibaba.fastjson.JSON;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.jallano.sidepurchase.R;

import com.evritro.application.SysApplication;

import common.http.NetworkTaskStarter;
import common.http.RequestParams;
import common.http.ResultCallback;
import common.util.LoginClickListener;
import common.util.ResendCodeHelper;
import common.util.ToastHelper;
import common.util.KeyCombiner;
import common.util.CommonUtils;
import common.util.LoginDialog;
import common.util.SessionUtil;
import common.util.AppState;
import common.util.PasswordToggle;

import info.response.ResponseChangePwd_wrz;

import java.util.HashMap;

/**
 * 修改密码
 *
 */
public class M_ChangePwdActivity extends Activity {
    private EditText verificationInput;
    private EditText newPasswordInput;
    private TextView resendButton;
    /**
     * Started in onCreate, restarted by each resend tap and cancelled in onDestroy, so ticks stop
     * touching the views once the activity is destroyed.
     */
    private CodeCountDownTimer resendTimer;
    private CheckBox showPasswordCheckBox;
    /**
     * Null when the intent has no extras; then resend sends no SMS and the session is saved with a
     * null mobile.
     */
    private String mobile;
    private TextView mobileTextView;

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        SysApplication.getInstance().addActivity(this);// 记录activity
        setContentView(R.layout.activity_m__reset_pwd);
        initViews();

        // 获取上个页面传递的参数
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            mobile = bundle.getString("mobile");
            mobileTextView.setText(mobile);
        }

        // 用于控制获取验证码的时间限制
        resendTimer = new CodeCountDownTimer(60 * 1000, 1000);
        resendTimer.start();
        // 控制显示密码的选择框
        PasswordToggle.bind(showPasswordCheckBox, newPasswordInput);
    }

    @Override
    protected void onDestroy() {
        if (resendTimer != null) {
            resendTimer.cancel();
        }
        super.onDestroy();
    }

    protected void initViews() {
        verificationInput = (EditText) findViewById(R.id.resetpwd_input_verification);
        newPasswordInput = (EditText) findViewById(R.id.resetPwd_input_newpwd);
        resendButton = (TextView) findViewById(R.id.resetPwd_againSend);
        showPasswordCheckBox = (CheckBox) findViewById(R.id.iv_reset_showPwd);
        mobileTextView = (TextView) findViewById(R.id.tv_resetPwd_tips_phone);
    }

    public void clickButton(View view) {
        switch (view.getId()) {
            case R.id.resetPwd_back: // 返回键
                // Moves each cursor to the end of the trimmed text before hiding the keyboard; for
                // "abc  " the cursor lands at 3, not 5.
                verificationInput.setSelection(verificationInput.getText()
                        .toString().trim().length());
                newPasswordInput.setSelection(newPasswordInput.getText()
                        .toString().trim().length());
                CommonUtils.hideKeyboard(this, verificationInput);
                CommonUtils.hideKeyboard(this, newPasswordInput);
                onBackPressed();
                break;
            case R.id.resetPwd_againSend: // 再次发送验证码的按钮
                // Calling start() again begins a fresh 60-second count, even when the SMS request
                // below is skipped because mobile is null.
                resendTimer.start(); // 重新启动计时器
                // 再次发送短信验证码方法
                if (mobile != null) {
                    ResendCodeHelper.resendSmsCode(this, mobile, M_LoginActivity.token);
                }
                break;
            case R.id.resetPwd_confirmReset_commit: // 提交修改密码
                // Both values are trimmed here, so a code typed as " 1234 " is sent as "1234".
                String validate = verificationInput.getText().toString().trim();
                String pwd = newPasswordInput.getText().toString().trim();
                verificationInput.setSelection(verificationInput.getText().toString().trim().length());
                newPasswordInput.setSelection(newPasswordInput.getText().toString().trim().length());
                CommonUtils.hideKeyboard(this, verificationInput);
                CommonUtils.hideKeyboard(this, newPasswordInput);
                validateAndReset(pwd, validate);
                break;
        }
    }

    /**
     * 验证修改密码内容合法性
     * @param pwd
     * @param validate
     */
    private void validateAndReset(String pwd, String validate) {
        // 判断输入框是否合法
        if ("".equals(validate) || validate == null || "".equals(pwd) || pwd == null) {
            // Reached when either trimmed field is empty; no request is made and no loading dialog
            // is shown.
            Toast.makeText(this, "请输入验证码|新密码", Toast.LENGTH_SHORT).show();
        } else {
            CommonUtils.logDebug("validate:" + validate);
            // 与服务器交互，调用修改密码接口
            CommonUtils.showLoadingMessage(this, "努力加载中...", true);
            resetPassword(pwd, validate);
        }
    }

    /**
     * 调用修改密码接口
     * @param newPwd
     * @param check_code
     */
    public void resetPassword(final String newPwd, String check_code) {
        CommonUtils.logDebug("validate:" + check_code);
        final RequestParams params = new RequestParams();
        params.url = "https://www.mall.example/webapi/user/resetPwd";
        params.useEncryption = false;
        params.params = new HashMap<String, Object>();
        // Token is the static one set at login or by the first captcha load in M_FindPwdActivity.
        params.params.put("token", M_LoginActivity.token);
        // Only the MD5 digest leaves the device, and the same digest is stored in the session on
        // success.
        final String pwd = CommonUtils.md5(newPwd);
        params.params.put("pwd", pwd);
        params.params.put("validate", check_code);
        params.params.put("client", CommonUtils.platform);// 客户端类型
        params.params.put("deviceId", CommonUtils.deviceId);// 手机的设备编号
        params.params.put("version", CommonUtils.versionName);
        NetworkTaskStarter.execute(this, params, new ResultCallback() {

            @Override
            public void onResult(String responseStr) {
                CommonUtils.dismissLoading();
                // An empty response string is treated as a network failure and handled in the else
                // branch.
                if (!(CommonUtils.isEmptyValue(responseStr))) {
                    ResponseChangePwd_wrz responseChangePwd = JSON.parseObject(responseStr, ResponseChangePwd_wrz.class);

                    // Only code 200 is success; any other code shows the server's msg in a dialog
                    // and keeps the page open.
                    if (responseChangePwd.code == 200) {
                        CommonUtils.logDebug("修改密码成功后：" + "code = " + responseChangePwd.code);
                        CommonUtils.logDebug("修改密码成功后：" + "MOBILE = " + mobile);
                        CommonUtils.logDebug("修改密码成功后：" + "cartGoodsNum = " + responseChangePwd.cartGoodsNum);
                        // Recomputes the shared key from the existing token and the randCode in
                        // this reply, as a normal login does.
                        M_LoginActivity.combinedKey = KeyCombiner.combineKey(M_LoginActivity.token, responseChangePwd.randCode);
                        // 保存登录信息
                        SessionUtil.saveSession(getApplicationContext(), responseChangePwd.userId, null, mobile, responseChangePwd.cartGoodsNum, pwd);
                        AppState.isLoggedIn = true;
                        ToastHelper.showToast(M_ChangePwdActivity.this, "新密码已设置成功");
                        // 关闭提示框
                        CommonUtils.dismissLoading();
                        // Runs after the session is saved, so the login dialog callback or the
                        // login page sees the logged-in state.
                        navigateAfterReset();
                    } else {
                        CommonUtils.dismissLoading();
                        CommonUtils.showAlertDialog(M_ChangePwdActivity.this, responseChangePwd.msg);
                    }
                } else {
                    CommonUtils.dismissLoading();
                    // Skips the dialog when the activity is already finishing and its window can
                    // no longer show one.
                    if (M_ChangePwdActivity.this == null || M_ChangePwdActivity.this.isFinishing()) {
                        return;
                    }
                    CommonUtils.showAlertDialog(M_ChangePwdActivity.this, "加载数据失败，请重新再试");
                }
            }
        }, 1);
    }
    
    private void navigateAfterReset() {
        // Two exits: with the login dialog showing, its callback gets onSuccess, and this page and
        // the first reset page (held in M_FindPwdActivity.activity) are both finished.
        if (LoginDialog.isVisible) {
            GoodDerailActivity.IsOnResume = false;
            LoginClickListener.loginCallback.onSuccess();
            M_FindPwdActivity.activity.finish();
            finish();
        } else {
            // Otherwise loginFlag = 1 makes the new M_LoginActivity call finishAfterLogin from
            // onCreate and close itself as soon as it opens.
            M_LoginActivity.loginFlag = 1;
            Intent intent = new Intent();
            intent.setClass(M_ChangePwdActivity.this, M_LoginActivity.class);
            startActivity(intent);
            this.finish();
        }
    }

    // 计时器累计60秒
    class CodeCountDownTimer extends CountDownTimer {
        public CodeCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        /** 每隔countDownInterval毫秒后，执行onTick去执行相关的操作 */
        @Override
        public void onTick(long millisUntilFinished) {
            // Disabling clicks on each tick keeps the resend view locked for the whole count,
            // including after a restart.
            resendButton.setClickable(false);
            // Integer division drops the remainder: 42600 ms left shows 42.
            resendButton.setText("等待" + millisUntilFinished / 1000 + "秒");
        }

        /** 倒计时完成时，onFinish被回调 */
        @Override
        public void onFinish() {
            // Only here does the resend view become clickable again.
            resendButton.setText("重新发送");
            resendButton.setClickable(true);
        }
    }
}
