/*
 * Lists one store's goods that match a search keyword, ten at a time, and sends the device's
 * longitude and latitude from DemoApplication with each request. onCreate sets the layout, stores
 * this activity in the static instance field and finds the views, then loadIntentData reads the
 * extras, asks for page 1 and wires the back, scroll and item listeners. Each response goes
 * through requestGoods' callback, which stores the page count and passes the goods to showGoods.
 * showGoods replaces the list on the first page, appends on later pages, and shows an empty-result
 * panel when the first page has nothing. Paging shares the static ShopActionHelper.isRequesting
 * flag.
 */
package com.evritro.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jallano.sidepurchase.R;

import com.alibaba.fastjson.JSON;
import com.evritro.adapter.Search_Adapter;
import com.evritro.application.DemoApplication;
import com.evritro.application.SysApplication;
import com.evritro.bean.Search_Goods;
import com.evritro.bean.Search_Goods.Datas;

import common.http.NetworkTaskStarter;
import common.http.RequestParams;
import common.http.ResultCallback;
import common.util.CommonUtils;
import common.util.ListNullChecker;
import common.util.ShopActionHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class C_NearShopGoodsActivity_search extends Activity {

	private ImageView backButton;
	private int pageSize = 10;
	private Search_Adapter<Datas> adapter;

	/**
	 * True while the last list row is on screen, as set by onScroll.
	 */
	private boolean isAtBottom;

	/**
	 * 1-based page number of the latest request; raised before a next-page request and lowered if
	 * that request fails.
	 */
	private int pageNo = 1;

	private ListView listView;
	private Search_Goods searchGoods;
	private String keyword;

	private TextView titleText;
	private String storeId;
	private DemoApplication app;

	Intent intent = new Intent();
	/**
	 * Static handle to the most recently created instance, set in onCreate.
	 */
	public static C_NearShopGoodsActivity_search instance = null;
	/**
	 * Refreshed from every successful response; it bounds the scroll paging.
	 */
	private int pageCount;
	private RelativeLayout emptyLayout;
	private ImageView emptyImage;
	private TextView emptyText;

	@Override
	protected void onCreate( Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SysApplication.getInstance().addActivity(this);
		setContentView(R.layout.nearshopgoodsactivity2);
		instance = this;
		initFindViewById();
		// The application object provides the coordinates that requestGoods sends.
		app = (DemoApplication) getApplication();
		loadIntentData();
	}

	private void loadIntentData() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			storeId = bundle.getString("STORID");
			CommonUtils.logDebug("-------------------本店铺搜索：storeId" + storeId);
			keyword = bundle.getString("TEXT");
			if ("".equals(keyword.trim())) {
				keyword = "全部商品";
			}
			// The title is set before the keyword is cleared, so it shows "全部商品" while the request
			// carries a null keyword.
			titleText.setText(keyword);
			// searching "all goods" means no keyword filter
			if ("全部商品".equals(keyword)) {
				keyword = null;
			}
			// The first request starts without checking the busy flag; only the scroll listener
			// sets the flag before it asks for a page.
			CommonUtils.showLoading(this, true);
			pageNo = 1;
			goodsList.clear();
			requestGoods(storeId, true);

			backButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					onBackPressed();
				}
			});
			listView.setOnScrollListener(new OnScrollListener() {
				@Override
				public void onScrollStateChanged(AbsListView arg0, int arg1) {
					// load the next page once scrolling stops at the bottom
					if (isAtBottom && arg1 == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
						// Example: pageCount 4 and pageNo 4 means the last page is already loaded,
						// so nothing is requested.
						if (pageNo < pageCount && !ShopActionHelper.isRequesting) {
							pageNo++;
							CommonUtils.showLoading(C_NearShopGoodsActivity_search.this, true);
							ShopActionHelper.isRequesting = true;
							requestGoods(storeId, false);
						}
					}
				}

				@Override
				public void onScroll(AbsListView arg0, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
					isAtBottom = ((firstVisibleItem + visibleItemCount) == totalItemCount);
				}
			});
			listView.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
					if (position >= 0) {
						// The local variable shadows the field, so the field is named explicitly
						// here.
						List<Datas> goodsList = ListNullChecker.nullIfEmpty(C_NearShopGoodsActivity_search.this.goodsList);
						if (goodsList != null) {
							GoodDerailActivity.IsBackHome = false;
							Intent intent = new Intent();
							intent.setClass(getApplicationContext(), GoodDerailActivity.class);
							Bundle bundle = new Bundle();
							bundle.putString("GOODSID", goodsList.get(position).goodsId);
							intent.putExtras(bundle);
							startActivity(intent);
						} else {
							CommonUtils.logDebug("--------------------------------------全部商品不能点击--------------------");
						}
					}
				}
			});
		}
	}

	private void initFindViewById() {
		backButton = (ImageView) findViewById(R.id.c_shopgoods);
		listView = (ListView) findViewById(R.id.pulltorefresh_myhome_goods_gridview);
		titleText = (TextView) findViewById(R.id.clothes_textview1);
		// The empty panel's text and image are looked up only when an empty first page arrives.
		emptyLayout = (RelativeLayout) findViewById(R.id.nearShop_lv_emptyInfo);
	}

	/**
	 * Posts store id, keyword, location, pageNo and pageSize; isFirstPage chooses between
	 * replacing and appending, and whether pageNo is rolled back on failure.
	 */
	private void requestGoods(final String store, final boolean isFirstPage) {
		RequestParams params = new RequestParams();
		params.url = "http://www.goods-shop.example/webapi/search/getGoods";
		params.useEncryption = false;
		params.params = new HashMap<String, Object>();
		params.params.put("lng", app.getLongitude());
		params.params.put("lat", app.getLatitude());
		params.params.put("storeId", store);
		params.params.put("keyword", keyword);
		params.params.put("pageNo", pageNo);
		params.params.put("pageSize", pageSize);
		NetworkTaskStarter.execute(this, params, new ResultCallback() {   
			@Override
			public void onResult(String response) {
				CommonUtils.logDebug("response 店铺全部商品= " + response);
				// The spinner and the flag are cleared before parsing, so a bad response does not
				// block later loads.
				CommonUtils.dismissLoading();
				ShopActionHelper.isRequesting = false;
				if (!CommonUtils.isEmptyValue(response)) {
					searchGoods = JSON.parseObject(response, Search_Goods.class);
					if (searchGoods.code == 200) {
						// pageCount is updated on every successful page, so a change in the total
						// is seen while scrolling.
						pageCount = searchGoods.pageCount;
						CommonUtils.logDebug("response 店铺全部商品页数：" + pageCount);
						showGoods(searchGoods, isFirstPage);
					} else {
						// Rolling back means the next scroll stop asks for the same page again.
						if (!isFirstPage) {
							pageNo--;
						}
						CommonUtils.showAlertDialog(C_NearShopGoodsActivity_search.this, searchGoods.msg);
					}
				} else {
					if (!isFirstPage) {
						pageNo--;
					}
					CommonUtils.dismissLoading();
					// The failure dialog is shown only while the activity is still running.
					if (C_NearShopGoodsActivity_search.this != null && !C_NearShopGoodsActivity_search.this.isFinishing()) {
						CommonUtils.showAlertDialog(C_NearShopGoodsActivity_search.this, "加载数据失败，请重新再试");
					}
				}
			}
		}, 1);
	}

	/**
	 * Goods loaded so far; row clicks index into it, and later pages are appended to it.
	 */
	List<Datas> goodsList = new ArrayList<Datas>();

	private void showGoods(Search_Goods searchGoods, boolean isFirstPage) {
		if (isFirstPage) {
			// This local copy shadows the field until it is assigned to the field below.
			List<Datas> goodsList = ListNullChecker.nullIfEmpty(searchGoods.data);
			if (goodsList != null) {
				this.goodsList = goodsList;
				adapter = new Search_Adapter<Datas>(this, this.goodsList);
				adapter.bindDates(this.goodsList, adapter);
				listView.setAdapter(adapter);
			} else {
				// An empty first page swaps the list for the empty panel and fills in its image
				// and message.
				listView.setVisibility(View.GONE);
				emptyLayout.setVisibility(View.VISIBLE);
				emptyText = (TextView) findViewById(R.id.empty_text);
				emptyImage = (ImageView) findViewById(R.id.empty_image);
				emptyImage.setImageResource(R.drawable.empty_goods);
				emptyText.setText("抱歉，没有搜索到相关商品");
			}
		} else {
			// Appends to the list the adapter already holds, re-binds it and redraws the rows.
			this.goodsList.addAll(searchGoods.data);
			adapter.bindDate(this.goodsList);
			adapter.notifyDataSetChanged();
		}
		CommonUtils.dismissLoading();
		ShopActionHelper.isRequesting = false;
	}
}
