/*
 * Shows one store's detail screen. It reads a store id and flags from the launching intent, then
 * fetches the store's info and afterwards its goods categories in two chained requests. From these
 * it fills the header, up to three promotion labels, two coupon cards with optional countdowns, a
 * notice line and the distance from the user. Collecting goes through toggleCollect; a missing
 * login or a 401 answer leads to a login dialog or auto-login, whose ActionCallback replays the
 * same action. Goods appear as a list of categories (MyAdapters), each row holding a grid
 * (SameCity_GridViewAdapter) whose buttons post votes. The static progressShowing flag and
 * ShopActionHelper.isRequesting keep overlapping requests to a single loading dialog, and both
 * coupon countdown handlers work on the one remainingSeconds field.
 */
package com.evritro.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.evritro.adapter.MyAdapter;
import com.evritro.adapter.ViewHolder;
import com.evritro.application.DemoApplication;
import com.evritro.application.SysApplication;
import com.evritro.bean.StoreGoods;
import com.evritro.bean.StoreInfo;
import com.evritro.bean.UmengEvent;
import com.evritro.utils.FloatWindowUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import cn.jallano.sidepurchase.R;
import cn.jallano.sidepurchase.database.LocalStore;
import common.http.NetworkTaskStarter;
import common.http.RequestParams;
import common.http.ResultCallback;
import common.util.AppState;
import common.util.DistanceFormatter;
import common.util.HomeNavigator;
import common.util.ItemViewUtils;
import common.util.ListNullChecker;
import common.util.LoginDialog;
import common.util.LoginHelper;
import common.util.NetworkChecker;
import common.util.CommonUtils;
import common.util.OnAction;
import common.util.ShopActionHelper;
import common.util.ToastHelper;
import info.response.BaseResponse;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * @ClassName: NearShopActivity
 * @Description: 店铺详情页
 */
public class NearShopActivity extends Activity implements View.OnClickListener
{
    /**
     * Held so that callbacks and inner classes can pass this activity as a Context; the
     * empty-response branches check that it is non-null and not finishing before showing a dialog.
     */
    private Activity currentActivity;//保存当前的ACTIVITY
    private ImageLoader imageLoader;// 图片载入器
    private DisplayImageOptions displayOptions;
    private LocalStore historyDb;// 扫描记录数据库
    private Intent intent;
    private DemoApplication app;

    /**
     * Only backButton gets its listener in initViews; collectButton and qrCodeButton are wired in
     * bindStoreInfo, so their click cases run only after store info has loaded.
     */
    private ImageView backButton, //返回上一页面按钮
                                collectButton, //收藏按钮
                                storeLogoImage, //店铺图标
                                qrCodeButton,
                                coupon1GrabImage,//抢优惠券按钮
                                coupon2GrabImage;//抢优惠券按钮
    private TextView storeNameText, //店铺名称
                               openTimeText, //店铺营业时间
                               addressText, //店铺地址
                               distanceText, //店铺距离
                               promotionText, //促销信息
                               allGoodsText, //进入全部商品页面查看更多商品按钮
                               coupon1StoreNameText, //优惠券，店铺名称
                               coupon1NumberText, //优惠金额，优惠券1
                               coupon1OverplusText, //剩余，优惠券1
                               coupon2StoreNameText, //优惠券，店铺名称
                               coupon2NumberText, //优惠金额，优惠券2
                               coupon2OverplusText;
    /**
     * Coupon graphics that bindStoreInfo swaps to grey drawables when a coupon's count is zero.
     */
    private ImageView coupon1Blue1Image,
            coupon1Blue2Image,
            coupon1LineImage,
            coupon2LineImage, coupon2Blue1Image,
            coupon2Blue2Image;
    private RelativeLayout rootLayout, //根布局
                                addressChangeLayout, //地图信息容器
                                couponLayout, //优惠券容器
                                consultLayout; //公告容器
    private ListView goodsListView;
    /**
     * Day, hour, minute and second parts of the countdown, recomputed from remainingSeconds by
     * both updateCountdown overloads and shared by the two coupon cards.
     */
    private long days;
    private long hours;
    private long minutes;
    private long seconds;
    /**
     * Seconds left before a coupon opens; set by updateCountdown(long, TextView) and reduced by
     * one per tick in whichever countdown handler is running, so both handlers read and write this
     * single value.
     */
    private long remainingSeconds;
    /**
     * Static, so it is shared by every instance of this activity in the process; each request path
     * shows the loading dialog only while this is false, and every response callback clears it.
     */
    public static boolean progressShowing = false;//loading对话框
    /**
     * Static collected flag: seeded from the COLLECT extra, set by the collect and uncollect
     * responses, and read in onResume to pick the favorite icon.
     */
    public static boolean isCollected = false;
    private List<StoreInfo.VoucherList> vouchers; //优惠券列表
    private int sortId;

    // 店铺基本信息
    private StoreInfo storeInfo;
    /**
     * Day string set on each successful store-info load; saveStoreAsync writes it into the history
     * row, so it must be set before saveBrowseHistory runs, as loadStoreInfo does.
     */
    private String captureDate;//获取店铺信息的日期
    //店铺商品信息
    private StoreGoods storeGoods;
    private String storeName; // 店铺名称
    private String storeId; // 店铺ID

    /**
     * Read from the FROM extra; loadStoreInfo resets it to -1 after the first save, so a later
     * reload neither records nor collects again.
     */
    private int fromType; // 来源页面，1代表需要保存扫描记录并收藏
    /**
     * Also used as the type handed to toggleCollect on a click: 0 means the next tap collects, 1
     * means it uncollects. Example: the icon shows collected, collectState is 1, and a tap calls
     * toggleCollect(1), which uncollects.
     */
    private int collectState;// 收藏图标的状态：如果是1就是已收藏，如果是0就是未收藏
    private Bundle extras = null;//得到从其他页面传递过来的数据
    /**
     * Cap checked by saveBrowseHistory: below 10 rows a new row is inserted, at exactly 10 the
     * table is rewritten, and above 10 nothing is saved.
     */
    private int maxHistoryCount = 10; //最大历史记录数量
    /**
     * Read from the RETURN extra; getInt yields 0 when the key is absent, and onBackPressed treats
     * 0 like -1 and just finishes.
     */
    private int returnType = -1; //-1无跳转页面，1回到首页面，2回到上一页面
    /**
     * While false, a back press only sets it back to true instead of leaving.
     */
    private boolean backReady = true; //为true时才真正返回
    /**
     * Handed to LoginDialog to tell it which action follows the login.
     */
    private int loginAction = -1; //登录后要执行的操作：1收藏，2取消收藏

    /**
     * Outer category adapter; setFavorite calls notifyDataSetChanged on it so the rows, and with
     * them each grid's vote counts, redraw.
     */
    private MyAdapters goodsAdapter;
    /**
     * Replaced by each MyAdapters.getView call for a category that has goods, so it refers to the
     * most recently bound grid.
     */
    SameCity_GridViewAdapter<StoreGoods.storePlist.StoreGoodsList> sameCityAdapter;


