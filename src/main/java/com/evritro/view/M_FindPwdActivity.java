/*
 * First step of the password reset: the user enters a phone number and the text from a captcha
 * image. On open, the page loads a captcha with the shared token and, on that first load, stores
 * the token the server returns. Tapping the image loads a new captcha without replacing the token.
 * On submit, the fields are checked for emptiness and phone format, and then checkUser posts them.
 * A 200 reply opens M_ChangePwdActivity with the number. A 401 reply clears M_LoginActivity.token
 * and loads a new captcha. The instance is kept in a static field so the next page can finish it.
 */
package com.evritro.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import cn.jallano.sidepurchase.R;

import com.alibaba.fastjson.JSON;
import com.evritro.application.SysApplication;
import com.evritro.bean.UmengEvent;
import com.umeng.analytics.MobclickAgent;

import common.http.NetworkTaskStarter;
import common.http.RequestParams;
import common.http.ResultCallback;
import common.util.ToastHelper;
import common.util.CommonUtils;
import common.util.Base64Util;

import info.response.ResponseResetPwd_wrz;

import java.util.HashMap;

/**
 * 找回密码的第一个页面
 *
 */
public class M_FindPwdActivity extends Activity {
    private EditText mobileInput;
    private EditText codeInput;
    private ImageView captchaImage;
    private ImageView clearMobileButton;
    /**
     * Latest decoded captcha image; recycled in onDestroy.
     */
    private Bitmap captchaBitmap = null;// 存放验证码的位图
    /**
     * True only for the load started in onCreate; a tap on the image sets it false, so loads after
     * that keep the stored token.
     */
    private boolean initialLoad;
    public static String resetToken;
    /**
     * Static handle to the running instance; M_ChangePwdActivity finishes it after a reset made
     * through the login dialog. Each onCreate overwrites it.
     */
    public static Activity activity;
    /**
     * Last submitted phone number, set on each submit tap.
     */
    public static String mobile;
    String checkCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SysApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_m__find_pwd);
        // Assigned before any request so the next page can reach this instance as soon as it
        // opens.
        activity = this;
        initViews();
        // 监听手机号输入框
        watchMobileInput(mobileInput.getText().toString());
        // 进入时调用发送获取验证码接口
        initialLoad = true;
        // The loading dialog stays until loadCaptcha's callback dismisses it.
        CommonUtils.showLoadingMessage(this, "正在加载图片验证码...", true);
        CommonUtils.logDebug("发送图片验证码：token:" + M_LoginActivity.token);
        loadCaptcha();
    }

    protected void initViews() {
        codeInput = (EditText) findViewById(R.id.findPwd_virification);
        mobileInput = (EditText) findViewById(R.id.findpwd_username);
        captchaImage = (ImageView) findViewById(R.id.iv_findpwd_getValicateImg);
        clearMobileButton = (ImageView) findViewById(R.id.findpwd_username_delete);
    }

    public void clickButton(View view) {
        switch (view.getId()) {
            case R.id.shoppingcart_findpwd1_back: // 点击返回键
                mobileInput.setSelection(mobileInput.getText().toString()
                        .trim().length());
                codeInput.setSelection(codeInput.getText().toString().trim()
                        .length());
                CommonUtils.hideKeyboard(this, mobileInput);
                CommonUtils.hideKeyboard(this, codeInput);
                onBackPressed();
                break;
            case R.id.findpwd_username_delete:
                // Clearing the text makes the watcher hide this clear icon.
                mobileInput.getText().clear();
                break;
            case R.id.iv_findpwd_getValicateImg: // 点击换一张，重新获取图片
                CommonUtils.showLoadingMessage(M_FindPwdActivity.this, "正在加载图片验证码...", true);
                // Set before the request, so the reply to this refresh does not overwrite the
                // stored token.
                initialLoad = false;
                loadCaptcha();
                break;
            case R.id.findPwd_Resetpwd_commit: // 提交找回密码请求
                mobileInput.setSelection(mobileInput.getText().toString()
                        .trim().length());
                codeInput.setSelection(codeInput.getText().toString().trim()
                        .length());
                // 隐藏键盘
                CommonUtils.hideKeyboard(this, mobileInput);
                CommonUtils.hideKeyboard(this, codeInput);
                // Stored in the static field and reused for the request and the extra passed to
                // the next page.
                mobile = mobileInput.getText().toString().trim();
                checkCode = codeInput.getText().toString().trim();
                submitForm(mobile, checkCode);
                break;
        }
    }

    /**
     * 提交找回密码表单
     * @param mobile
     * @param checkCode
     */
    private void submitForm(String mobile, String checkCode) {
        // 判断输入框是否为空
        if ("".equals(mobile.trim()) || mobile.trim() == null
                || "".equals(checkCode.trim()) || checkCode.trim() == null) {
            // Reached when either field is empty after trimming; no request is sent.
            ToastHelper.showToast(M_FindPwdActivity.this, "  请输入手机号或验证码  ");
            return;
        } else {
            // 手机号输入正确与否
            if (!isValidPhone(mobile)) {
                // Any number the pattern in isValidPhone rejects stops here.
                ToastHelper.showToast(M_FindPwdActivity.this, "  请正确输入手机号格式  ");
                return;
            } else {
                // 与服务端交互，调用检测手机号是否存在的接口
                CommonUtils.showLoadingMessage(M_FindPwdActivity.this, "努力加载中...", true);
                // The loading dialog stays until checkUser's callback dismisses it.
                checkUser(mobile, checkCode);
            }
        }
    }

    /**
     * 判断手机号的有效性
     * @param mobile
     * @return
     */
    public boolean isValidPhone(String mobile) {
        // Eleven digits: a 1, then 3, 4, 5 or 8, then nine more digits. "13912345678" passes, but
        // "12912345678" and ten-digit numbers fail.
        String regex = "^[1][3458][0-9]{9}$";
        if (mobile.matches(regex))
            return true;
        else
            return false;
    }

    /**
     * 检测手机号是否存在接口
     * @param mobile
     * @param checkCode
     */
    public void checkUser(final String mobile, final String checkCode) {
        final RequestParams params = new RequestParams();
        params.url = "https://www.mall.example/webapi/user/checkUser";
        params.useEncryption = false;
        params.params = new HashMap<String, Object>();
        // Sends the token saved by the first captcha load, so the server can check the code
        // against the image it issued.
        params.params.put("token", M_LoginActivity.token);
        params.params.put("mobile", mobile);
        params.params.put("checkCode", checkCode);
        NetworkTaskStarter.execute(this, params, new ResultCallback() {

            @Override
            public void onResult(String resultStr) {
                // Dismissed first, so the dialogs below show without the loading view; the later
                // dismiss calls repeat it.
                CommonUtils.dismissLoading();
                if (!(CommonUtils.isEmptyValue(resultStr))) {
                    CommonUtils.logDebug("找回密码的response = " + resultStr);
                    ResponseResetPwd_wrz responseReset = JSON.parseObject(resultStr, ResponseResetPwd_wrz.class);
                    // Only 200 moves on: it logs the analytics event, then opens the change page
                    // with this number.
                    if (responseReset.code == 200) {
                        reportForgotEvent();
                        openChangePwd(mobile);
                    } else {
                        // Any non-200 reply, and an empty reply, clears the typed captcha text.
                        codeInput.setText("");
                        // A 401 blanks the shared token and loads a new captcha instead of showing
                        // the server message.
                        if (responseReset.code != 401) {
                            CommonUtils.showAlertDialog(M_FindPwdActivity.this, responseReset.msg);
                        } else {
                            M_LoginActivity.token = "";
                            loadCaptcha();
                            ToastHelper.showToast(getApplicationContext(), "验证手机号失败，请重新验证！");
                        }
                    }
                    // 关闭提示框
                    CommonUtils.dismissLoading();
                } else {
                    CommonUtils.dismissLoading();
                    codeInput.setText("");
                    // Skips the dialog when the activity is finishing and its window can no longer
                    // show one.
                    if (M_FindPwdActivity.this == null || M_FindPwdActivity.this.isFinishing()) {
                        return;
                    }
                    CommonUtils.showAlertDialog(M_FindPwdActivity.this, "加载数据失败，请重新再试");
                }
            }
        }, 1);
    }

    /**
     * 发送获取图片验证码接口
     */
    public void loadCaptcha() {
        // Requests a captcha for the current token; the reply carries the image as Base64 in data
        // and, for the first load, a token.
        final RequestParams params = new RequestParams();
        params.url = "https://www.mall.example/webapi/user/getValidateImg";
        params.useEncryption = false;
        params.params = new HashMap<String, Object>();
        params.params.put("token", M_LoginActivity.token);
        NetworkTaskStarter.execute(this, params, new ResultCallback() {

            @Override
            public void onResult(String responseStr) {
                if (!(CommonUtils.isEmptyValue(responseStr))) {
                    CommonUtils.logDebug("response = " + responseStr);
                    ResponseResetPwd_wrz responseResetPwd = JSON.parseObject(responseStr, ResponseResetPwd_wrz.class);
                    if (responseResetPwd.code == 200) {
                        // Only the onCreate load adopts the returned token; refreshes reuse the
                        // one already stored.
                        if (initialLoad) {
                            M_LoginActivity.token = responseResetPwd.token;
                        }
                        // The image is set only for non-empty bytes; decodeByteArray returns null
                        // for bytes it cannot parse, which clears the image.
                        byte[] buffer = Base64Util.decode(responseResetPwd.data);
                        if (buffer.length > 0) {
                            captchaBitmap = BitmapFactory.decodeByteArray(buffer, 0, buffer.length);
                            captchaImage.setImageBitmap(captchaBitmap);
                        }
                        // 关闭提示框
                        CommonUtils.dismissLoading();
                    } else {
                        CommonUtils.dismissLoading();
                        // Codes other than 200 and 401 show the server's msg.
                        if (responseResetPwd.code != 401) {
                            CommonUtils.showAlertDialog(M_FindPwdActivity.this, responseResetPwd.msg);
                        } else {
                            // A 401 blanks the shared token and repeats the request at once; each
                            // further 401 repeats it again.
                            M_LoginActivity.token = "";
                            loadCaptcha();
                        }
                    }
                } else {
                    CommonUtils.dismissLoading();
                    if (M_FindPwdActivity.this == null || M_FindPwdActivity.this.isFinishing()) {
                        return;
                    }
                    CommonUtils.showAlertDialog(M_FindPwdActivity.this, "加载数据失败，请重新再试");
                }
            }
        }, 1);
    }

    // 给手机号输入框添加文字变化监听器
    private void watchMobileInput(final String mobile) {
        mobileInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable arg0) {
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1,
                                          int arg2, int arg3) {
            }

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2,
                                      int arg3) {
                // Trimmed length is used, so a field holding only spaces keeps the clear icon
                // hidden.
                if (arg0.toString().trim().length() == 0) {
                    clearMobileButton.setVisibility(View.INVISIBLE);
                } else {
                    clearMobileButton.setVisibility(View.VISIBLE);
                }
            }

        });
    }

    /**
     * One Intent reused across calls; setClass and putExtra overwrite earlier values, so only the
     * latest number is sent.
     */
    Intent intent = new Intent();
    private void openChangePwd(String mobile) {
        intent.setClass(M_FindPwdActivity.this, M_ChangePwdActivity.class);
        // FLAG = 1 is added alongside the number.
        intent.putExtra("FLAG", 1);
        intent.putExtra("mobile", mobile);
        startActivity(intent);
    }
    /**
     * 忘记密码
     */
    private void reportForgotEvent() {
        // Logs the forgot-password event through the shared UmengEvent instance.
        UmengEvent.getInstance().Event(M_FindPwdActivity.this, UmengEvent.getInstance().USERFORGOTPASSWORD);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Umeng page tracking is paired with onPause below.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        MobclickAgent.onPause(this);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Frees the pixel memory of the last captcha shown.
        if (captchaBitmap != null) {
            captchaBitmap.recycle();
        }
        super.onDestroy();
    }
}
