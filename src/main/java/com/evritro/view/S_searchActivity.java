/*
 * Runs a search screen where the user picks goods or shops from a popup, then types a keyword or
 * taps a saved one to open S_searchStoresActivity with the keyword and a mode number (1 for goods,
 * 2 for shops). Saved keywords for the current type come from SearchHistoryHelper and are shown in
 * reverse order through MyAdapter. Clearing them runs on a worker thread that reports back through
 * uiHandler. The text of searchTypeView is the shared record of the selected type that every
 * listener reads, and ShopActionHelper.pigView tracks a floating view that a goods search shows
 * and later lifecycle calls remove.
 */
package com.evritro.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.jallano.sidepurchase.R;
import cn.jallano.sidepurchase.database.LocalStore;

import com.evritro.application.SysApplication;
import com.evritro.bean.UmengEvent;
import com.evritro.utils.FloatWindowUtils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import common.util.CommonUtils;
import common.util.DialogSizer;
import common.util.SearchHistoryHelper;
import common.util.ShopActionHelper;
import common.util.ToastHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 搜索界面
 *
 */
public class S_searchActivity extends Activity implements OnClickListener {

    /**
     * Its text, "商品" or "店铺", is the only record of the selected type; loadHistoryForType, the
     * search button, the history rows and clearHistory all compare against it.
     */
    private TextView searchTypeView;// 搜索类型按钮
    private TextView searchButton;// 搜索按钮

    private TextView searchInput;// 搜索内容的输入框

    private ListView historyListView;// 历史搜索记录显示列表
    private TextView clearHistoryView;// 清空历史纪录按钮

    private ImageView logoView;// 返回键图标

    private PopupWindow popupWindow;
    private LocalStore historyDb;
    public static boolean isGoods = true;// 是否搜索商品

    /**
     * Replaced by a new list on every load, so an adapter built earlier keeps its own list
     * reference.
     */
    private ArrayList<String> historyKeywords;
    /**
     * Null until the clear-history button is first clicked, because onClick creates it there;
     * clearHistory relies on that click having run first.
     */
    public Handler uiHandler;// 更新UI线程Handler
    /**
     * Written on the worker thread with the result of clearTable and handed to the UI thread
     * through msg.obj.
     */
    boolean searchSucceeded;// 是否成功清除搜索记录
    private int historyLimit = 10;
    /**
     * One Intent is reused for every launch, so extras from an earlier launch stay in it; for
     * example, the STOREID set by a goods search is still present on a later shop search.
     */
    Intent searchIntent = new Intent();// 意图，跳转到搜索结果界面，并传递数据显示结果

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SysApplication.getInstance().addActivity(this);
        setContentView(R.layout.s_searchmassage);
        PushAgent.getInstance(this).onAppStart();
        // The store is opened before the views load history, and onDestroy closes both of its
        // tables.
        historyDb = new LocalStore(this);
        // initViews sets the label to "商品", so the first load below always shows goods history.
        initViews();