    /**
     * Ticks the first coupon's countdown: each message with what 1 takes one second off
     * remainingSeconds, redraws coupon1OverplusText and queues the next message one second later.
     */
    final Handler countdownHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    remainingSeconds -= 1;
                    CommonUtils.logDebug(String.valueOf(remainingSeconds));
                    updateCountdown(coupon1OverplusText);
                    // Rescheduling stops at zero, so the last tick draws 0 seconds and the tick
                    // variant of updateCountdown shows the start toast once.
                    if (remainingSeconds > 0) {
                        Message messages = countdownHandler.obtainMessage(1);
                        countdownHandler.sendMessageDelayed(messages, 1000);// send message
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Same ticking loop for the second coupon card, writing into coupon2OverplusText and
     * decrementing the same remainingSeconds field as countdownHandler.
     */
    final Handler secondCountdownHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    remainingSeconds -= 1;
                    CommonUtils.logDebug(String.valueOf(remainingSeconds));
                    updateCountdown(coupon2OverplusText);
                    if (remainingSeconds > 0) {
                        Message messages = secondCountdownHandler.obtainMessage(1);
                        secondCountdownHandler.sendMessageDelayed(messages, 1000);// send message
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Registers with SysApplication's activity list, builds the views, then reads the extras and
     * issues the store-info request. historyDb is assigned after that request is issued;
     * saveBrowseHistory, which reads it, is called only from that request's response callback.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SysApplication.getInstance().addActivity(this);
        setContentView(R.layout.nearshop_fisrtshow2);
        currentActivity = this;
        // Drops the window background, leaving the layout to paint the whole screen.
        getWindow().setBackgroundDrawable(null);
        app = (DemoApplication) getApplication();
        displayOptions = ShopActionHelper.getGoodsImageOptions();
        imageLoader = ImageLoader.getInstance();
        intent = new Intent();

        // The views must exist before readExtrasAndLoad, because its response callback writes into
        // them.
        initViews();
        readExtrasAndLoad();

        // 用于存储扫描记录的数据库
        historyDb = new LocalStore(getApplicationContext());
    }

    /**
     * @Title: initViews
     * @Description: 初始化UI
     */
    private void initViews() {
        ((TextView) findViewById(R.id.title_text)).setText("店铺详情");
        rootLayout = (RelativeLayout) findViewById(R.id.nearshop_fristlayout);
        qrCodeButton = (ImageView) findViewById(R.id.two_dimension);//二维码按钮
        goodsListView = (ListView) findViewById(R.id.nearshop_gridView2);
        backButton = (ImageView) findViewById(R.id.title_back);
        collectButton = (ImageView) findViewById(R.id.nearshop_collect);
        distanceText = (TextView) findViewById(R.id.nearshop_locate_address);
        storeNameText = (TextView) findViewById(R.id.nearshop_text11);
        storeLogoImage = (ImageView) findViewById(R.id.nearshop_imageviews);
        allGoodsText = (TextView) findViewById(R.id.nearshop_first_text5);
        openTimeText = (TextView) findViewById(R.id.open_time); // 营业时间
        addressText = (TextView) findViewById(R.id.store_address_text); //店铺地址
        addressChangeLayout = (RelativeLayout) findViewById(R.id.nearshop_address_chang);
        couponLayout = (RelativeLayout) findViewById(R.id.store_youhuiquan_rl);
        consultLayout = (RelativeLayout) findViewById(R.id.nearshop_zixun);//公告

        // Both coupon cards include the same child layout, so each child id is looked up inside
        // its own container rather than on the activity.
        RelativeLayout coupon1RelativeLayout = (RelativeLayout) findViewById(R.id.store_youhuiquan1);
        coupon1StoreNameText = (TextView) coupon1RelativeLayout.findViewById(R.id.daijinqian_storename);//优惠券上的店铺名称
        coupon1NumberText = (TextView) coupon1RelativeLayout.findViewById(R.id.daijinqian_number);//优惠金额
        coupon1OverplusText= (TextView) coupon1RelativeLayout.findViewById(R.id.overplus);//剩余
        coupon1Blue1Image = (ImageView) coupon1RelativeLayout.findViewById(R.id.blue1);//优惠图片
        coupon1Blue2Image = (ImageView) coupon1RelativeLayout.findViewById(R.id.blue2);
        coupon1LineImage = (ImageView) coupon1RelativeLayout.findViewById(R.id.small_daijinqian_line);//抢完图片
        coupon1GrabImage= (ImageView) coupon1RelativeLayout.findViewById(R.id.daijinqian_qiang);//抢优惠券按钮

        RelativeLayout yiRelativeLayout = (RelativeLayout) findViewById(R.id.store_youhuiquan2);
        coupon2StoreNameText = (TextView) yiRelativeLayout.findViewById(R.id.daijinqian_storename);
        coupon2NumberText = (TextView) yiRelativeLayout.findViewById(R.id.daijinqian_number);
        coupon2OverplusText = (TextView) yiRelativeLayout.findViewById(R.id.overplus);
        coupon2LineImage = (ImageView) yiRelativeLayout.findViewById(R.id.small_daijinqian_line);//抢完图片
        coupon2Blue1Image = (ImageView) yiRelativeLayout.findViewById(R.id.blue1);
        coupon2Blue2Image = (ImageView) yiRelativeLayout.findViewById(R.id.blue2);
        coupon2GrabImage= (ImageView) yiRelativeLayout.findViewById(R.id.daijinqian_qiang);//抢优惠券按钮

        backButton.setOnClickListener(this);

        // Moves initial focus to the root layout.
        rootLayout.setFocusable(true);
        rootLayout.setFocusableInTouchMode(true);
        rootLayout.requestFocus();
    }

    /**
     * @Title: onResume
     * @Description: 恢复页面
     */
    @Override
    public void onResume() {
        super.onResume();

        // Shows the floating view with argument 10 only if none is showing; onPause hides it and
        // clears the static reference, so the next resume creates it again.
        if (ShopActionHelper.pigView == null) {
            ShopActionHelper.showPigView(NearShopActivity.this,10);
        }

        // updateCollectIcon takes 0 for collected and any other value for not collected, the
        // reverse of the boolean's sense.
        if (isCollected) {
            updateCollectIcon(0);
        } else {
            updateCollectIcon(1);
        }
    }

    /**
     * @Title: onPause
     * @Description: 页面暂停
     */
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);

