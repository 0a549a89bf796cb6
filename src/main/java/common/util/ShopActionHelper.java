/*
 * Collects static helpers for shop screens: date formatting, decimal arithmetic, search bar
 * wiring, spec grouping, image options, a promotion popup and a floating savings badge fed by an
 * add request. Much of the state sits in static fields shared across activities, notably one
 * Intent reused for every launch and the cached views and offsets behind the badge. The badge path
 * runs in order: waitForHomeLayout measures the radio button, waitForAddressLayout adds the
 * address bar height, and showPigView inflates the badge and hands it to FloatWindowUtils.
 */
package common.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jallano.sidepurchase.R;

import com.evritro.bean.ShopInfo;
import com.evritro.bean.StoreInfo;
import com.evritro.create.CaptureActivity;
import com.evritro.utils.FloatWindowUtils;
import com.evritro.view.M_LoginActivity;
import com.evritro.view.S_searchActivity;
import com.evritro.view.SaveMonery_Activity;
import com.alibaba.fastjson.JSON;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import common.http.NetworkTaskStarter;
import common.http.RequestParams;
import common.http.ResultCallback;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;

public class ShopActionHelper {
    // ===== 日期格式化方法 =====
    public static StringBuffer formatDateDash(String str) {
        // Expects at least eight characters and ignores any beyond the eighth. For example
        // "12345678" becomes "1234-56-78". A shorter string throws
        // StringIndexOutOfBoundsException.
        StringBuffer sb = new StringBuffer();
        sb.append(str.substring(0, 4) + "-");
        sb.append(str.substring(4, 6) + "-");
        sb.append(str.substring(6, 8));
        return sb;
    }


    
    public static StringBuffer formatDateChinese(String str) {
        // Uses the same slicing as formatDateDash, with Chinese year, month and day markers after
        // each part, so "12345678" becomes "1234年56月78日".
        StringBuffer sb = new StringBuffer();
        sb.append(str.substring(0, 4) + "年");
        sb.append(str.substring(4, 6) + "月");
        sb.append(str.substring(6, 8) + "日");
        return sb;
    }
    
    public static StringBuffer formatMonthDay(String str) {
        // Skips the first four characters and keeps characters four to eight as month and day.
        StringBuffer sb = new StringBuffer();
        sb.append(str.substring(4, 6) + "月");
        sb.append(str.substring(6, 8) + "日");
        return sb;
    }
    
    // ===== 金额计算方法 =====
    public static double subtract2(Double d1, Double d2) {
        // Going through Double.toString builds each BigDecimal from the short decimal form and not
        // the binary value. So 0.3 minus 0.1 returns 0.2, where plain double subtraction gives
        // 0.19999999999999998. A null argument throws on unboxing.
        BigDecimal b1 = new BigDecimal(Double.toString(d1));
        BigDecimal b2 = new BigDecimal(Double.toString(d2));
        return b1.subtract(b2).doubleValue();
    }
    
    public static double add2(double d1, double d2) {
        // For example 0.1 plus 0.2 returns 0.3, not the 0.30000000000000004 of plain double
        // addition.
        BigDecimal b1 = new BigDecimal(Double.toString(d1));
        BigDecimal b2 = new BigDecimal(Double.toString(d2));
        return b1.add(b2).doubleValue();
    }
    
    public static double multiply2(double v1, double v2) {
        BigDecimal b1 = new BigDecimal(Double.toString(v1));
        // The exact product is turned back into a double at the end, so results with many digits
        // can still round.
        BigDecimal b2 = new BigDecimal(Double.toString(v2));
        return b1.multiply(b2).doubleValue();
    }
    
    // ===== 搜索相关 =====
    private static Intent intent = new Intent();
    private static EditText searchEdit = null;
    private static ImageView cameraButton = null;
    