        // 初始化listview
        loadHistoryForType(searchTypeView.getText().toString().trim());
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        CommonUtils.logDebug("IsGoods:" + isGoods);
        // Reloads the list for the current label whenever the activity comes back to the
        // foreground, so it matches the store's current contents.
        loadHistoryForType(searchTypeView.getText().toString().trim());

    }

    /**
     * A label other than the two known values loads nothing and leaves the list unchanged.
     */
    private void loadHistoryForType(String type) {
        if ("商品".equals(type)) {
            showHistoryList(loadGoodsHistory());
        } else if ("店铺".equals(type)) {
            showHistoryList(loadStoreHistory());
        }
    }

    /**
     * 初始化界面
     */
    private void initViews() {
        historyListView = (ListView) findViewById(R.id.search_listview);
        searchTypeView = (TextView) findViewById(R.id.searchmassage_text);
        clearHistoryView = (TextView) findViewById(R.id.s_clearHistory);
        logoView = (ImageView) findViewById(R.id.index_top_logo);
        historyListView = (ListView) findViewById(R.id.search_listview);
        searchInput = (TextView) findViewById(R.id.index_searchmassage_edit2);

        // Default type, which the history load in onCreate depends on.
        searchTypeView.setText("商品");
        searchButton = (TextView) findViewById(R.id.search_button1);

        logoView.setOnClickListener(this);
        clearHistoryView.setOnClickListener(this);
        setSearchTypeListener();
        setSearchButtonListener();
    }

    /**
     * 设置搜索按钮的点击事件
     */
    private void setSearchButtonListener() {
        searchButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String curSearchType = searchTypeView.getText().toString();
                // Hides the keyboard before leaving; the rest of the handler branches on the label
                // read just above.
                CommonUtils.hideKeyboard(S_searchActivity.this, searchTypeView);
                if ("商品".equals(curSearchType)) {// 搜索类型为：商品
                    // The keyword is not checked, so an empty input still starts a search with ""
                    // as TEXT.
                    String keyword = searchInput.getText().toString().trim();
                    searchIntent.setClass(S_searchActivity.this, S_searchStoresActivity.class);
                    searchIntent.putExtra("TEXT", keyword);
                    searchIntent.putExtra("num", 1);
                    searchIntent.putExtra("STOREID", "");
                    startActivity(searchIntent);
                    // A floating view is created only when none exists, so repeated searches don't
                    // stack views; onResume and onBackPressed hide it and null the reference.
                    if (ShopActionHelper.pigView == null) {
                        ShopActionHelper.showPigView(S_searchActivity.this, 10);
                    }
                    UmengEvent.getInstance().searchType(S_searchActivity.this, 1);
                } else if ("店铺".equals(curSearchType)) {// 搜索类型为：店铺
                    String keyword = searchInput.getText().toString().trim();
                    searchIntent.setClass(S_searchActivity.this, S_searchStoresActivity.class);
                    searchIntent.putExtra("TEXT", keyword);
                    // Shop searches send mode 2 and set no STOREID of their own.
                    searchIntent.putExtra("num", 2);
                    startActivity(searchIntent);
                    UmengEvent.getInstance().searchType(S_searchActivity.this, 2);
                }
            }
        });
    }

    /**
     * 设置搜索类型，点击事件时,出现搜索类型的选择popupWindow
     */
    private void setSearchTypeListener() {
        searchTypeView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                // A new layout and PopupWindow are built on every tap; the field keeps only the
                // latest one, which SearchTypePopupListener dismisses.
                View view2 = getLayoutInflater().inflate(R.layout.popwin2, null);

                popupWindow = new PopupWindow(view2, LayoutParams.WRAP_CONTENT,
                        LayoutParams.WRAP_CONTENT);
                // A background drawable together with focus lets the popup close on an outside
                // touch or the back key.
                popupWindow.setBackgroundDrawable(new BitmapDrawable());
                popupWindow.setFocusable(true);
                int[] location = new int[2];
                v.getLocationInWindow(location);// 将控件的xy坐标给了loction
                // Drops the popup below the type label, shifted 2 pixels to the right.
                popupWindow.showAsDropDown(searchTypeView, 2, 0);

                TextView searchType1 = (TextView) view2.findViewById(R.id.pop_text1);
                TextView searchType2 = (TextView) view2.findViewById(R.id.pop_text2);
                SearchTypePopupListener listener = new SearchTypePopupListener();
                searchType1.setOnClickListener(listener);
                searchType2.setOnClickListener(listener);
            }
        });
    }

    /**
     * 初始化历史记录：从数据库中加载出本地的搜索历史记录
     */
    private ArrayList<String> loadGoodsHistory() {
        // The loop walks the rows from last to first, so rows [a, b, c] become [c, b, a]. A null
        // result returns null, which hides the list. An empty result returns an empty list, which
        // keeps the list and clear button visible. A row without a KEYWORD value throws a
        // NullPointerException at toString.
        historyKeywords = new ArrayList<String>();
        List<Map<String, Object>> list = SearchHistoryHelper.loadKeywords(this);
        CommonUtils.logDebug("数据库查询搜索记录：" + "list：" + list);
        if (list != null) {
            for (int i = list.size() - 1; i >= 0; i--) {
                historyKeywords.add(list.get(i).get("KEYWORD").toString());
            }
            return historyKeywords;
        } else {
            return null;
        }
    }

    /**
     * 初始化历史记录：从数据库中加载出本地的搜索历史记录
     */
    private ArrayList<String> loadStoreHistory() {
        // Same reverse-order conversion as loadGoodsHistory, but it reads shop keywords; null
        // still maps to null.
        historyKeywords = new ArrayList<String>();
        List<Map<String, Object>> list = SearchHistoryHelper.loadShopKeywords(this);
        CommonUtils.logDebug("数据库查询搜索记录dianpu：" + "list：" + list);
        if (list != null) {
            for (int i = list.size() - 1; i >= 0; i--) {
                historyKeywords.add(list.get(i).get("KEYWORD").toString());
            }
            return historyKeywords;
        } else {
            return null;
        }
    }

    /**
     * 展示历史记录
     */
    private void showHistoryList(ArrayList<String> history) {
        CommonUtils.logDebug("初始化listview的：" + history);
        // Only null hides the list; an empty list is still shown with its clear button. INVISIBLE
        // keeps the button's layout space, while GONE removes the list's space.
        if (history != null) {
            historyListView.setVisibility(View.VISIBLE);
            historyListView.setAdapter(new MyAdapter(history));
            clearHistoryView.setVisibility(View.VISIBLE);
        } else {
            historyListView.setVisibility(View.GONE);
            clearHistoryView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 清除历史记录
     */
    private void clearHistory() {
        // Message 0 is sent first so the loading dialog appears before the blocking clearTable
        // call. Message 1 then carries the result. Any label other than "商品" clears the shop
        // table.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Obtained before the clear starts, and used only for the second message; the
                // first goes out as an empty message.
                Message msg = Message.obtain();
                uiHandler.sendEmptyMessage(0);
                if ("商品".equals(searchTypeView.getText().toString().trim())) {
                    searchSucceeded = historyDb.clearTable(LocalStore.searchGoodsTable);
                } else {
                    searchSucceeded = historyDb.clearTable(LocalStore.searchShopsTable);
                }
                msg.what = 1;
                msg.obj = searchSucceeded;
                uiHandler.sendMessage(msg);
            }
        }).start();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.s_clearHistory:// 清除历史搜索记录
            // A new dialog and layout are built on each click of the clear button.
            final Dialog dialog = new Dialog(this, R.style.my_dialog);
            View view2 = LayoutInflater.from(this).inflate(R.layout.alertdialog_pc_browse_history,
                    null);
            TextView cancel = (TextView) view2.findViewById(R.id.pc_history_cancelDelete);
            TextView delete = (TextView) view2.findViewById(R.id.pc_history_confirmDelete);
            dialog.setContentView(view2);
            delete.setOnClickListener(new OnClickListener() {// 确认清除记录按钮

                        @Override
                        public void onClick(View arg0) {
                            // Starts no worker once the activity is finishing; the dialog is
                            // dismissed in either case.
                            if (S_searchActivity.this != null && !S_searchActivity.this.isFinishing()) {
                                // 清除历史记录操作
                                clearHistory();
                            }
                            dialog.dismiss();
                        }
                    });
            cancel.setOnClickListener(new OnClickListener() {// 取消按钮

                        @Override
                        public void onClick(View arg0) {
                            dialog.dismiss();
                        }
                    });
            dialog.show();
            DialogSizer.setDialogWidthSixSevenths(this, dialog);
            // Rebuilt on every clear-button click, before the user can confirm, so a worker
            // started from this dialog always finds it set. Built on the UI thread, it runs
            // handleMessage there.
            uiHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    switch (msg.what) {
                    case 0:
                        CommonUtils.showLoadingMessage(S_searchActivity.this, "正在清空搜索记录...",
                                true);
                        break;
                    case 1:
                        CommonUtils.dismissLoading();
                        // Reloads the list for the current label so it reflects the cleared table.
                        loadHistoryForType(searchTypeView.getText().toString().trim());
                        // A null or false result counts as failure.
                        if (Boolean.TRUE.equals(msg.obj)) {
                            ToastHelper.showToast(S_searchActivity.this, "成功清空搜索记录");
                        } else {
                            ToastHelper.showToast(S_searchActivity.this, "清空搜索记录失败");
                        }
                        break;

                    default:
                        break;
                    }
                }

            };
            break;
        case R.id.index_top_logo:
            // The top logo behaves like the back key, so both paths do the same cleanup.
            onBackPressed();
            break;

        default:
            break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // This cleanup runs after super.onBackPressed(); it hides the keyboard, clears
        // HomesActivity.restartFlag and removes any floating view.
        CommonUtils.hideKeyboard(this, searchInput); // 监听返回键，收起键盘
        HomesActivity.restartFlag = false;
        if (ShopActionHelper.pigView != null) {
            FloatWindowUtils.hideView(ShopActionHelper.pigView);
            ShopActionHelper.pigView = null;
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        historyDb.close(LocalStore.searchGoodsTable);
        historyDb.close(LocalStore.searchShopsTable);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with MobclickAgent.onPause in onPause so Umeng records this screen's session.
        MobclickAgent.onResume(this);
        // Any floating view left from a goods search is hidden and its reference nulled, so the
        // next goods search creates a new one.
        if (ShopActionHelper.pigView != null) {
            FloatWindowUtils.hideView(ShopActionHelper.pigView);
            ShopActionHelper.pigView = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * 内部类实现选择搜索类型时PopupWindow上点击时的点击事件（当点击时，将选择的搜索类型，显示在搜索界面）
     * 
     */
    class SearchTypePopupListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            // Each option sets the label, the input hint and the matching history together, so
            // they stay in step.
            switch (v.getId()) {
            case R.id.pop_text1:
                searchTypeView.setText("商品");
                searchInput.setHint("请输入商品名称");
                loadHistoryForType("商品");
                break;
            case R.id.pop_text2:
                searchTypeView.setText("店铺");
                searchInput.setHint("请输入店铺名称");
                loadHistoryForType("店铺");
                break;

            default:
                break;
            }
            // Runs for every click, including unknown ids, so the popup always closes.
            popupWindow.dismiss();
        }
    }

    /**
     * 自己扩展的ListView的适配器
     * 
     */
    class MyAdapter extends BaseAdapter {
        private ArrayList<String> list;

        public MyAdapter(ArrayList<String> list) {
            this.list = list;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position serves as the id because rows have no other key.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            HistoryViewHolder historyHolder;
            // Inflates a row only when none is recycled and caches its TextView in the tag, so
            // recycled rows skip findViewById.
            if (convertView == null) {
                historyHolder = new HistoryViewHolder();
                convertView = LayoutInflater.from(S_searchActivity.this).inflate(
                        R.layout.search_history_lv_item, null);

                historyHolder.keywordView = (TextView) convertView
                        .findViewById(R.id.search_history_lv_keyword);
                convertView.setTag(historyHolder);
            } else {
                historyHolder = (HistoryViewHolder) convertView.getTag();
            }
            historyHolder.keywordView.setText(list.get(position));
            // The listener is reset on every bind, so a recycled row searches for the keyword at
            // its current position. The type is read from the label at click time: "商品" gives mode
            // 1 with an empty STOREID, and any other label gives mode 2.
            convertView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    // 跳转至搜索结果界面，并将该位置上的关键字作为参数，传递到下一个界面
                    if ("商品".equals(searchTypeView.getText().toString().trim())) {// 搜索的是商品
                        searchIntent.setClass(S_searchActivity.this, S_searchStoresActivity.class);
                        searchIntent.putExtra("TEXT", list.get(position));
                        searchIntent.putExtra("num", 1);
                        searchIntent.putExtra("STOREID", "");
                    } else {// 搜索的是店铺
                        searchIntent.setClass(S_searchActivity.this, S_searchStoresActivity.class);
                        searchIntent.putExtra("TEXT", list.get(position));
                        searchIntent.putExtra("num", 2);
                    }
                    startActivity(searchIntent);
                }
            });
            return convertView;
        }
    }

    /**
     * 存放文本控件的内部类，提高历史纪录结果列表的加载效率
     * 
     */
    class HistoryViewHolder {
        /**
         * The cached keyword TextView for one row, filled on each bind.
         */
        private TextView keywordView;
    }

}
