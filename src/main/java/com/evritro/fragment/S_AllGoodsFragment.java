/*
 * Shows search results as a list of either goods or shops, chosen by the "num" intent extra (1 for
 * goods, 2 for shops), and loads them page by page from two web endpoints. onCreateView reads the
 * stored location and the intent extras and sends a first-page request. It also wires list clicks,
 * paging when the list is scrolled to the bottom, and a watcher on the host activity's search box
 * that restarts at page one on every edit. Each response is parsed with fastjson and either
 * replaces the shown list (first page) or is appended to it. The static
 * ShopActionHelper.isRequesting flag is set before a request and cleared once its response is
 * handled; paging starts only while it is false.
 */
package com.evritro.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jallano.sidepurchase.R;

import com.alibaba.fastjson.JSON;
import com.evritro.adapter.SearchStore_Adapter;
import com.evritro.adapter.Search_Adapter;
import com.evritro.application.DemoApplication;
import com.evritro.bean.LocationAddress;
import com.evritro.bean.Search_Goods;
import com.evritro.bean.Search_Shops;
import com.evritro.utils.LocationHelper;
import com.evritro.view.GoodDerailActivity;
import com.evritro.view.NearShopActivity;
import com.evritro.view.S_searchActivity;
import com.evritro.view.S_searchStoresActivity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import common.http.NetworkTaskStarter;
import common.http.RequestParams;
import common.http.ResultCallback;
import common.util.ShopActionHelper;
import common.util.CommonUtils;
import common.util.ListNullChecker;
import common.util.LocationCallback;
import common.util.NetworkChecker;
import common.util.ToastHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 搜索结果列表(商品/店铺)
 */
public class S_AllGoodsFragment<T> extends Fragment {
    /**
     * Root view inflated in onCreateView and handed back to the framework.
     */
    private View view;
    /**
     * Empty-result layout, made visible with an icon and a message whenever a search returns
     * nothing or fails.
     */
    private RelativeLayout nomoreLayout;// 无结果提示
    /**
     * Filled by ViewUtils.inject from this annotation, so it stays null until onCreateView has run
     * the injection.
     */
    @ViewInject(R.id.seach_listView)
    private ListView seach_listView;
    private DemoApplication myApp;// 全局的上下文
    /**
     * Lives in the host activity's layout, not in this fragment's view; its trimmed text is the
     * keyword sent with every request.
     */
    private EditText index_searchstore_edit;// 搜索框
    /**
     * Last keyword read from the search box; the goods callback compares a reply's keyword against
     * it to drop late first-page replies.
     */
    private String searchstore_text;// 搜索框的文本
    /**
     * Sent with a request only when they pass the same location check that initLoaction uses
     * before starting a location fix.
     */
    private double lat, lng;// 经纬度

    // 分页
    private int pageNo = 1;
    /**
     * Number of rows asked for per request, sent as pageSize.
     */
    private int pageSize = 10;
    /**
     * True while the last list row is on screen; updated on every scroll callback and read when
     * scrolling stops.
     */
    private boolean is_divpage; // 判断能否分页加载

    // 集合
    List<Search_Goods.Datas> total = new ArrayList<Search_Goods.Datas>();
    /**
     * total holds goods rows and total2 holds shop rows; each is replaced by the reply's list on a
     * first page and appended to on later pages, and item clicks index into whichever one matches
     * number.
     */
    List<Search_Shops.Data> total2 = new ArrayList<Search_Shops.Data>();

