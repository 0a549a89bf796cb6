/*
 * Shows a paged list of goods near the coordinates stored in the application. onResume reloads
 * from page one when those coordinates change, and stopping a scroll at the bottom fetches the
 * next page while pages remain. Online loads go through NetworkTaskStarter. The first page's JSON
 * is kept in LocalStore and shown again when offline. A failed or offline page load undoes the
 * page increment, so the next scroll retries the same page.
 */
package com.evritro.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.jallano.sidepurchase.R;
import cn.jallano.sidepurchase.database.LocalStore;

import com.evritro.adapter.Search_Adapter;
import com.evritro.application.DemoApplication;
import com.evritro.application.SysApplication;
import com.evritro.bean.Search_Goods;
import com.alibaba.fastjson.JSON;

import common.http.NetworkTaskStarter;
import common.http.RequestParams;
import common.http.ResultCallback;
import common.util.CommonUtils;
import common.util.NetworkChecker;
import common.util.ShopActionHelper;
import common.util.ToastHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 首页第二个标签“附近商品”：当前位置附近的商品，由近到远
 */
public class Home_NearGoods extends Activity {
	/** 当前位置，定位后由HomesActivity填写 */
	public static TextView addressText;
	private DemoApplication app;
	/**
	 * SQLite数据库，缓存第一页商品json，断网时显示
	 */
	private LocalStore goodsCache;
	private ListView goodsListView;
	private TextView noGoodsText;
	/**
	 * 商品列表的数据
	 */
	private List<Search_Goods.Datas> goods = new ArrayList<Search_Goods.Datas>();
	private Search_Adapter<Search_Goods.Datas> goodsAdapter;
	/**
	 * 当前页数和总页数
	 */
	private int pageNo = 1;
	private int pageCount;
	private int pageSize = 10;
	/**
	 * 是否滑动到底部
	 */
	private boolean isAtBottom;
	/**
	 * 标识是否已加载过；
	 */
	private boolean firstLoad;
	/**
	 * 列表所按的经纬度
	 */
	private double latitude;
	private double longitude;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.neargoods);
		SysApplication.getInstance().addActivity(this);
		app = (DemoApplication) getApplication();
		goodsCache = new LocalStore(getApplicationContext());
		addressText = (TextView) findViewById(R.id.neargoods_getaddress);
		noGoodsText = (TextView) findViewById(R.id.neargoods_nosearch_goods);
		goodsListView = (ListView) findViewById(R.id.neargood_layout);
		goodsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				GoodDerailActivity.IsBackHome = false;
				Intent intent = new Intent(Home_NearGoods.this, GoodDerailActivity.class);
				intent.putExtra("GOODSID", goods.get(position).goodsId);
				startActivity(intent);
			}
		});
		goodsListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// 滑动到底部并停止时加载下一页
				if (isAtBottom && scrollState == SCROLL_STATE_IDLE && pageNo < pageCount) {
					pageNo++;
					reloadGoods(false);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// With 5 as the first visible row, 6 visible and 11 in total, 5+6=11 marks the
				// bottom. The totalItemCount check stops an empty list from counting as the
				// bottom.
				isAtBottom = totalItemCount > 0 && firstVisibleItem + visibleItemCount == totalItemCount;
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		addressText.setText("位置：" + app.getAddress());
		// 首次进入或位置改变后，从第一页重新加载
		if (!firstLoad || latitude != app.getLatitude() || longitude != app.getLongitude()) {
			firstLoad = true;
			latitude = app.getLatitude();
			longitude = app.getLongitude();
			pageNo = 1;
			reloadGoods(true);
		}
	}

	/**
	 * first=true replaces the list from page one; first=false appends pageNo, which the scroll
	 * listener has already incremented.
	 */
	private void reloadGoods(boolean first) {
		if (NetworkChecker.getInstance().isNetworkConnected(this)) {
			if (!ShopActionHelper.isRequesting) {
				CommonUtils.showLoading(this, false);
				ShopActionHelper.isRequesting = true;
			}
			loadGoods(first);
		} else {
			ToastHelper.showToast(this, "  当前网络不可用，请检查网络后再试~  ");
			if (!first) {
				// Undoes the scroll listener's increment so the same page is tried next time.
				pageNo--;
			}
			// The cache is only used for page one; an offline next-page attempt leaves the current
			// list as it is.
			String json = first ? goodsCache.queryJson(LocalStore.nearGoodsTable) : null;
			if (json != null) {
				showGoods(JSON.parseObject(json, Search_Goods.class));
			}
		}
	}

	/**
	 * 搜索附近的商品，按距离排序
	 * 
	 * @param first
	 *            true：清空列表，重新加载；false：追加下一页数据
	 */
	private void loadGoods(final boolean first) {
		RequestParams params = new RequestParams();
		params.url = "http://api.example/webapi/search/getGoods";
		params.useEncryption = false;
		params.params = new HashMap<String, Object>();
		params.params.put("lng", longitude);
		params.params.put("lat", latitude);
		params.params.put("pageNo", pageNo);
		params.params.put("pageSize", pageSize);
		params.params.put("order", "desc");
		params.params.put("key", "distance");
		// The callback runs on the main thread, so it may touch the views and the list directly.
		NetworkTaskStarter.execute(this, params, new ResultCallback() {

			@Override
			public void onResult(String json) {
				CommonUtils.logDebug("附近商品response = " + json);
				// The indicator and flag are cleared before any branch, so a failed reply still
				// lets the next request show loading.
				CommonUtils.dismissLoading();
				ShopActionHelper.isRequesting = false;
				// NetworkTaskStarter passes null for any failure, including timeouts and error
				// statuses.
				if (CommonUtils.isEmptyValue(json)) {
					if (!first) {
						pageNo--;
					}
					CommonUtils.showAlertDialog(Home_NearGoods.this, "加载数据失败，请重新再试");
					return;
				}
				Search_Goods result = JSON.parseObject(json, Search_Goods.class);
				if (result.code != 200) {
					if (!first) {
						pageNo--;
					}
					CommonUtils.showAlertDialog(Home_NearGoods.this, result.msg);
				} else if (first) {
					// The cache is replaced only by a successful page one, so a failed reload
					// keeps the last good copy.
					goodsCache.clearTable(LocalStore.nearGoodsTable);
					goodsCache.insertJson(json, LocalStore.nearGoodsTable);
					showGoods(result);
				} else {
					// Later pages do not update pageCount; only page one sets it.
					if (result.data != null) {
						goods.addAll(result.data);
					}
					goodsAdapter.notifyDataSetChanged();
				}
			}
		}, 1);
	}

	private void showGoods(Search_Goods result) {
		// Used for both network and cached results. It swaps in a new list and a new adapter and
		// shows the empty text when there are no goods.
		pageCount = result.pageCount;
		goods = result.data != null ? result.data : new ArrayList<Search_Goods.Datas>();
		goodsAdapter = new Search_Adapter<Search_Goods.Datas>(this, goods);
		goodsAdapter.bindDates(goods, goodsAdapter);
		goodsListView.setAdapter(goodsAdapter);
		noGoodsText.setVisibility(goods.isEmpty() ? View.VISIBLE : View.GONE);
	}

	/**
	 * 关闭本地商品缓存
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		goodsCache.close(LocalStore.nearGoodsTable);
	}
}
