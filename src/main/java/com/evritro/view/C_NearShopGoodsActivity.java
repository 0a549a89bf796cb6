/*
 * Shows one store's goods in a grid, loaded ten at a time from the goods search endpoint for a
 * store id and sort id. initView sets the layout and finds the views, and initData then calls
 * getData, which reads the intent extras, asks for page 1 and wires the back, scroll and item
 * listeners. Each response passes through the callback in getAllGoodsMassage to getAllMassage,
 * which replaces the list on the first page and appends to it on later ones. The static
 * ShopActionHelper.isRequesting flag is set before each request and cleared when its callback
 * runs, so only one request is in flight at a time. The inner adapter draws its cells with
 * imageLoad and options, which getData assigns only when it starts the first request.
 */
package com.evritro.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jallano.sidepurchase.R;

import com.alibaba.fastjson.JSON;
import com.evritro.adapter.MyAdapter;
import com.evritro.adapter.ViewHolder;
import com.evritro.application.SysApplication;
import com.evritro.bean.Search_Goods;
import com.evritro.bean.Search_Goods.Datas;
import com.evritro.utils.FloatWindowUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import common.http.NetworkTaskStarter;
import common.http.RequestParams;
import common.http.ResultCallback;
import common.util.CommonUtils;
import common.util.ItemViewUtils;
import common.util.ListNullChecker;
import common.util.NetworkChecker;
import common.util.ShopActionHelper;
import common.util.ToastHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class C_NearShopGoodsActivity extends BaseActivity {
	private Activity context;
	/**
	 * Number of goods asked for per request, sent as pageSize alongside pageNo.
	 */
	private int pageSize = 10;
	private ImageView c_shopgoods;
	private GridView c_gridview;
	/**
	 * Page count reported by the first-page response; the scroll listener stops loading once
	 * pageNo reaches it.
	 */
	private int pageNum;
	private ImageLoader imageLoad;
	private DisplayImageOptions options;
	private Adapters<Datas> adapter;
	/**
	 * All goods loaded so far: replaced by the first page's list and appended to for later pages;
	 * item clicks index into it by grid position.
	 */
	List<Datas> total = new ArrayList<Datas>();
	/**
	 * 1-based page number of the latest request; raised before a next-page request and lowered
	 * again if that request fails.
	 */
	private int pageNo = 1;
	private String storeId;
	private Search_Goods search_goods;
	private int sortId;
	/**
	 * True while the last grid item is on screen, as set by onScroll.
	 */
	private boolean is_divpage;
	private String search_text;
	private TextView clothes_textview1;

	@Override
	public void initView() {
		SysApplication.getInstance().addActivity(this);
		setContentView(R.layout.nearshopgoodsactivity);
		context = this;
		initFindViewById();
	}

	@Override
	public void initData() {
		getData();
	}

	private void initFindViewById() {
		c_shopgoods = (ImageView) findViewById(R.id.c_shopgoods);
		c_gridview = (GridView) findViewById(R.id.c_gridview);
		clothes_textview1 = (TextView) findViewById(R.id.clothes_textview1);
	}

	private void getData() {
		// Without extras, no request is made and no listeners are set, so the screen stays empty.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			storeId = bundle.getString("STORID");
			sortId = bundle.getInt("SORTID");
			search_text = bundle.getString("TEXT");
			// A blank TEXT extra becomes "全部商品", which is then shown as the title.
			if ("".equals(search_text.trim())) {
				search_text = "全部商品";
			}
			clothes_textview1.setText(search_text);
			if (NetworkChecker.getInstance().isNetworkConnected(context)) {
				// If another request still holds the shared flag, this screen asks for nothing
				// here and only sets its listeners.
				if (!ShopActionHelper.isRequesting) {
					CommonUtils.showLoading(context, true);
					ShopActionHelper.isRequesting = true;
					// Paging state is reset so the response is handled as a fresh first page.
					pageNo = 1;
					total.clear();
					getAllGoodsMassage(storeId, true);
					// The adapter's getView reads these two fields, so they must be set before any
					// cell is drawn.
					options = ShopActionHelper.getGoodsImageOptions();
					imageLoad = ImageLoader.getInstance();
				}
			} else {
				ToastHelper.showToast(context, "  当前网络不可用，请检查网络后再试~  ");
				CommonUtils.dismissLoading();
				ShopActionHelper.isRequesting = false;
			}
			c_shopgoods.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					onBackPressed();
				}
			});

			c_gridview.setOnScrollListener(new OnScrollListener() {
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
					// load the next page once scrolling stops at the bottom
					if (is_divpage && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
						// Example: pageNum 3 and pageNo 2 gives pageNo 3 and a request for page 3;
						// at pageNo 3 nothing more is asked for.
						if (pageNo < pageNum && !ShopActionHelper.isRequesting) {
							pageNo++;
							CommonUtils.showLoading(context, true);
							ShopActionHelper.isRequesting = true;
							getAllGoodsMassage(storeId, false);
						}
					}
				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
					// Example: first visible 6 plus 4 visible equals 10 items in total, so the
					// grid is at its bottom.
					is_divpage = ((firstVisibleItem + visibleItemCount) == totalItemCount);
				}
			});

			c_gridview.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
					if (position >= 0) {
						List<Datas> goodsList = ListNullChecker.nullIfEmpty(total);
						if (goodsList != null) {
							GoodDerailActivity.IsBackHome = false;
							Intent intent = new Intent();
							intent.setClass(getApplicationContext(), GoodDerailActivity.class);
							Bundle bundle = new Bundle();
							// The grid position maps one-to-one onto total, because the adapter
							// draws cells from that same list.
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

	/**
	 * Asks for page pageNo of the store's goods with the current sortId; isFirstPage decides
	 * whether the result replaces or extends the list, and whether pageNo is rolled back on
	 * failure.
	 */
	private void getAllGoodsMassage(final String store, final boolean isFirstPage) {
		RequestParams params = new RequestParams();
		params.url = "http://www.goods-shop.example/webapi/search/getGoods";
		params.useEncryption = false;
		params.params = new HashMap<String, Object>();
		params.params.put("storeId", store);
		params.params.put("sortId", sortId);
		params.params.put("pageNo", pageNo);
		params.params.put("pageSize", pageSize);
		ResultCallback callBack = new ResultCallback() {
			@Override
			public void onResult(String response) {
				// The spinner and the busy flag are cleared before parsing, so a failed or
				// rejected page does not block later scroll loads.
				CommonUtils.dismissLoading();
				ShopActionHelper.isRequesting = false;
				CommonUtils.logDebug("response 店铺全部商品= " + response);
				if (!CommonUtils.isEmptyValue(response)) {
					search_goods = JSON.parseObject(response, Search_Goods.class);
					if (search_goods.code == 200) {
						getAllMassage(search_goods, isFirstPage);
					} else {
						// Lowering pageNo makes the next scroll stop ask for the same page again;
						// the first page stays at 1.
						if (!isFirstPage) {
							pageNo--;
						}
						CommonUtils.showAlertDialog(context, search_goods.msg);
					}
				} else {
					if (!isFirstPage) {
						pageNo--;
					}
					CommonUtils.dismissLoading();
					// The dialog is shown only while the activity is still running.
					if (context != null && !context.isFinishing()) {
						CommonUtils.showAlertDialog(context, "加载数据失败，请重新再试");
					}
				}
			}
		};
		NetworkTaskStarter.execute(context, params, callBack, 1);
	}

	private void getAllMassage(Search_Goods goods, boolean isFirstPage) {
		if (isFirstPage) {
			List<Datas> goodsList = ListNullChecker.nullIfEmpty(goods.data);
			if (goodsList != null) {
				// The page count is read only from the first page; later responses do not change
				// it.
				pageNum = goods.pageCount;
				c_gridview.setVisibility(View.VISIBLE);
				// The response's list becomes total itself, and the new adapter and bindDate both
				// hold that same list.
				total = goodsList;
				adapter = new Adapters<Datas>(this, total); 
				adapter.bindDate(total);
				c_gridview.setAdapter(adapter);
			} else {
				// An empty first page hides the grid, and pageNum keeps its previous value.
				c_gridview.setVisibility(View.GONE);
			}
		} else {
			// Appending to the shared list keeps the adapter's list1 current; notifyDataSetChanged
			// then redraws the grid.
			total.addAll(goods.data);
			adapter.bindDate(total);
			adapter.notifyDataSetChanged();
		}
		CommonUtils.dismissLoading();
		ShopActionHelper.isRequesting = false;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Leaving the screen hides the floating view kept in ShopActionHelper and clears that
		// static reference.
		if (ShopActionHelper.pigView != null) {
			FloatWindowUtils.hideView(ShopActionHelper.pigView);
			ShopActionHelper.pigView = null;
		}
	}

	/**
	 * Grid adapter that draws each cell from list1 rather than from the list passed to its
	 * constructor.
	 */
	public class Adapters<T> extends MyAdapter<T> {

		public Adapters(Context context, List<T> mDatas) {
			super(context, mDatas);
		}

		/**
		 * Set by bindDate; getView reads it, so it must be bound before the adapter is attached.
		 */
		List<Datas> list1;

		public void bindDate(List<Datas> list) {
			list1 = list;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder vh = ViewHolder.obtain(mContext, convertView, parent, R.layout.floor_goods, position);
			RelativeLayout floor_goodsname_layout = (RelativeLayout) vh.findView(R.id.floor_goodsname_layout);
			ImageView floor_goodsname_image = (ImageView) vh.findView(R.id.floor_goodsname_image);
			TextView floor_goodsname_txt = (TextView) vh.findView(R.id.floor_goodsname);
			TextView floor_goodsprice_txt = (TextView) vh.findView(R.id.floor_goodsprice);
			TextView floor_add_savemoney = (TextView) vh.findView(R.id.floor_add_savemoney);
			ItemViewUtils.bindItemViews(context, floor_goodsname_layout, floor_goodsname_image);
			// Example: with 1 item the cell gets shap_samecity0; with 5 items, positions 0 and 1
			// get shap_samecity5 and positions 2 to 4 get shap_samecity_gridview.
			if (list1.size() <= 1) {
				floor_goodsname_layout.setBackgroundResource(R.drawable.shap_samecity0);
			} else if (position == 1 || position == 0) {
				floor_goodsname_layout.setBackgroundResource(R.drawable.shap_samecity5);
			} else {
				floor_goodsname_layout.setBackgroundResource(R.drawable.shap_samecity_gridview);
			}
			imageLoad.displayImage(list1.get(position).goodsPic, floor_goodsname_image, options);
			floor_goodsname_txt.setText(list1.get(position).goodsName);
			floor_goodsprice_txt.setText(list1.get(position).nowPrice);
			// The button shows the spinner and takes the busy flag only if it is free, but it
			// passes the goods id to addSavingGoods in both cases.
			floor_add_savemoney.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!ShopActionHelper.isRequesting) {
						CommonUtils.showLoading(mContext, false);
						ShopActionHelper.isRequesting = true;
					}
					ShopActionHelper.addSavingGoods(list1.get(position).goodsId, (Activity) mContext);
				}
			});
			return vh.getRootView();
		}
	}
}