        if (ShopActionHelper.pigView != null) {
            FloatWindowUtils.hideView(ShopActionHelper.pigView);
            ShopActionHelper.pigView = null;
        }
    }


    /**
     * @Title: readExtrasAndLoad
     * @Description: 读取上一个activity传过来的参数，并加载数据
     */
    private void readExtrasAndLoad() {
        // With no extras nothing is requested and the screen keeps its empty layout.
        extras = getIntent().getExtras();
        if (extras != null) {
            storeId = extras.getString("STORID");
            fromType = extras.getInt("FROM");
            returnType = extras.getInt("RETURN");
            isCollected = extras.getBoolean("COLLECT");

            CommonUtils.logDebug("店铺详情页面接收到的storeId:" + storeId);

            // Store info is requested only when the network is up and STORID is present; a missing
            // id leaves the screen blank without a message.
            if (NetworkChecker.getInstance().isNetworkConnected(currentActivity)) {
                if (storeId != null) {
                    if (!progressShowing) {
                        CommonUtils.showLoading(currentActivity, true);
                        progressShowing = true;
                    }
                    //加载店铺基本信息
                    loadStoreInfo(storeId);
                }
            } else {
                ToastHelper.showToast(currentActivity, "  当前网络不可用，请检查网络后再试~  ");
            }
        }
    }

    /**
     * Posts the user's coordinates and the store id. On a 200 response it stamps the capture date,
     * handles the FROM equal to 1 save-and-collect case, starts the goods request and binds the
     * header. A non-200 code shows the server message; an empty response shows a retry alert
     * unless the activity is gone.
     */
    public void loadStoreInfo(String storeId) {
        RequestParams params = new RequestParams();
        params.url = "http://www.shop.example/webapi/store/getInfo";
        params.useEncryption = false;
        params.params = new HashMap<String, Object>();
        params.params.put("lng", app.getLongitude());
        params.params.put("lat", app.getLatitude());
        params.params.put("storeId", storeId);

        ResultCallback callback = new ResultCallback() {
            @Override
            public void onResult(String response) {
                // Clears the loading state first, so the collect and goods requests started below
                // can raise it again.
                CommonUtils.dismissLoading();
                progressShowing = false;
                if (!CommonUtils.isEmptyValue(response)) {
                    CommonUtils.logDebug("店铺基本信息:response = " + response);
                    // The body is mapped onto StoreInfo by fastjson; a code of 200 marks success.
                    storeInfo = JSON.parseObject(response, StoreInfo.class);

                    if (storeInfo.code == 200) {
                        // Day pattern with year, month and day each followed by its Chinese unit
                        // character, in the China locale.
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日", Locale.CHINA);
                        captureDate = sdf.format(new Date());
                        storeInfo.captureTime = captureDate;

                        // 保存扫描记录并收藏
                        if (fromType == 1) {
                            saveBrowseHistory();
                            // Reset before the collect so a reload of this store does not record
                            // it again.
                            fromType = -1;

                            // Logged-in users collect at once; others get the login dialog, whose
                            // ActionCallback(0) collects after a successful login.
                            if (AppState.isLoggedIn) {
                                CommonUtils.dismissLoading();
                                if (NetworkChecker.getInstance().isNetworkConnected(currentActivity)) {
                                    toggleCollect(0);
                                } else {
                                    ToastHelper.showToast(currentActivity, "  当前网络不可用，请检查网络后再试~  ");
                                }
                            } else {
                                // 跳转至登录界面
                                loginAction = 1;
                                LoginDialog.show(currentActivity, loginAction, new ActionCallback(0));
                            }
                        }
                        // 加载商品信息
                        if (NetworkChecker.getInstance().isNetworkConnected(currentActivity)) {
                            // The goods request runs independently of the collect request; if
                            // toggleCollect already set progressShowing, the dialog is not shown a
                            // second time.
                            if (!progressShowing) {
                                CommonUtils.showLoading(currentActivity, true);
                                progressShowing = true;
                            }
                            loadStoreActivity();
                        } else {
                            ToastHelper.showToast(currentActivity,  "  当前网络不可用，请检查网络后再试~  ");
                        }

                        // 绑定店铺信息
                        bindStoreInfo();
                    } else {
                        CommonUtils.showAlertDialog(currentActivity, storeInfo.msg);
                    }
                } else {
                    if (null == currentActivity || currentActivity.isFinishing()) {
                        return;
                    }

                    CommonUtils.showAlertDialog(currentActivity,"加载数据失败，请重新再试");
                }
            }
        };
        NetworkTaskStarter.execute(currentActivity, params, callback, 1);
    }

    /**
     * @Title: bindStoreInfo
     * @Description: 绑定基本信息
     */
    private void bindStoreInfo() {
        //店铺名称
        storeName = storeInfo.storeName;
        storeNameText.setText(storeName);
        // storeId is overwritten with the id from the server, which the later collect, coupon and
        // goods clicks use.
        storeId = storeInfo.storeId;

        // nullIfEmpty lets one null check cover both a missing list and an empty one.
        List<StoreInfo.PList> pList = ListNullChecker.nullIfEmpty(storeInfo.pList);

        if (pList != null) {
            couponLayout.setOnClickListener(this);
            TextView maisongText = (TextView) findViewById(R.id.store_maisong);
            TextView huiyuanjiaText = (TextView) findViewById(R.id.store_huiyuanjia);
            TextView jingbaojiaText = (TextView) findViewById(R.id.store_jingbaojia);
            // The three labels show the first one, two or three promotion names, and entries past
            // the third are ignored. Example: 4 entries fill all three labels with entries 0 to 2.
            if (pList.size() == 1) {
                maisongText.setVisibility(View.VISIBLE);
                maisongText.setText(pList.get(0).pName);
            }
            if (pList.size() == 2) {
                maisongText.setVisibility(View.VISIBLE);
                huiyuanjiaText.setVisibility(View.VISIBLE);
                maisongText.setText(pList.get(0).pName);
                huiyuanjiaText.setText(pList.get(1).pName);
            }
            if (pList.size() >= 3) {
                maisongText.setVisibility(View.VISIBLE);
                huiyuanjiaText.setVisibility(View.VISIBLE);
                jingbaojiaText.setVisibility(View.VISIBLE);
                maisongText.setText(pList.get(0).pName);
                huiyuanjiaText.setText(pList.get(1).pName);
                jingbaojiaText.setText(pList.get(2).pName);
            }
        }

        // 优惠券
        vouchers = ListNullChecker.nullIfEmpty(storeInfo.voucherList);
        coupon1StoreNameText.setText(storeName);
        coupon2StoreNameText.setText(storeName);

        // Each coupon card follows the same rules. A zero count greys the card and shows sold out.
        // A non-zero voucherTime starts a countdown of that many seconds. Otherwise the grab
        // button appears with the remaining count. Example: count 3 with time 0 shows the grab
        // button and the text for 3 remaining sheets.
        if (vouchers != null) {
            if (vouchers.size() >= 1) {
                if (vouchers.get(0).voucherCount == 0) {
                    coupon1Blue1Image.setBackgroundResource(R.drawable.small_gray1);
                    coupon1Blue2Image.setBackgroundResource(R.drawable.small_gray1);
                    coupon1LineImage.setBackgroundResource(R.drawable.small_line);
                    coupon1OverplusText.setText("已抢完");
                } else {
                    long time = vouchers.get(0).voucherTime;
                    // voucherTime is taken as seconds: updateCountdown splits it into days, hours,
                    // minutes and seconds.
                    if (time != 0) {
                        // 有开抢时间时展示倒计时
                        updateCountdown(time, coupon1OverplusText);
                        Message msg = countdownHandler.obtainMessage(1);
                        // The first tick is posted a second later, because updateCountdown has
                        // just drawn the starting value.
                        countdownHandler.sendMessageDelayed(msg, 1000); // 为了启动倒计时功能，第一次间隔1秒再执行
                    } else {
                        coupon1GrabImage.setVisibility(View.VISIBLE);
                        coupon1OverplusText.setText("剩余: " + vouchers.get(0).voucherCount + "张");
                    }
                }
                coupon1NumberText.setText(String.valueOf(vouchers.get(0).voucherPrice));
            } else {
                coupon2NumberText.setText("5");
            }
            // The second card is filled only when at least two coupons exist.
            if (vouchers.size() > 1) {
                if (vouchers.get(1).voucherCount == 0) {
                    coupon2Blue1Image.setImageResource(R.drawable.small_gray1);
                    coupon2Blue2Image.setImageResource(R.drawable.small_gray2);
                    coupon2LineImage.setBackgroundResource(R.drawable.small_line);
                    coupon2NumberText.setText(String.valueOf(vouchers.get(1).voucherPrice));
                    coupon2OverplusText.setText("已抢完");
                } else {
                    long time = vouchers.get(1).voucherTime;
                    if (time != 0) {
                        // 有开抢时间时展示倒计时
                        updateCountdown(time, coupon2OverplusText);
                        Message msg = secondCountdownHandler.obtainMessage(1);
                        secondCountdownHandler.sendMessageDelayed(msg, 1000); // 为了启动倒计时功能，第一次间隔1秒再执行
                    } else {
                        coupon2GrabImage.setVisibility(View.VISIBLE);
                        coupon2OverplusText.setText("剩余: " + vouchers.get(1).voucherCount + "张");
                    }
                }
                coupon2NumberText.setText(String.valueOf(vouchers.get(1).voucherPrice));
            }
        } else {
            // With no coupons, both cards show the fixed amount 5.
            coupon1NumberText.setText("5");
            coupon2NumberText.setText("5");
        }

        //公告
        List<StoreInfo.ArticleList> articleList = ListNullChecker.nullIfEmpty(storeInfo.articleList);

        // Only the first notice's title is shown, and the container is made visible only when at
        // least one notice exists.
        if (articleList != null) {
            consultLayout.setVisibility(View.VISIBLE);
            consultLayout.setOnClickListener(this);
            promotionText = (TextView) findViewById(R.id.store_cuxiao_massage);
            promotionText.setText(articleList.get(0).pTitle);
        }

        String from; //计算两点间距离
        // The distance is unknown when either store coordinate is blank, or when the app's own
        // latitude or longitude is Double.MIN_VALUE or 0.0, both taken as not yet located. The
        // unknown text then goes to the view and to storeInfo's from and away fields.
        if (storeInfo.storeLng == null || "".equals(storeInfo.storeLng.trim()) || storeInfo.storeLat == null || "".equals(storeInfo.storeLat.trim()) || app.getLatitude() == Double.MIN_VALUE || app.getLongitude() == Double.MIN_VALUE || app.getLatitude() == 0.0 || app.getLongitude() == 0.0) {
            addressChangeLayout.setClickable(false);
            storeInfo.setAway("未知");
            distanceText.setText("未知");
            storeInfo.setFrom("未知");

        } else {
            // Coordinates arrive as strings and go through Double.parseDouble. The argument order
            // is user longitude, user latitude, store longitude, store latitude. The formatted
            // result is copied into storeInfo for the map screen.
            from = DistanceFormatter.format(MapActivity.calculateDistance(app.getLongitude(), app.getLatitude(),Double.parseDouble(storeInfo.storeLng),Double.parseDouble(storeInfo.storeLat)));
            distanceText.setText(from);
            storeInfo.setFrom(from);
            storeInfo.setAway(from);
        }

        // Click handling for the header is attached only here, after storeInfo is set, which lets
        // onClick read storeInfo without a null check.
        rootLayout.setOnClickListener(this);
        allGoodsText.setOnClickListener(this);
        collectButton.setOnClickListener(this);
        qrCodeButton.setOnClickListener(this);
        addressChangeLayout.setOnClickListener(this);
        consultLayout.setOnClickListener(this);


        // Reports the store view to the analytics helper with the store's id and name.
        UmengEvent.getInstance().storeInfo(this, storeId, storeName);

        // 店铺Logo
        imageLoader.displayImage(storeInfo.storeLogo, storeLogoImage, displayOptions);

        // Blank fields are replaced with placeholders inside storeInfo itself, so screens handed
        // this object, such as the map page, see the placeholders too.
        if (TextUtils.isEmpty(storeInfo.goodsCount)) {
            storeInfo.goodsCount = "0";
        }
        if (TextUtils.isEmpty(storeInfo.storeAdress)) {
            storeInfo.storeAdress = "暂无地址";
        }

        String time = storeInfo.workTime;

        // 营业时间
        if (!TextUtils.isEmpty(time)) {
            openTimeText.setText("营业时间：" + time);
        } else {
            openTimeText.setText("营业时间：" + " -- : --");
        }
        addressText.setText(storeInfo.storeAdress); //店铺地址

        // A send time of 0 counts as missing, the same as an empty one.
        if (storeInfo.sendTime == null || "".equals(storeInfo.sendTime.trim()) || "0".equals(storeInfo.sendTime.trim())) {
            storeInfo.sendTime = "--";
        }
        if (storeInfo.flagPrice == null || "".equals(storeInfo.flagPrice.trim())) {
            storeInfo.flagPrice = "--";
        }
        addressChangeLayout.setOnClickListener(this);
    }

    /**
     * Fetches the store's goods categories by id and keeps the parsed result in storeGoods. Code
     * 200 fills the list; other codes are dropped without a message. An empty response shows a
     * retry alert unless the activity is finishing.
     */
    private void loadStoreActivity() {
        RequestParams params = new RequestParams();
        params.url = "http://www.shop.example/webapi/promotion/getStoreActive";
        params.useEncryption = false;
        params.params = new HashMap<String, Object>();
        params.params.put("storeId", storeId);

        ResultCallback callback = new ResultCallback() {
            @Override
            public void onResult(String response) {

                CommonUtils.dismissLoading();
                progressShowing = false;

                CommonUtils.logDebug("店铺商品= " + response);
                if (!CommonUtils.isEmptyValue(response)) {
                    storeGoods = JSON.parseObject(response, StoreGoods.class);
                    if (storeGoods.code == 200) {
                        showGoods(storeGoods);
                    }
                } else {
                    if (null == currentActivity || currentActivity.isFinishing()) {
                        return;
                    }
                    CommonUtils.showAlertDialog(currentActivity, "加载数据失败，请重新再试");
                }
            }
        };
        NetworkTaskStarter.execute(currentActivity, params, callback, 1);
    }

    /**
     * @Title: toggleCollectWithNetCheck
     * @Description: 检查网络后收藏或取消收藏店铺
     * @param type 0收藏，1取消收藏
     */
    private void toggleCollectWithNetCheck(int type) {
        // Network-checking wrapper used by ActionCallback after a login; type 0 collects, 1
        // uncollects, and other values do nothing.
        if (NetworkChecker.getInstance().isNetworkConnected(currentActivity)) {
            switch (type) {
                case 0:
                    toggleCollect(0);
                    break;
                case 1:
                    toggleCollect(1);
                    break;
            }
        } else {
            ToastHelper.showToast(currentActivity, "  当前网络不可用，请检查网络后再试~  ");
        }
    }

    /**
     * Both branches need a non-null storeId and raise the loading dialog only if none is up; a
     * type other than 0 or 1 does nothing.
     */
    private void toggleCollect(int type) {
        if (type == 0) {
            if (storeId != null) {
                if (!progressShowing) {
                    CommonUtils.showLoading(currentActivity, true);
                    progressShowing = true;
                }

                collectStore2(storeId);
            } else {
                ToastHelper.showToast(currentActivity, "该店铺信息不全，暂时无法收藏");
            }
        }
        if (type == 1) {
            if (storeId != null) {
                if (!progressShowing) {
                    CommonUtils.showLoading(currentActivity, true);
                    progressShowing = true;
                }
                uncollectStore(storeId);
            } else {
                ToastHelper.showToast(currentActivity, "该店铺信息不全，暂时无法取消收藏");
            }
        }
    }

    private void showGoods(StoreGoods storeGoods)
    {
        // An empty or missing category list leaves the list view as it was.
        List<StoreGoods.storePlist> storeGoodsLists =ListNullChecker.nullIfEmpty(storeGoods.storePlist);  // 判断是不是为空
        if (storeGoodsLists!= null){
            goodsAdapter = new NearShopActivity.MyAdapters(storeGoodsLists);

            goodsListView.setAdapter(goodsAdapter);

            // Also clears the shared isRequesting flag used by the grid's vote buttons.
            CommonUtils.dismissLoading();
            ShopActionHelper.isRequesting = false;
        }
    }


    /**
     * Posts the store id with the login token. On 200 it records the event, sets isCollected,
     * flips the icon and asks FristActivity's handler to add the store with its name and logo. A
     * 401 starts auto-login, which retries the collect through ActionCallback(0). Any other code
     * shows the server message in a confirm dialog.
     */
    public void collectStore2(String storeId) {
        RequestParams params = new RequestParams();
        params.url = "https://www.shop.example/webapi/favorite/postStore";
        params.useEncryption = false;
        params.params = new HashMap<String, Object>();
        params.params.put("storeId", storeId);
        // The token is read from the static field on M_LoginActivity at the moment the request is
        // built.
        params.params.put("token", M_LoginActivity.token);

        ResultCallback callback = new ResultCallback() {
            @Override
            public void onResult(String response) {
                CommonUtils.dismissLoading();
                progressShowing = false;

                if (!CommonUtils.isEmptyValue(response)) {

                    CommonUtils.logDebug("店铺详情页：收藏店铺response = 收藏" + response);
                    StoreInfo shopInfo = JSON.parseObject(response, StoreInfo.class);

                    if (shopInfo.code == 200) {
                        UmengEvent.getInstance().collectStore(currentActivity, storeId, storeName);
                        isCollected = true;

                        ToastHelper.showToast(currentActivity, "收藏店铺成功");
                        updateCollectIcon(0); //收藏成功后，收藏图标更改

                        // The shortcut handler needs the store name; without one only a toast is
                        // shown, although the collect itself has already succeeded.
                        if (storeId != null && storeInfo.storeName != null) {
                            FristActivity.mCollectShopHandler.onSubmit(storeId, storeInfo.storeName, storeInfo.storeLogo, true);
                        } else {
                            ToastHelper.showToast(currentActivity, "店铺信息不全，不能创建桌面快捷方式");
                        }
                    } else if (shopInfo.code != 401) {
                        CommonUtils.showConfirmDialog(currentActivity, shopInfo.msg,
                                new ErrorCallback(storeInfo.code, 0));
                    } else {
                        LoginHelper.autoLogin(currentActivity, new ActionCallback(0));
                    }
                } else {
                    if (null == currentActivity || currentActivity.isFinishing()) {
                        return;
                    }

                    CommonUtils.showAlertDialog(currentActivity, "加载数据失败，请重新再试");
                }
            }
        };
        NetworkTaskStarter.execute(currentActivity, params, callback, 1);
    }

    /**
     * Counterpart of collectStore2 for removal. On 200 it switches the icon to not collected,
     * clears isCollected and tells FristActivity's handler to drop the store, passing false. A 401
     * retries through ActionCallback(1) after auto-login; other codes show the server message.
     */
    protected void uncollectStore(String storeId) {
        RequestParams params = new RequestParams();
        params.url = "https://www.shop.example/webapi/favorite/delStore";
        params.useEncryption = false;
        params.params = new HashMap<String, Object>();
        params.params.put("token", M_LoginActivity.token);
        params.params.put("storeId", storeId);

        ResultCallback callback = new ResultCallback() {
            @Override
            public void onResult(String response) {
                CommonUtils.dismissLoading();
                progressShowing = false;
                CommonUtils.logDebug("店铺详情页：取消店铺收藏--response = " + response);

                if (!CommonUtils.isEmptyValue(response)) {
                    BaseResponse base = JSON.parseObject(response, BaseResponse.class);
                    if (base.code == 200) {
                        ToastHelper.showToast(currentActivity, "取消店铺收藏成功");
                        updateCollectIcon(1);
                        isCollected = false;

                        FristActivity.mCollectShopHandler.onSubmit(storeId, storeInfo.storeName, storeInfo.storeLogo, false);
                    } else if (base.code != 401) {
                        CommonUtils.showConfirmDialog(currentActivity, base.msg,
                                new ErrorCallback(base.code, 1));
                    } else {
                        LoginHelper.autoLogin(currentActivity, new ActionCallback(1));
                    }
                } else {
                    if (null == currentActivity || currentActivity.isFinishing()) {
                        return;
                    }

                    CommonUtils.showAlertDialog(currentActivity, "加载数据失败，请重新再试");
                }
            }
        };
        NetworkTaskStarter.execute(currentActivity, params, callback, 1);
    }

    /**
     * @Title: saveBrowseHistory
     * @Description: 保存扫描记录
     */
    private void saveBrowseHistory() {
        // Adds this store to the scan history only when no row with the same id exists. Example: 7
        // rows and a new id insert an eighth row on a background thread; 10 rows call
        // rewriteBrowseHistory instead; a store already present changes nothing.
        List<Map<String, Object>> list = ListNullChecker.nullIfEmpty(historyDb.queryCaptureHistory());// 查询数据库中的扫描记录列表

        CommonUtils.logDebug("查询到的扫描记录列表：" + list);
        int listSize = 0;

        if (list != null) {
            listSize = list.size();
            CommonUtils.logDebug("查询到的扫描记录列表大小：" + listSize);
        }

        // 如果storeId不为空
        if (storeId != null && !storeId.equals("")) {

            // findStoreId returns null when no row in the history table holds this id.
            String storeid = historyDb.findStoreId(LocalStore.captureHistoryTable, storeId);// 查询是否有storeid相同的记录

            CommonUtils.logDebug("Caputory查询到storeId:" + storeId);
            CommonUtils.logDebug("Caputory查询到STOREID:" + storeid);

            // 如果没有storeid相同的记录
            if (storeid == null) {
                CommonUtils.logDebug("商品搜索记录列表大小：" + listSize);
                if (listSize < maxHistoryCount) {
                    saveStoreAsync();
                } else if (listSize == maxHistoryCount) {
                    rewriteBrowseHistory(LocalStore.captureHistoryTable, list, storeInfo);
                }
            }
        } else {
            //storeId为空
            CommonUtils.showAlertDialog(NearShopActivity.this.currentActivity, "该店铺信息异常：storeId为空");
        }
    }


    /**
     * @Title: rewriteBrowseHistory
     * @Description: 扫描记录已满时，把记录依次前移，并把当前店铺写到最后一条
     * @param tableName
     * @param list
     * @param info
     */
    private void rewriteBrowseHistory(String tableName, List<Map<String, Object>> list,
                                      StoreInfo info) {
        // Runs only when list holds exactly maxHistoryCount rows, since saveBrowseHistory calls it
        // just at that size. Each row from index 1 on is copied column by column into a StoreInfo
        // and written back with its index i, and row 0 is not read. The current store goes last
        // with an index equal to the list size. Example: 10 rows give writes for indices 1 to 9
        // from rows 1 to 9, then index 10 for the current store.
        CommonUtils.logDebug("要修改浏览记录list：" + list);
        int length = list.size();
        for (int i = 1; i < length; i++) {
            StoreInfo capturedStore = new StoreInfo();
            capturedStore.storeName = list.get(i).get("STORENAME").toString();
            capturedStore.storeAdress = list.get(i).get("STOREADDRESS").toString();
            capturedStore.storeLogo = list.get(i).get("STORELOGO").toString();
            capturedStore.storeId = list.get(i).get("STOREID").toString();
            capturedStore.captureTime = list.get(i).get("CAPTURETIME").toString();
            historyDb.updateCapture(tableName, capturedStore, i);
        }
        historyDb.updateCapture(tableName, info, list.size());
    }

    /**
     * @Title: updateCollectIcon
     * @Description: 更换收藏图标
     * @param state 0已收藏，其他为未收藏
     */
    private void updateCollectIcon(int state) {
        // Keeps collectState as the opposite of the argument so that a later click toggles: state
        // 0 (collected) sets collectState to 1, which onClick hands to toggleCollect as an
        // uncollect.
        if (state == 0) {
            collectState = 1;
            collectButton.setImageResource(R.drawable.shop_yichoucang);
        } else {
            collectState = 0;
            collectButton.setImageResource(R.drawable.shop_weichoucang);
        }
    }

    /**
     * @Title: saveStoreAsync
     * @Description: 在后台线程保存扫描记录
     */
    private void saveStoreAsync() {
        // The insert runs on a new thread, keeping the database write off the UI thread; it reads
        // storeInfo, storeId and captureDate at the time it runs.
        new Thread(new Runnable() {
            @Override
            public void run() {
                historyDb.insertCapture(storeInfo.storeName, storeInfo.storeAdress,
                        storeInfo.storeLogo, storeId, captureDate);
            }
        }).start();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 关闭数据库操作
        historyDb.close(LocalStore.captureHistoryTable);
        // Removes pending tick messages so neither countdown handler touches the views after the
        // activity is destroyed.
        countdownHandler.removeCallbacksAndMessages(null);
        secondCountdownHandler.removeCallbacksAndMessages(null);
    }

    /**
     * @Title: ActionCallback
     * @Description: 登录后执行收藏或取消收藏
     */
    class ActionCallback implements OnAction {
        /**
         * 0 replays a collect and 1 an uncollect, matching toggleCollect's types.
         */
        private int type;

        public ActionCallback(int type) {
            this.type = type;
        }

        @Override
        public void onSuccess() {
            switch (type) {
                case 0:
                    toggleCollectWithNetCheck(0);
                    break;
                case 1:
                    toggleCollectWithNetCheck(1);
                    break;
            }
        }
    }

    /**
     * Runs when the user confirms an error dialog. Only code 401 does anything: it opens the login
     * dialog with loginAction 1 for a collect or 2 for an uncollect, plus a callback that replays
     * that action after the login.
     */
    class ErrorCallback implements OnAction {
        private int code, type;

        public ErrorCallback(int code, int type) {
            this.code = code;
            this.type = type;
        }

        @Override
        public void onSuccess() {
            CommonUtils.logDebug("Dialog的错误返回码：" + code);
            switch (code) {
                case 401:
                    switch (type) {
                        case 0:
                            loginAction = 1;
                            break;
                        case 1:
                            loginAction = 2;
                            break;
                    }
                    LoginDialog.show(NearShopActivity.this.currentActivity, loginAction,
                            new ActionCallback(type));
                    break;
            }
        }
    }

    /**
     * @Title: onClick
     * @Description: 动作监听
     * @param v
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back:
                CommonUtils.hideKeyboard(currentActivity, backButton);
                onBackPressed();
                break;

            case R.id.two_dimension:
                // The QR image screen opens only when the store data carries a qCode.
                if (storeInfo.qCode != null) {
                    intent.setClass(currentActivity, ErWeiMaImage.class);
                    intent.putExtra("URL", storeInfo.qCode); //传递图片
                    startActivity(intent);
                }
                break;

            case R.id.nearshop_collect:
                // When logged in, collectState is passed straight through as toggleCollect's type.
                // When not logged in, the replay callback is also kept in AppState.pendingAction,
                // and loginAction 1 or 2 tells the dialog whether a collect or an uncollect
                // follows.
                if (AppState.isLoggedIn) { // 用户已经登录

                    // 如果网络可用
                    if (NetworkChecker.getInstance().isNetworkConnected(currentActivity)) {
                        // 执行收藏动作
                        toggleCollect(collectState);
                    } else {
                        ToastHelper.showToast(currentActivity, "  当前网络不可用，请检查网络后再试~  ");
                    }
                } else {
                    // 跳转至登录界面
                    if (collectState == 0) {
                        loginAction = 1;
                    } else {
                        loginAction = 2;
                    }
                    AppState.pendingAction = new ActionCallback(collectState);
                    LoginDialog.show(currentActivity, loginAction, AppState.pendingAction);
                }

                break;

            case R.id.nearshop_address_chang: // 附近店铺有详细地址跳到地图页面
                // 如果没有店铺坐标
                if (CommonUtils.nullIfEmpty(storeInfo.storeLat) == null
                        && CommonUtils.nullIfEmpty(storeInfo.storeLng) == null
                        && distanceText.getText().toString().equals("未知")) {
                    // The no-location toast appears only when latitude, longitude and the distance
                    // text all show no position; otherwise the map screen opens with storeInfo as
                    // a serializable extra.
                    ToastHelper.showToast(currentActivity, "暂无位置信息");
                } else {
                    intent.setClass(currentActivity, MapActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("STORINFO", storeInfo);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
                break;

            case R.id.store_youhuiquan_rl:
                // The coupon list opens only when there are more coupons than the two shown on the
                // cards; with two or fewer a toast says there are no more.
                if ( vouchers != null && vouchers.size() > 2) {
                    intent.setClass(currentActivity, CouponActivity.class);
                    intent.putExtra("STOREID", storeId);
                    startActivity(intent);

                } else {
                    ToastHelper.showToast(this, "暂无更多优惠券");
                }
                break;

            case R.id.nearshop_zixun:
                intent.setClass(currentActivity,GongGao_NearStore.class);
                intent.putExtra("STOREID",storeId);
                startActivity(intent);
                break;

            case R.id.nearshop_first_text5: // 附近店铺全部商品

                // The all-goods screen gets the store id, a fixed title and the SORTID value held
                // in sortId.
                if (storeId != null) {
                    intent.setClass(currentActivity, C_NearShopGoodsActivity.class);
                    intent.putExtra("STORID", storeId);
                    intent.putExtra("TEXT", "全部商品");
                    intent.putExtra("SORTID", sortId);
                    startActivity(intent);
                } else {
                    ToastHelper.showToast(currentActivity, "店铺信息不完整");
                }
                break;
        }
    }

    /**
     * @Title: onBackPressed
     * @Description: 返回按钮的返回逻辑
     */
    @Override
    public void onBackPressed() {
        // returnType 1 sets the home screen's restart flag and opens home, while 2 and every other
        // value finish this screen. In each branch a false backReady swallows the press and sets
        // it to true, so the next press leaves.
        if (returnType == 1) { //回到首页面
            if (!backReady) {
                returnType = 1;
                backReady = true;
            } else {
                CommonUtils.logDebug("-----------------回到首页面--------------");
                HomesActivity.restartFlag = true; // 让首页重新加载数据
                HomeNavigator.openHome(currentActivity, 0);
            }
        } else if (returnType == 2) { //回到上一页面
            if (!backReady) {
                returnType = -1;
                backReady = true;
            } else {
                finish();
            }
        } else { //无法跳转另外页面
            if (!backReady) {
                backReady = true;
            } else {
                finish();
            }
        }
    }

    /**
     * Binds one category's goods into grid cells; the list it is given is cast to the goods item
     * type, so T must be StoreGoods.storePlist.StoreGoodsList.
     */
    public class SameCity_GridViewAdapter<T> extends MyAdapter<T>
    {
        private RelativeLayout floor_goodsname_layout;
        private TextView floor_goodsname;
        private TextView floor_goodsprice;
        private TextView yihaodian_price;
        private TextView jingdong_price;
        private TextView add_savemoney;

        private TextView pianyi;
        private TextView bupianyi;

        private ImageView floor_goodsname_image;
        private ViewHolder viewHolder; //获取ViewHolder
        private List<StoreGoods.storePlist.StoreGoodsList> goodsList;

        public SameCity_GridViewAdapter(List<T> mList, Activity mContext, int len, int type) {
            super(mContext, mList);

            this.goodsList = (List<StoreGoods.storePlist.StoreGoodsList>) mList;

            // These assign the activity's displayOptions and imageLoader fields, not fields of the
            // adapter.
            displayOptions = ShopActionHelper.getGoodsImageOptions();
            imageLoader = ImageLoader.getInstance();
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            // ViewHolder.obtain reuses convertView when given one; the view fields below belong to
            // the adapter and are reassigned on each call, so the listeners rely on the final
            // position and goodsList instead.
            viewHolder = ViewHolder.obtain(mContext, convertView, parent,R.layout.floor_goods, position);


            floor_goodsname_layout = (RelativeLayout) viewHolder.findView(R.id.floor_goodsname_layout);
            floor_goodsname = (TextView) viewHolder.findView(R.id.floor_goodsname);
            floor_goodsprice = (TextView) viewHolder.findView(R.id.floor_goodsprice);
            floor_goodsname_image = (ImageView) viewHolder.findView(R.id.floor_goodsname_image);
            yihaodian_price = (TextView) viewHolder.findView(R.id.floor_yihaodian_price);
            jingdong_price = (TextView) viewHolder.findView(R.id.floor_jingdong_price);
            add_savemoney = (TextView) viewHolder.findView(R.id.floor_add_savemoney);
            pianyi = (TextView) viewHolder.findView(R.id.pianyi);
            bupianyi = (TextView) viewHolder.findView(R.id.bupianyi);


            floor_goodsname.setText(goodsList.get(position).goodsName);
            floor_goodsprice.setText(goodsList.get(position).nowPrice);

            String yhdPrice = goodsList.get(position).yhdPrice;// 1号店价格
            String jdPrice = goodsList.get(position).jdPrice; // 京东价格

            // An empty comparison price clears the text, so a recycled cell does not keep the
            // previous item's price.
            if (!CommonUtils.isEmptyValue(yhdPrice)) {
                yihaodian_price.setText("1号店价: " + yhdPrice);
            } else {
                yihaodian_price.setText("");
            }
            if (!CommonUtils.isEmptyValue(jdPrice)) {
                jingdong_price.setText("\u3000京东价: " + jdPrice);
            } else {
                jingdong_price.setText("");
            }

            // Vote counts come from the item and are redrawn after setFavorite raises them.
            bupianyi.setText("不便宜" + goodsList.get(position).goodsBelit);
            pianyi.setText("真便宜" + goodsList.get(position).goodsPraise);

            ItemViewUtils.bindItemViews((Activity) mContext, floor_goodsname_layout,floor_goodsname_image); // 绑定商品列表和图片

            String mImageUrl = goodsList.get(position).goodsImage; // 商品图片

            // 设置图片
            if (CommonUtils.nullIfEmpty(mImageUrl) != null) {
                 imageLoader.displayImage(mImageUrl, floor_goodsname_image, displayOptions);
            }

            //每个商品的点击监听
            floor_goodsname_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GoodDerailActivity.IsBackHome = false;
                    // Reuses the activity's shared intent and creates one only if it is null; the
                    // class and the GOODSID and STOREID extras are overwritten each time.
                    if (intent == null) intent = new Intent();
                    intent.setClass(mContext, GoodDerailActivity.class);
                    intent.putExtra("GOODSID", goodsList.get(position).goodsId);
                    intent.putExtra("STOREID", storeId);
                    startActivity(intent);
                }
            });

            pianyi.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // requireLogin with code 4 runs the callback once the user is logged in; the
                    // vote request then starts, and the loading dialog appears only if
                    // isRequesting is not already set.
                    AppState.requireLogin((Activity)mContext, 4, new OnAction() {
                        @Override
                        public void onSuccess() {
                            if (!ShopActionHelper.isRequesting) {
                                CommonUtils.showLoading(mContext, false);
                                ShopActionHelper.isRequesting = true;
                            }
                            setFavorite(1,position);
                        }
                    });
                }
            });

            bupianyi.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    AppState.requireLogin((Activity)mContext, 4, new OnAction() {
                        @Override
                        public void onSuccess() {
                            if (!ShopActionHelper.isRequesting) {
                                CommonUtils.showLoading(mContext, false);
                                ShopActionHelper.isRequesting = true;
                            }
                            setFavorite(2,position);
                        }
                    });
                }
            });

            add_savemoney.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppState.requireLogin((Activity)mContext, 4, new OnAction() {
                        @Override
                        public void onSuccess() {
                            if (!ShopActionHelper.isRequesting) {
                                CommonUtils.showLoading(mContext, false);
                                ShopActionHelper.isRequesting = true;
                            }

                            // Adding to savings is handed to ShopActionHelper along with the goods
                            // id and the activity.
                            ShopActionHelper.addSavingGoods(goodsList.get(position).goodsId,(Activity)mContext);
                        }
                    });
                }
            });
            return viewHolder.getRootView();
        }

        /**
         * @param type eq 1 真便宜 eq 2 不便宜
         */
        public void setFavorite(final int type, final int position) {
            // Posts the goods id, login token and vote type, where 1 is the cheap vote and 2 the
            // not-cheap vote. On 200 it adds one to the matching local count and redraws. Any
            // other code, or an empty response, shows an alert. Every path of the callback
            // dismisses the loading dialog and clears isRequesting. Example: goodsPraise 5 with a
            // type 1 vote shows 6 after success.
            RequestParams params = new RequestParams();
            params.params = new HashMap<String, Object>();
            params.params.put("goodsId", goodsList.get(position).goodsId);
            params.params.put("token", M_LoginActivity.token);
            params.params.put("type", type);

            params.url = "https://www.shop.example/webapi/favorite/praise";
            params.useEncryption = false;

            ResultCallback callback = new ResultCallback() {
                private BaseResponse baseResponse;

                @Override
                public void onResult(String response) {
                    CommonUtils.logDebug("response =分类数据 " + response);

                    if (!CommonUtils.isEmptyValue(response)) {

                        baseResponse = JSON.parseObject(response, BaseResponse.class);
                        if (baseResponse.code == 200) {
                            CommonUtils.dismissLoading();
                            ShopActionHelper.isRequesting = false;

                            if (type == 1) {
                                goodsList.get(position).goodsPraise = goodsList.get(position).goodsPraise + 1;
                            } else {
                                goodsList.get(position).goodsBelit = goodsList.get(position).goodsBelit + 1;
                            }

                            // Redraws the outer category list, whose getView builds each row's
                            // grid adapter again from the updated items.
                            goodsAdapter.notifyDataSetChanged();
                        } else {
                            CommonUtils.showAlertDialog((Activity) mContext, baseResponse.msg);
                            CommonUtils.dismissLoading();
                            ShopActionHelper.isRequesting = false;
                        }
                    } else {
                        CommonUtils.dismissLoading();
                        ShopActionHelper.isRequesting = false;
                        CommonUtils.showAlertDialog((Activity) mContext, "加载数据失败，请重新再试");
                    }
                }
            };
            NetworkTaskStarter.execute(((Activity) mContext), params, callback, 1);
        }
    }

    /**
     * Seeds remainingSeconds and draws the starting text. Example: 90061 seconds gives 1 day
     * (86400), leaving 3661, which gives 1 hour; the last 61 give 1 minute and 1 second.
     */
    private void updateCountdown(long secondTime, TextView updateOverplusText) {
        remainingSeconds = secondTime;
        CommonUtils.logDebug("-----------------------商品详情倒计时间："+secondTime);
        // A negative value skips the split, so the text shows the parts from the last computation,
        // which are zero on first use.
        if (remainingSeconds >= 0) {
            days = remainingSeconds / (60 * 60 * 24);
            hours = (remainingSeconds - days * (60 * 60 * 24)) / (60 * 60);
            minutes = (remainingSeconds - days * (60 * 60 * 24) - hours * (60 * 60)) / 60;
            seconds = (remainingSeconds - days * (60 * 60 * 24) - hours * (60 * 60)) - minutes * 60;
        }
        updateOverplusText.setText("距离开抢还剩 " + days + " 天 " + hours + " 小时 " + minutes + " 分 " + seconds + " 秒");
    }

    /**
     * Tick variant: redraws from the current remainingSeconds with a shorter prefix and shows a
     * start toast when the value is exactly zero; for negative values it draws nothing.
     */
    private void updateCountdown(TextView updateOverplusText) {
        if (remainingSeconds >= 0) {
            days = remainingSeconds / (60 * 60 * 24);
            hours = (remainingSeconds - days * (60 * 60 * 24)) / (60 * 60);
            minutes = (remainingSeconds - days * (60 * 60 * 24) - hours * (60 * 60)) / 60;
            seconds = (remainingSeconds - days * (60 * 60 * 24) - hours * (60 * 60)) - minutes * 60;
            updateOverplusText.setText("  还剩 " + days + " 天 " + hours + " 小时 " + minutes + " 分 " + seconds + " 秒");
            if (remainingSeconds == 0) {
                Toast.makeText(getApplicationContext(), "  开始抢购", Toast.LENGTH_LONG).show();
            }
        }

    }

    // 店铺商品分类列表的适配器
    class MyAdapters extends BaseAdapter {

        /**
         * One entry per goods category, given at construction and used directly for count, items
         * and binding.
         */
        List<StoreGoods.storePlist>data;
        public MyAdapters(List<StoreGoods.storePlist>data){
            this.data =data;
        }
        @Override
        public int getCount() {
            return data.size();
        }
        @Override
        public Object getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            // The row view is inflated once and its views are cached in an ItemHolder tag, so
            // recycled rows skip findViewById.
            ItemHolder holder =null ;
            if (convertView==null){
                holder = new ItemHolder();
                //加载条目布局
                convertView = LayoutInflater.from(NearShopActivity.this).inflate(R.layout.first_activity_item, null);
                holder.nameText=(TextView) convertView.findViewById(R.id.first_activity_name);
                holder.gridView = (GridView) convertView.findViewById(R.id.first_activity_gridview);
                convertView.setTag(holder);
            }else {
                holder = (ItemHolder) convertView.getTag();
            }

            //将数据加载出来
            holder.nameText.setText(data.get(position).pName);

            // Tapping a row opens that category's full list, passing its liteTypeName as the title
            // and its pId.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (intent == null) intent = new Intent();
                    intent.setClass(NearShopActivity.this,MoreActivity.class);
                    intent.putExtra("TITLE",data.get(position).liteTypeName);
                    intent.putExtra("PID",data.get(position).pId);
                    startActivity(intent);
                }
            });

            // A category with no goods gets no grid adapter set on this bind.
            List<StoreGoods.storePlist.StoreGoodsList> goodsList  = ListNullChecker.nullIfEmpty(data.get(position).goodsList);

            if (goodsList != null) {
                int goodListSize = data.get(position).goodsList.size();
                // A new grid adapter is built on every bind and also kept in sameCityAdapter.
                sameCityAdapter = new SameCity_GridViewAdapter<StoreGoods.storePlist.StoreGoodsList>(data.get(position).goodsList, NearShopActivity.this,goodListSize, 1);
                holder.gridView.setAdapter(sameCityAdapter);
            }

            return convertView;
        }
    }

    /**
     * Caches a category row's name label and goods grid for reuse by MyAdapters.
     */
    class ItemHolder{
        private TextView nameText;//分类名称
        private GridView gridView;//商品网格
    }

}
