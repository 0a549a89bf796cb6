/*
 * Base for activities whose onCreate runs initView and then initData, both of which subclasses
 * must supply. The Context constructor also enables the push agent and reports the app start.
 */
package com.evritro.view;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.umeng.message.PushAgent;

/**
 * 所有Activity的继承类
 * 
 */
public abstract class BaseActivity extends FragmentActivity {
    public BaseActivity(Context context) {
        PushAgent mPushAgent = PushAgent.getInstance(context);
        mPushAgent.enable();
        PushAgent.getInstance(context).onAppStart();

    }

    /**
     * The system creates activities through this no-argument constructor.
     */
    public BaseActivity() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        initData();
    }

    /**
     * 初始化数据
     * 例如 进入主页 加载数据库 加载缓存 之类等 
     *     进入子页  封装数据 从主页传递过来的
     */
    public abstract void initData();

    /**
     * 初始化视图
     */
    public abstract void initView();
    
}