    public static void bindSearchViews(final Activity activity) {
        // The activity's layout must contain both ids, or the listener calls below throw on null.
        searchEdit = (EditText) activity.findViewById(R.id.index_search_edits);
        cameraButton = (ImageView) activity.findViewById(R.id.index_camer_button);
        if (intent == null) {
            intent = new Intent();
        }
        
        cameraButton.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                intent.setClass(activity, CaptureActivity.class);
                activity.startActivity(intent);
            }
        });
        
        searchEdit.setOnTouchListener(new View.OnTouchListener() {
            
            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {
                // Launching only on ACTION_UP starts search once per tap, not for each move event.
                // Returning false lets the EditText go on handling the touch.
                if (arg1.getAction() == MotionEvent.ACTION_UP) {
                    intent.setClass(activity, S_searchActivity.class);
                    activity.startActivity(intent);
                }
                return false;
            }
        });
    }
    
    /**
     * Each finished outcome of addSavingGoods clears this flag. The 401 path leaves it set until
     * the retried request ends.
     */
    public static boolean isRequesting = false;
    
    // 将规格列表中相邻且 specId 相同的项分为一组
    public static final ArrayList<ArrayList<ShopInfo.SpecData2>> groupBySpecId(ArrayList<ShopInfo.SpecData2> allList) {
        // A null or empty list gives null rather than an empty list, so callers must check for
        // null.
        if (allList == null || allList.size() < 1) {
            return null;
        }
        ArrayList<ArrayList<ShopInfo.SpecData2>> dataGroup = new ArrayList<ArrayList<ShopInfo.SpecData2>>();
        ArrayList<ShopInfo.SpecData2> records = new ArrayList<ShopInfo.SpecData2>();
        // The first item starts the first group. The loop then compares each later item with the
        // specId of the group being built.
        records.add(allList.get(0));
        String previousSpecId = allList.get(0).specId;
        // Only neighbours are merged. Ids A, A, B, A give three groups: [A, A], [B], [A]. A null
        // specId on any item after the first throws.
        for (int i = 1; i < allList.size(); i++) {
            ShopInfo.SpecData2 currentRecord = allList.get(i);
            String currentSpecId = currentRecord.specId;
            if (currentSpecId.equals(previousSpecId)) {
                records.add(currentRecord);
            } else {
                dataGroup.add(records);
                records = new ArrayList<ShopInfo.SpecData2>();
                records.add(currentRecord);
                previousSpecId = currentSpecId;
            }
        }
        // The last group is never closed inside the loop, so it is added here.
        dataGroup.add(records);
        return dataGroup;
    }
    
    // ===== 商品图片选项 =====
    static DisplayImageOptions goodsImageOptions = null;
    // 懒加载并复用同一份图片显示选项
    public static DisplayImageOptions getGoodsImageOptions() {
        // Built once on first use and then shared. It shows the launcher icon while loading and
        // for empty URIs, waits 1000 ms before loading, and decodes to RGB_565, which takes two
        // bytes per pixel.
        if (goodsImageOptions == null) {
            goodsImageOptions = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.ic_launcher)
                    .showImageForEmptyUri(R.drawable.ic_launcher)
                    .resetViewBeforeLoading(false)
                    .delayBeforeLoading(1000)
                    .cacheInMemory(false)
                    .considerExifParams(false)
                    .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                    .cacheInMemory(true).cacheOnDisk(true)
                    .bitmapConfig(Bitmap.Config.RGB_565).build();
        }
        return goodsImageOptions;        
    }
    
    // ===== 促销弹窗 =====
    public static View popupView = null;
    public static ImageView imageView = null;
    
    public static PopupWindow showPromotionPopup(Activity activity) {
        // Each call inflates a new view and stores it in the static popupView, replacing the
        // previous one.
        LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        popupView = layoutInflater.inflate(R.layout.promotion_popw, null);
        LinearLayout bannerLayout = (LinearLayout) popupView.findViewById(R.id.pop_layout);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) bannerLayout.getLayoutParams();
        // Screen metrics are refreshed before screenHeight is read. The banner then gets 70
        // percent of it, so a 1920 px screen gives 1344 px.
        CommonUtils.initScreenMetrics(activity);
        params.height = (int) (CommonUtils.screenHeight * 0.7);
        bannerLayout.setLayoutParams(params);
        final PopupWindow pw = new PopupWindow(popupView);
        pw.setContentView(popupView);
        pw.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        pw.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        pw.setFocusable(true);
        pw.setAnimationStyle(R.style.AnimBottom);
        // The background is black at alpha 0xb0 (176 of 255), which dims the screen behind the
        // popup.
        pw.setBackgroundDrawable(new ColorDrawable(0xb0000000));
        // Anchors at the bottom centre of the view with id main, so the activity must have that
        // view.
        pw.showAtLocation((View) activity.findViewById(R.id.main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        return pw;
    }
    
    // ===== 其他图片显示选项 =====
    static DisplayImageOptions avatarOptions = null;
    static DisplayImageOptions imageOptions = null;
    

    
    public static int voucherCount = 0;
    
    // ===== 附近商品相关 =====
    public static int addressOffset = 0;
    private static int topOffset = 0;
    private static RadioButton sameCityRadio = null;
    private static RelativeLayout addressLayout = null;
    
    /**
     * Heights are zero until layout has run, so the first call waits for a layout pass before
     * measuring. Later calls find sameCityRadio cached and reuse the stored topOffset without
     * measuring again.
     */
    public static void waitForHomeLayout(final Activity activity, Activity parentActivity) {
        if (sameCityRadio == null) {
            sameCityRadio = (RadioButton) parentActivity.findViewById(R.id.home_samecity);
            sameCityRadio.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                
                @Override
                public void onGlobalLayout() {
                    // Removing the listener makes it run once. Otherwise each later layout pass
                    // would measure again and show another badge.
                    sameCityRadio.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    topOffset = sameCityRadio.getHeight();
                    waitForAddressLayout(activity);
                }
            });
        } else {
            waitForAddressLayout(activity);
        }
    }
    
    public static void waitForAddressLayout(final Activity activity) {
        // Same one-shot pattern as waitForHomeLayout. It needs topOffset set first, so it runs
        // only after the radio button is measured or already cached.
        if (addressLayout == null) {
            addressLayout = (RelativeLayout) activity.findViewById(R.id.neargoods_address_background);
            addressLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                
                @Override
                public void onGlobalLayout() {
                    addressLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    addressOffset = topOffset + addressLayout.getHeight() - 2;
                    showPigView(activity, addressOffset);
                }
            });
        } else {
            showPigView(activity, addressOffset);
        }
    }
    
    // ===== 省钱宝相关 =====
    public static View pigView = null;
    public static TextView pigText = null;
    public static int pigCount = 0;
    public static String cachedString = null;
    
    public static void showPigView(final Activity activity, int y) {
        // Inflates a new badge on each call and overwrites pigView and pigText, which
        // showFloatingView and addSavingGoods then read.
        pigView = LayoutInflater.from(activity.getApplicationContext()).inflate(R.layout.pig, null);
        pigText = (TextView) pigView.findViewById(R.id.pig_text);
        pigText.setText(pigCount + "");
        pigView.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View arg0) {
                AppState.requireLogin(activity, 4, new LoginCallback() {
                    
                    @Override
                    public void onSuccess() {
                        intent.setClass(activity, SaveMonery_Activity.class);
                        activity.startActivity(intent);
                    }
                });
            }
        });
        FloatWindowUtils.layoutParams = null;
        showFloatingView(activity.getApplicationContext(), y);
    }
    
    /**
     * Like showPigView, except a tap after login finishes the current activity before opening the
     * savings screen. finish only schedules the close, so startActivity still runs.
     */
    public static void showPigViewAndFinish(final Activity activity, int y) {
        pigView = LayoutInflater.from(activity.getApplicationContext()).inflate(R.layout.pig, null);
        pigText = (TextView) pigView.findViewById(R.id.pig_text);
        pigText.setText(pigCount + "");
        pigView.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View arg0) {
                AppState.requireLogin(activity, 4, new LoginCallback() {
                    
                    @Override
                    public void onSuccess() {
                        activity.finish();
                        intent.setClass(activity, SaveMonery_Activity.class);
                        activity.startActivity(intent);
                    }
                });
            }
        });
        FloatWindowUtils.layoutParams = null;
        showFloatingView(activity.getApplicationContext(), y);
    }
    
    /**
     * Shows whatever pigView currently holds, so one of the showPig methods must have inflated it
     * first.
     */
    public static void showFloatingView(Context context, int y) {
        FloatWindowUtils.showViewAt(context, pigView, y);
    }
    
    /**
     * 添加商品到省钱宝
     */
    public static void addSavingGoods(final String specId, final Activity context) {
        RequestParams params = new RequestParams();
        params.url = "https://api.shop.example/webapi/save/add";
        params.useEncryption = false;
        params.params = new HashMap<String, String>();
        params.params.put("token", M_LoginActivity.token);
        params.params.put("goodsId", specId);
        NetworkTaskStarter.execute(context, params, new ResultCallback() {
            
            @Override
            public void onResult(String result) {
                if (!CommonUtils.isEmptyValue(result)) {
                    CommonUtils.logDebug("response = " + result);
                    StoreInfo response = JSON.parseObject(result, StoreInfo.class);
                    if (response.code == 200) {
                        pigCount++;
                        // The count still goes up when no badge has been inflated yet, and the
                        // next badge shows it.
                        if (pigText != null)
                            pigText.setText(pigCount + "");
                        
                        ToastHelper.showToast(context, "加入省钱宝成功");
                        CommonUtils.dismissLoading();
                        isRequesting = false;
                        
                    } else {
                        if (response.code != 401) {
                            CommonUtils.dismissLoading();
                            isRequesting = false;
                            CommonUtils.showAlertDialog(context, response.msg);
                        } else {
                            // No loading dismissal happens here. The retried request handles that
                            // when it finishes.
                            LoginHelper.autoLogin(context, new RetryAddSavingAction(specId, context));
                        }
                    }
                } else {
                    CommonUtils.dismissLoading();
                    isRequesting = false;
                    CommonUtils.showAlertDialog(context, "加载数据失败，请重新再试");
                }
            }
            
        }, 1);
    }
    
    /**
     * Keeps the spec id and activity so that addSavingGoods can be called again with the same
     * arguments once auto login succeeds.
     */
    static class RetryAddSavingAction implements LoginCallback {
        private String specId;
        private Activity context;
        
        public RetryAddSavingAction(String specId, Activity context) {
            this.specId = specId;
            this.context = context;
        }

        @Override
        public void onSuccess() {
            addSavingGoods(specId, context);
        }
    }
}