    /**
     * Last parsed goods reply; its pageCount caps paging.
     */
    private Search_Goods search_goods;// Bean
    private Search_Adapter<Search_Goods.Datas> search_adapter;// Adapter
    /**
     * Last parsed shop reply; its pageCount caps paging for shops.
     */
    Search_Shops search_shops;// Bean
    private SearchStore_Adapter<Search_Shops.Data> searchStore_Adapter;// Adapter
    /**
     * 1 for goods, 2 for shops, read from the "num" extra; any other value sends no request, and
     * clicks then fall to the shop branch.
     */
    int number;// 商品还是店铺
    /**
     * Together with storeId and sortId, taken from intent extras and sent unchanged as request
     * filters; the shop request uses only sortId.
     */
    private String storeGoodsClassId;
    private String storeId;
    private String sortId;
    /**
     * Message and icon inside nomoreLayout, switched between the goods and the shop empty
     * messages.
     */
    private TextView empty_text;
    private ImageView empty_image;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.an_search, null);
        nomoreLayout = (RelativeLayout) view.findViewById(R.id.search_nomore); // 再搜一下
        empty_text = (TextView) view.findViewById(R.id.empty_text); // 提示文字
        empty_image = (ImageView) view.findViewById(R.id.empty_image); // 提示图标
        // Must run before listviewClick, which sets listeners on the injected list view.
        ViewUtils.inject(this, view);
        // Looked up in the host activity, so the fragment has to be attached to an activity whose
        // layout has this id.
        index_searchstore_edit = (EditText) getActivity().findViewById(R.id.index_searchstore_edit);
        // Runs first so lat and lng hold the application's stored values before the first request
        // builds its parameters.
        initLoaction();
        // 判断网络是否连接
        boolean networkConnected = NetworkChecker.getInstance().isNetworkConnected(getActivity());
        // If offline at creation, neither the first request nor the search-box watcher is set up,
        // since both live in initInternet; only the list listeners get wired.
        if (networkConnected) {
            initInternet();
        } else {
            ToastHelper.showToast(getActivity(), "  当前网络不可用，请检查网络后再试~  ");
        }
        listviewClick();
        return view;
    }

    /**
     * listview控件相关事件
     */
    private void listviewClick() {
        // 条目的点击事件---跳到商品/店铺详情
        seach_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // position indexes the list chosen by number; a row whose id is null does nothing on
            // click.
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (number == 1) {
                    //获得商品ID
                    if (null != total.get(position).goodsId) {
                        // Cleared before the goods detail screen is launched.
                        GoodDerailActivity.IsBackHome = false;
                        Intent intent = new Intent();
                        intent.setClass(getActivity(), GoodDerailActivity.class);
                        intent.putExtra("GOODSID", total.get(position).goodsId);
                        startActivity(intent);
                    }
                } else {
                    if (null != total2.get(position).storeId) {
                        Intent intent = new Intent();
                        intent.setClass(getActivity(), NearShopActivity.class);
                        intent.putExtra("STORID", total2.get(position).storeId);
                        startActivity(intent);
                    }
                }
            }
        });

        // 上拉加载更多的滚动事件
        seach_listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Paging is tried only when the user stops scrolling with the last row on screen.
                if (is_divpage) {
                    // 0 is AbsListView's idle scroll state, so the check fires when scrolling
                    // comes to rest.
                    if (scrollState == 0) {
                        searchstore_text = index_searchstore_edit.getText().toString().trim();
                        // 判断网络是否连接
                        boolean networkConnected = NetworkChecker.getInstance().isNetworkConnected(getActivity());
                        if (networkConnected) {
                            // Example: after the first page pageNo is 1; with pageCount 3 the next
                            // two stops at the bottom load pages 2 and 3, then 3 < 3 fails and
                            // paging ends. The isRequesting check keeps a second stop from sending
                            // a duplicate page while one is pending.
                            if (number == 1 && (pageNo < search_goods.pageCount) && !ShopActionHelper.isRequesting) {
                                // 弹出加载的圈圈
                                CommonUtils.showLoading(getActivity(), true);
                                ShopActionHelper.isRequesting = true;
                                // Incremented before the request so its parameters carry the next
                                // page number.
                                pageNo++;
                                // 判定商品还是店铺
                                S_SearchGoods(searchstore_text, false);
                            }

                            if (number == 2 && (pageNo < search_shops.pageCount) && !ShopActionHelper.isRequesting) {
                                // 弹出加载的圈圈
                                CommonUtils.showLoading(getActivity(), true);
                                ShopActionHelper.isRequesting = true;
                                pageNo++;
                                S_AllStore(searchstore_text, false);

                            }

                        } else {
                            ToastHelper.showToast(getActivity(), "  当前网络不可用，请检查网络后再试~  ");
                        }

                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // 表示可以分页加载
                is_divpage = ((firstVisibleItem + visibleItemCount) == totalItemCount);
            }
        });
    }

    /**
     * 初始化--定位
     **/
    private void initLoaction() {
        // The application object holds the last known coordinates.
        myApp = (DemoApplication) getActivity().getApplication();

        lat = myApp.getLatitude();
        lng = myApp.getLongitude();
        // Any of these values counts as no usable position; a location fix is then started, and
        // its callback overwrites lat and lng, which affects only requests built after it arrives.
        if (lng == 0.0 || lat == 0.0 || lng == 4.9 || lat == Double.MIN_VALUE) {
            LocationCallback locationCallback = new LocationCallback() {
                @Override
                public void onLocated(LocationAddress locationAddress) {
                    lat = locationAddress.myLatitude;
                    lng = locationAddress.myLongitude;
                }
            };
            LocationHelper.getInstance(getActivity(), locationCallback).startLocation();
        }
    }

    /**
     * 请求数据
     **/
    private void initInternet() {
        // Every entry through here starts from page one.
        pageNo = 1;// 重置下
        // 获取intent数据
        number = getActivity().getIntent().getExtras().getInt("num");

        // In both branches below this value is replaced by the search box text before any request
        // is sent.
        searchstore_text = getActivity().getIntent().getExtras().getString("TEXT");

        storeId = getActivity().getIntent().getExtras().getString("STOREID");
        sortId = getActivity().getIntent().getExtras().getString("SORTID");
        storeGoodsClassId = getActivity().getIntent().getExtras().getString("STOREGOODSCLASSID");
        CommonUtils.logDebug("-------------------------是否是商品：" + number);
        // 判定商品还是店铺
        if (number == 1) {
            total.clear();
            searchstore_text = index_searchstore_edit.getText().toString().trim();
            // Puts the cursor after the existing text.
            index_searchstore_edit.setSelection(searchstore_text.length());
            // 弹出加载的圈圈
            if (!ShopActionHelper.isRequesting) {
                CommonUtils.showLoading(getActivity(), true);
                ShopActionHelper.isRequesting = true;
            }
            // 开始读取首页数据
            S_SearchGoods(searchstore_text, true);

            // Each edit clears the goods rows and restarts at page one with the new text.
            index_searchstore_edit.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    total.clear();
                    if (search_adapter != null) {
                        search_adapter.notifyDataSetChanged();
                    }
                    // Reset so later scroll paging counts from the start of the new result.
                    pageNo = 1;
                    searchstore_text = index_searchstore_edit.getText().toString().trim();
                    index_searchstore_edit.setSelection(index_searchstore_edit.getText().length());

                    // Passes 1 so the restart uses the goods request.
                    Handler_S_AllgetMassage(searchstore_text, 1);
                }
            });
        }

        if (number == 2) {
            total2.clear();
            searchstore_text = index_searchstore_edit.getText().toString().trim();
            // Both branches send the same first-page request; this one covers entering with
            // nothing typed.
            if (searchstore_text == null || "".equals(searchstore_text)) {
                index_searchstore_edit.setSelection(searchstore_text.length());
                // 弹出加载的圈圈
                if (!ShopActionHelper.isRequesting) {
                    CommonUtils.showLoading(getActivity(), true);
                    ShopActionHelper.isRequesting = true;
                }
                // 空---第一次进入的请求方法
                S_AllStore(searchstore_text, true);
            } else {
                index_searchstore_edit.setSelection(searchstore_text.length());
                // 弹出加载的圈圈
                if (!ShopActionHelper.isRequesting) {
                    CommonUtils.showLoading(getActivity(), true);
                    ShopActionHelper.isRequesting = true;
                }
                // 第一次--输入内容的 请求方法
                S_AllStore(searchstore_text, true);
            }
            index_searchstore_edit.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    total2.clear();
                    if (searchStore_Adapter != null) {
                        searchStore_Adapter.notifyDataSetChanged();
                    }
                    pageNo = 1;
                    searchstore_text = index_searchstore_edit.getText().toString().trim();

                    index_searchstore_edit.setSelection(index_searchstore_edit.getText().length());
                    CommonUtils.logDebug("s_allgoodsfragment:searchstore_text:" + searchstore_text);
                    // Marks in S_searchActivity that the current search is not for goods.
                    S_searchActivity.isGoods = false;
                    Handler_S_AllgetMassage(searchstore_text, 2);
                }
            });
        }
    }

    /**
     * 搜索店铺解析
     **/
    private void S_AllStore(String keyword, final boolean isFirstPage) {
        // Builds the shop search request for page pageNo; the reply either fills the list through
        // getAllMassage2 or shows the empty layout, plus an alert when the server code is not 200.
        RequestParams params = new RequestParams();
        params.url = "http://www.store.example/webapi/search/getShop";
        params.useEncryption = false;
        params.params = new HashMap<String, Object>();
        // Coordinates are left out while they still fail the location check, so the server then
        // gets no position.
        if (lng != 0.0 && lat != 0.0 && lng != 4.9 && lat != Double.MIN_VALUE) {
            params.params.put("lng", lng);
            params.params.put("lat", lat);
        }
        params.params.put("pageNo", pageNo);
        params.params.put("pageSize", pageSize);
        params.params.put("keyword", keyword);
        params.params.put("sortId", sortId);
        // Sent as an empty string.
        params.params.put("key", "");
        ResultCallback mcallback = new ResultCallback() {
            @Override
            public void onResult(String response) {
                CommonUtils.logDebug("response 综合排序= " + response);
                // An empty reply hides the list and shows the empty layout without an alert.
                if (!CommonUtils.isEmptyValue(response)) {
                    search_shops = JSON.parseObject(response, Search_Shops.class);
                    if (search_shops.code == 200) {
                        CommonUtils.dismissLoading();
                        ShopActionHelper.isRequesting = false;
                        // Called before the empty-list step on the next line; getAllMassage2 runs
                        // its own empty check.
                        getAllMassage2(search_shops, isFirstPage);
                        search_shops.data = ListNullChecker.nullIfEmpty(search_shops.data);
                        // Only a non-empty result for a non-empty keyword is reported to the
                        // stores screen's handler, with 2 marking a shop search.
                        if (search_shops.data != null && keyword != null && !"".equals(keyword)) {
                            // 同步搜索框关键字
                            if (S_searchStoresActivity.mHandler != null) {
                                S_searchStoresActivity.mHandler.onResult(keyword, 2);
                            }
                        }
                    } else {
                        CommonUtils.dismissLoading();
                        ShopActionHelper.isRequesting = false;
                        CommonUtils.showAlertDialog(getActivity(), search_shops.msg);
                        seach_listView.setVisibility(View.INVISIBLE);
                        nomoreLayout.setVisibility(View.VISIBLE);
                        empty_image.setImageResource(R.drawable.empty_store); // 提示图标
                        empty_text.setText("抱歉，没有找到相关店铺");
                    }
                } else {
                    CommonUtils.dismissLoading();
                    ShopActionHelper.isRequesting = false;
                    seach_listView.setVisibility(View.INVISIBLE);
                    nomoreLayout.setVisibility(View.VISIBLE);
                    empty_image.setImageResource(R.drawable.empty_store); // 提示图标
                    empty_text.setText("抱歉，没有找到相关店铺");
                }
            }
        };
        NetworkTaskStarter.execute(getActivity(), params, mcallback, 1);
    }

    /**
     * 将搜索到店铺的信息添加到listview
     **/
    private void getAllMassage2(Search_Shops search_shops, boolean isFirstPage) {
        // First page: total2 is replaced with the reply's list and a new adapter is built. Later
        // page: rows are appended to total2 and the existing adapter is refreshed, so a first page
        // must have built it earlier.
        if (isFirstPage) {
            List<Search_Shops.Data> data = ListNullChecker.nullIfEmpty(search_shops.data);
            if (data != null) {
                seach_listView.setVisibility(View.VISIBLE);
                nomoreLayout.setVisibility(View.INVISIBLE);
                // total2 now refers to the reply's own list, so later pages append into that list.
                total2 = data; // 将店铺数据添加
                // 获取adapter
                CommonUtils.logDebug(getActivity() + "getActivity()");
                // Skipped while the fragment is detached, since the adapter needs a context.
                if (getActivity() != null) {
                    searchStore_Adapter = new SearchStore_Adapter<Search_Shops.Data>(getActivity(), total2);
                    searchStore_Adapter.bindDate(total2);
                    seach_listView.setAdapter(searchStore_Adapter);
                }
            } else {
                seach_listView.setVisibility(View.INVISIBLE);
                nomoreLayout.setVisibility(View.VISIBLE);
                empty_image.setImageResource(R.drawable.empty_store); // 提示图标
                empty_text.setText("抱歉，没有找到相关店铺");
            }
        } else {
            // Later pages are only asked for while pageNo < pageCount, which the scroll listener
            // checks against the last reply.
            total2.addAll(search_shops.data);
            searchStore_Adapter.bindDate(total2);
            searchStore_Adapter.notifyDataSetChanged();
        }
        // Clears the spinner and the shared flag on every path through this method, including the
        // empty first page.
        CommonUtils.dismissLoading();
        ShopActionHelper.isRequesting = false;
    }


    /**
     * 搜索商品解析
     **/
    private void S_SearchGoods(String keyword, final boolean isFirstPage) {
        // Builds the goods request; unlike the shop request it also filters by storeGoodsClassId
        // and storeId.
        RequestParams params = new RequestParams();
        params.url = "http://www.store.example/webapi/search/getGoods";
        params.useEncryption = false;
        params.params = new HashMap<String, Object>();
        if (lng != 0.0 && lat != 0.0 && lng != 4.9 && lat != Double.MIN_VALUE) {
            params.params.put("lng", lng);
            params.params.put("lat", lat);
        }
        params.params.put("pageNo", pageNo);
        params.params.put("pageSize", pageSize);
        params.params.put("keyword", keyword);
        params.params.put("storeGoodsClassId", storeGoodsClassId);
        params.params.put("storeId", storeId);
        params.params.put("sortId", sortId);
        ResultCallback mcallback = new ResultCallback() {
            @Override
            public void onResult(String response) {
                // A first page for a keyword no longer in the box is ignored.
                if (isFirstPage && keyword != null && !keyword.equals(searchstore_text)) {
                    // Example: typing "ab" then "abc" sends two first-page requests; if the "ab"
                    // reply arrives while searchstore_text is "abc", it is dropped here and the
                    // spinner and flag are cleared.
                    CommonUtils.dismissLoading();
                    ShopActionHelper.isRequesting = false;
                    return;
                }
                CommonUtils.logDebug("response 综合排序= " + response);
                if (!CommonUtils.isEmptyValue(response)) {
                    // Kept in the field so the scroll listener can read pageCount.
                    search_goods = JSON.parseObject(response, Search_Goods.class);
                    if (search_goods.code == 200) {
                        // On this path getAllMassage clears the spinner and the shared flag
                        // itself.
                        getAllMassage(search_goods, isFirstPage);
                        List<Search_Goods.Datas> datas = ListNullChecker.nullIfEmpty(search_goods.data);
                        // Same keyword sync as for shops, with 1 marking a goods search.
                        if (datas != null && keyword != null && !"".equals(keyword)) {
                            // 同步搜索框关键字
                            if (S_searchStoresActivity.mHandler != null) {
                                S_searchStoresActivity.mHandler.onResult(keyword, 1);
                            }
                        }
                    } else {
                        CommonUtils.dismissLoading();
                        ShopActionHelper.isRequesting = false;
                        CommonUtils.showAlertDialog(getActivity(), search_goods.msg);
                        nomoreLayout.setVisibility(View.VISIBLE);
                        empty_image.setImageResource(R.drawable.empty_goods); // 提示图标
                        empty_text.setText("抱歉，没有找到相关商品");
                    }
                } else {
                    CommonUtils.dismissLoading();
                    ShopActionHelper.isRequesting = false;
                    // The alert is shown only while the host activity exists and is not finishing.
                    if (getActivity() != null && !getActivity().isFinishing()) {
                        CommonUtils.showAlertDialog(getActivity(), "加载数据失败，请重新再试");
                    }
                    nomoreLayout.setVisibility(View.VISIBLE);
                    empty_image.setImageResource(R.drawable.empty_goods); // 提示图标
                    empty_text.setText("抱歉，没有找到相关商品");
                }

            }
        };
        NetworkTaskStarter.execute(getActivity(), params, mcallback, 1);
    }

    /**
     * 将搜索到商品的信息添加到listview
     **/
    private void getAllMassage(Search_Goods search_goods, boolean isFirstPage) {
        // Same flow as getAllMassage2, for goods: a first page replaces total and builds a new
        // adapter, and a later page appends and refreshes the adapter built earlier.
        if (isFirstPage) {
            List<Search_Goods.Datas> data = ListNullChecker.nullIfEmpty(search_goods.data);
            if (data != null) {
                seach_listView.setVisibility(View.VISIBLE);
                nomoreLayout.setVisibility(View.INVISIBLE);
                total = data; // 将商品数据添加
                // 获取adapter
                CommonUtils.logDebug(getActivity() + "getActivity()");
                if (getActivity() != null) {
                    search_adapter = new Search_Adapter<Search_Goods.Datas>(getActivity(), total);
                    // The first page passes the adapter itself to bindDates; later pages call
                    // bindDate with the list only.
                    search_adapter.bindDates(total, search_adapter);
                    seach_listView.setAdapter(search_adapter);// 外层的search/listview
                }
            } else {
                nomoreLayout.setVisibility(View.VISIBLE);
                empty_image.setImageResource(R.drawable.empty_goods); // 提示图标
                empty_text.setText("抱歉，没有找到相关商品");
            }

        } else {
            // Appends into the list that the first page's reply supplied.
            total.addAll(search_goods.data);
            search_adapter.bindDate(total);
            search_adapter.notifyDataSetChanged();
        }
        CommonUtils.dismissLoading();
        ShopActionHelper.isRequesting = false;

    }

    /**
     * 搜索框内容变化后重新请求第一页
     **/
    private void Handler_S_AllgetMassage(String searchstore_text, int number) {
        // 判断网络是否连接
        boolean networkConnected = NetworkChecker.getInstance().isNetworkConnected(getActivity());
        // The parameters shadow the fields of the same names, so a call leaves the number and
        // searchstore_text fields unchanged; it only checks the network, takes the shared flag and
        // sends a first-page request.
        if (networkConnected) {
            // 弹出加载的圈圈
            if (!ShopActionHelper.isRequesting) {
                CommonUtils.showLoading(getActivity(), true);
                ShopActionHelper.isRequesting = true;
            }
            // Any value other than 1 is sent as a shop search.
            if (number == 1) {
                // 开始读取首页数据
                S_SearchGoods(searchstore_text, true);
            } else {
                S_AllStore(searchstore_text, true);
            }
        } else {
            ToastHelper.showToast(getActivity(), "  当前网络不可用，请检查网络后再试~  ");
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // The pig view is shown only in goods mode, and a resume returns early while
        // ShopActionHelper already holds one.
        if (ShopActionHelper.pigView != null || number != 1) {
            return;
        }
        ShopActionHelper.showPigView(getActivity(), 10);
    }
}
