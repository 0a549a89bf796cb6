/*
 * Promotion-news list with paging and a head-store filter. onCreate loads the first page of
 * articles and also the list of chain stores. Stopping a scroll at the bottom requests the next
 * page while pageNo is below pageCount. Choosing a store in the popup sets storeId, clears the
 * list and reloads from page 1. ShopActionHelper.isRequesting is a shared busy flag: it is set
 * when loading starts and cleared when a reply is handled. Tapping an article opens
 * GongGao_NearStore with that article's storeId.
 */
package com.evritro.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jallano.sidepurchase.R;

import com.alibaba.fastjson.JSON;
import com.evritro.adapter.MyAdapter;
import com.evritro.adapter.ViewHolder;
import com.evritro.bean.AllStore;
import com.evritro.bean.Promotion;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import common.http.NetworkTaskStarter;
import common.http.RequestParams;
import common.http.ResultCallback;
import common.util.CommonUtils;
import common.util.ListNullChecker;
import common.util.NetworkChecker;
import common.util.ShopActionHelper;
import common.util.ToastHelper;

import java.util.HashMap;
import java.util.List;

/**
 * 促销资讯
 * 
 */
public class PromotionActivity extends Activity {

	private ListView listView,popupListView;
	private PopupWindow popupWindow;
	private View popupView;
	private TextView titleText,popupTitle,storeNameText;

	private DisplayImageOptions imageOptions;
	private ImageLoader imageLoader;
	private Adapters<Promotion.ArticleList> articleAdapter;
	/**
	 * articleList is the same list object as the first page's articles; later pages are appended
	 * to it, and both the adapter and the item click read it.
	 */
	private List<Promotion.ArticleList> articles, articleList = null;
	/**
	 * This stays null until the store request succeeds with data. The store popup opens only when
	 * it is non-null.
	 */
	private List<AllStore.AllData> allStores;
	private AllStorePowAdapter<AllStore.AllData> storeAdapter = null;
	/**
	 * onScroll writes this flag and onScrollStateChanged reads it, so a page loads only when the
	 * list is both at its end and idle.
	 */
	private boolean reachedEnd;
	/**
	 * pageNo is static, so it belongs to the class rather than to one screen; reloadArticles sets
	 * it back to 1.
	 */
	private static int pageNo = 1;
	private int pageCount;
	/**
	 * storeId is null until a store is picked, and it goes into the request params as is.
	 */
	private String storeId;
	
	private RelativeLayout emptyLayout;
	private TextView emptyText;
	private ImageView emptyImage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.promotion);
		imageOptions = ShopActionHelper.getGoodsImageOptions();
		imageLoader = ImageLoader.getInstance();
		bindViews();
		
		// When online, reloadArticles sets the busy flag first, so the check below finds it set
		// and shows no second loading indicator. loadAllStores runs either way.
		reloadArticles();
		// 加载总店信息
		if (NetworkChecker.getInstance().isNetworkConnected(this)) {
			if (!ShopActionHelper.isRequesting) {
				CommonUtils.showLoading(this, true);
				ShopActionHelper.isRequesting = true;
			}
			loadAllStores();
		} else {
			ToastHelper.showToast(this,"  当前网络不可用，请检查网络后再试~  ");
		}
	}

	/**
	 * 从第一页重新加载促销资讯
	 */
	private void reloadArticles() {
		if (NetworkChecker.getInstance().isNetworkConnected(this)) {
			if (!ShopActionHelper.isRequesting) {
				CommonUtils.showLoading(this, true);
				ShopActionHelper.isRequesting = true;
			}
			pageNo = 1;
			// Passing true makes showArticles replace the list instead of appending to it.
			loadArticles(true);
		} else {
			ToastHelper.showToast(this,"  当前网络不可用，请检查网络后再试~  ");
		}
	}

	/**
	 * 初始化控件
	 */
	private void bindViews() {
		
		// 页面标题
		titleText = (TextView) findViewById(R.id.title_text);
		titleText.setText("促销资讯");
		
		// 当前主店名称
		storeNameText = (TextView) findViewById(R.id.promotion_allstore);
		listView = (ListView) findViewById(R.id.promot_list);
		
		emptyLayout = (RelativeLayout) findViewById(R.id.promot_empty);
		emptyText = (TextView) findViewById(R.id.empty_text);
		emptyImage = (ImageView) findViewById(R.id.empty_image);
		
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView listView, int scrollState) {
				// For example, with pageCount 3, stopping at the bottom on page 1 loads page 2,
				// and again loads page 3. At that point 3 < 3 is false, so no more requests are
				// made.
				if (reachedEnd && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE&& pageNo < pageCount) { //滑到底部且还有下一页
					if (NetworkChecker.getInstance().isNetworkConnected(PromotionActivity.this)) {
						// pageNo is incremented only when a request actually starts, so a scroll
						// during a running request neither skips a page nor sends a duplicate.
						if (!ShopActionHelper.isRequesting) {
							CommonUtils.showLoading(PromotionActivity.this, false);
							ShopActionHelper.isRequesting = true;
							pageNo++;
							loadArticles(false);
						}
					} else {
						ToastHelper.showToast(PromotionActivity.this,"  当前网络不可用，请检查网络后再试~  ");
					}
				}
			}

			@Override
			public void onScroll(AbsListView listView,int firstVisibleItem, 
					int visibleItemCount, int totalItemCount) {
				
				// The end is reached when the last visible index plus one equals the item count.
				// totalItemCount > 0 keeps an empty list from counting as the end.
				if ((firstVisibleItem + visibleItemCount == totalItemCount) && totalItemCount > 0) {
					reachedEnd = true;
				} else {
					reachedEnd = false;
				}
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				Intent intent = new Intent();
				intent.setClass(PromotionActivity.this, GongGao_NearStore.class);
				// position indexes articleList, the same list the adapter displays, including
				// appended pages.
				intent.putExtra("STOREID",articleList.get(position).storeId);
				PromotionActivity.this.startActivity(intent);
			}
		});
	}

	/**
	 * 分页请求促销资讯文章
	 */
	private void loadArticles(final boolean firstPage) {
		RequestParams requestParams = new RequestParams();
		requestParams.url = "http://www.shop.example/webapi/promotion/getArticle";
		requestParams.params = new HashMap<String, Object>();
		requestParams.params.put("storeId", storeId);
		requestParams.params.put("pageNo", pageNo);
		requestParams.useEncryption = false;

		NetworkTaskStarter.execute(this, requestParams, new ResultCallback() {

			@Override
			public void onResult(String result) {
				CommonUtils.logDebug("促销资讯列表 = " + result);
				if (!CommonUtils.isEmptyValue(result)) {
					Promotion promotion = JSON.parseObject(result,Promotion.class);
					if (promotion.code == 200) {
						showArticles(promotion, firstPage);
					} else {
						CommonUtils.dismissLoading();
						ShopActionHelper.isRequesting = false;
						// When a later page fails, pageNo is rolled back so the next scroll asks
						// for the same page again.
						if (!firstPage) {
							pageNo--;
						}
						CommonUtils.showAlertDialog(PromotionActivity.this,promotion.msg);
					}
				} else {
					CommonUtils.dismissLoading();
					ShopActionHelper.isRequesting = false;
					if (!firstPage) {
						pageNo--;
					}
					CommonUtils.showAlertDialog(PromotionActivity.this,"加载数据失败，请重新再试");
				}

			}
		}, 1);
	}

	private void showArticles(Promotion promotion, boolean firstPage) {
		if (firstPage) {
			articles = ListNullChecker.nullIfEmpty(promotion.data);
			// A null result shows the empty-state layout instead of the list.
			if (articles != null) {
				if (emptyLayout.getVisibility()==View.VISIBLE) {
					emptyLayout.setVisibility(View.GONE);
				}
				pageCount = promotion.pageCount;
				articleList = articles;
				// A new adapter is built for each first page. bindDate must give it the list
				// before it is attached, because getView reads that field.
				articleAdapter = new Adapters<Promotion.ArticleList>(this, articleList);
				articleAdapter.bindDate(articleList);
				listView.setAdapter(articleAdapter);
			} else {
				emptyLayout.setVisibility(View.VISIBLE);
				emptyText.setText("对不起,\n没找到任何相关的促销资讯。");
				emptyImage.setImageResource(R.drawable.store_comment);
			}
		} else {
			// Appending to the same list object lets the adapter and the click handler see every
			// loaded page.
			articleList.addAll(promotion.data);
			articleAdapter.bindDate(articleList);
			articleAdapter.notifyDataSetChanged();
		}
		// The success path clears loading and the busy flag here; the failure paths do so in
		// loadArticles.
		CommonUtils.dismissLoading();
		ShopActionHelper.isRequesting = false;

	}

	class Adapters<T> extends MyAdapter<T> {
		/**
		 * getView reads this field, not the models passed to the superclass, so it must be set
		 * through bindDate.
		 */
		List<Promotion.ArticleList> list;

		public Adapters(Context context, List<T> models) {
			super(context, models);
		}

		public void bindDate(List<Promotion.ArticleList> lists) {
			list = lists;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = ViewHolder.obtain(mContext, convertView,parent, R.layout.cuxiao_item, position);
			
			TextView tvTime = (TextView)holder.findView(R.id.popw_list_time);
			TextView tvStoreName = (TextView)holder.findView(R.id.cuxiao_storename);
			TextView tvDescr = (TextView)holder.findView(R.id.cuxiao_item_massage);
			ImageView storeImage = (ImageView)holder.findView(R.id.popw_cuxiao_image);
			
			tvStoreName.setText(list.get(position).storeName);
			tvTime.setText(list.get(position).publicTime);
			tvDescr.setText(list.get(position).pDescr);
			String storeLogo = list.get(position).storeLogo;
			// The logo is loaded only when the article supplies one.
			if (storeLogo!=null) {
				imageLoader.displayImage(storeLogo,storeImage, imageOptions);
			}
			return holder.getRootView();
		}
	}

	/**
	 * 网络请求所有总店信息
	 */
	private void loadAllStores() {

		RequestParams requestParams = new RequestParams();
		requestParams.url = "http://www.shop.example/webapi/store/getChainStoreList";
		requestParams.params = new HashMap<String, Object>();
		requestParams.useEncryption = false;

		NetworkTaskStarter.execute(this, requestParams, new ResultCallback() {

			@Override
			public void onResult(String result) {
				// Loading is dismissed and the busy flag cleared before parsing, so every branch
				// below leaves them reset.
				CommonUtils.dismissLoading();
				ShopActionHelper.isRequesting = false;
				CommonUtils.logDebug("全部总店 = " + result);
				if (!CommonUtils.isEmptyValue(result)) {
					AllStore allStore = JSON.parseObject(result, AllStore.class);
					if (allStore.code == 200) {
						allStores = ListNullChecker.nullIfEmpty(allStore.data);
					} else {
						CommonUtils.showAlertDialog(PromotionActivity.this,allStore.msg);
					}

				} else {
					CommonUtils.showAlertDialog(PromotionActivity.this,"加载数据失败，请重新再试");
				}

			}
		}, 1);
	}

	public void clickButton(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			onBackPressed();
			break;

		case R.id.promotion_headstore_rl://切换主店名称

			if (allStores!=null) {
				popupWindow = ShopActionHelper.showPromotionPopup(this);
				popupView = ShopActionHelper.popupView;
				if (popupView != null) {
					popupTitle = (TextView) popupView.findViewById(R.id.promotion_pow_title);
					popupTitle.setText(getResources().getString(R.string.change_headstore_name));
					popupListView = (ListView) popupView.findViewById(R.id.promotion_popw_list);
				}

				// Only on the first opening, an entry with an empty storeId is added at index 0 to
				// stand for all head stores. Because storeAdapter is non-null after that, the
				// entry is not added again.
				if (storeAdapter == null) {
					AllStore.AllData all = new AllStore.AllData();
					all.storeId="";
					all.storeName="全部总店";
					allStores.add(0, all);
					
					storeAdapter = new AllStorePowAdapter<AllStore.AllData>(this,allStores);
				}
				storeAdapter = new AllStorePowAdapter<AllStore.AllData>(this,allStores);
				popupListView.setAdapter(storeAdapter);
				popupListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> listView, View view,int position, long id) {
						
						//把点击的主店给记录下来
						if (position==0) {//点击"全部总店"
							storeId= "";
						}
						// position includes that first entry, so choosing index 0 sets storeId to
						// the empty string.
						storeId = allStores.get(position).storeId;
						storeNameText.setText(allStores.get(position).storeName);
						// The visible list is emptied before page 1 of the new store is requested.
						if (articleList!=null) {
							articleList.clear();
							articleAdapter.notifyDataSetChanged();
						}
						reloadArticles();
						popupWindow.dismiss();

					}
				});
			}else {
				ToastHelper.showToast(this, "暂无总店信息");
			}
			break;
		case R.id.promotion_pow_cancel:
			popupWindow.dismiss();
			break;

		}
	}

	class AllStorePowAdapter<T> extends MyAdapter<T> {

		public AllStorePowAdapter(Context context, List<T> models) {
			super(context, models);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = ViewHolder.obtain(mContext, convertView,parent, R.layout.popw_list, position);
			TextView text = (TextView) holder.findView(R.id.popw_list_text);
			// Names come from allStores by position, the same list this adapter was built with.
			text.setText(allStores.get(position).storeName);
			return holder.getRootView();
		}
	}
}
