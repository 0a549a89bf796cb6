/*
 * Lists a store's articles page by page: onCreate reads the STOREID extra and loads page 1. After
 * that, each time the list is scrolled to its end and released, the next page is requested until
 * pageCount is reached. requestArticles hands each page to showArticles, which fills or extends
 * the adapter's list; tapping a row opens GongLvItem_Activity with that article's id. The loading
 * dialog is shared with NearShopActivity through its static progressShowing flag, which is set
 * before each request and cleared when any response arrives.
 */
package com.evritro.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jallano.sidepurchase.R;

import com.alibaba.fastjson.JSON;
import com.evritro.adapter.MyAdapter;
import com.evritro.adapter.ViewHolder;
import com.evritro.bean.UmengEvent;
import com.evritro.bean.Wzhang;
import com.umeng.analytics.MobclickAgent;

import common.http.NetworkTaskStarter;
import common.http.RequestParams;
import common.http.ResultCallback;
import common.util.CommonUtils;
import common.util.ListNullChecker;
import common.util.NetworkChecker;
import common.util.ToastHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 附近店铺的公告列表
 */
public class GongGao_NearStore  extends Activity implements View.OnClickListener{

	/* 公告/资讯（Lv） */
	private ListView listView;
	private RelativeLayout emptyView;
	private ImageView backButton;
	
	private List<Wzhang.WData> articles;
	private Adapter<Wzhang.WData> adapter;
	
	private Intent articleIntent = null;
	List<Wzhang.WData> dataList = null;
	private Wzhang articleResponse;
	
	/**
	 * Static, so every instance shares the page number; it is reset to 1 only when a non-blank
	 * store id is loaded.
	 */
	private static int currentPage = 1;//当前页数码
	/**
	 * Stays 0 until the first successful response, which blocks paging until then.
	 */
	private int totalPages;//总页数
	private boolean isAtBottom;//是否滑到底部
	private String storeId;//店铺id
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shop_gonggao);
		initViews();
		loadData();
		
	}
	/**
	 * 加载数据
	 */
	private void loadData() {
		// A blank id skips the first request, but the scroll listener is still attached; with
		// totalPages at 0 it never fetches.
		storeId=getIntent().getStringExtra("STOREID");
		
		if(CommonUtils.nullIfBlank(storeId)!=null){
			currentPage =1;
			/**
			 * 判断网络是否连接
			 */
			if(NetworkChecker.getInstance().isNetworkConnected(this)){
				// The dialog is shown only if no other screen already has it up.
				if(!NearShopActivity.progressShowing){
					CommonUtils.showLoading(this, true);
					NearShopActivity.progressShowing = true;
				}
				requestArticles(storeId,true);
			}else{
				ToastHelper.showToast(this, "  当前网络不可用，请检查网络后再试~  ");
			}
		}
		
		// listView 监听滑容器到底部事件
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Example: with totalPages 3 and currentPage 1, releasing the list at its end
				// requests page 2; once page 3 has loaded, 3 < 3 fails and scrolling stops
				// fetching.
				if (currentPage < totalPages) {
					if (isAtBottom) {
						// 手指松开，listView滑动停止
						if (SCROLL_STATE_IDLE == scrollState) {
							if (currentPage < totalPages) {
								/**
								 * 判断网络是否连接
								 */
								if(NetworkChecker.getInstance().isNetworkConnected(GongGao_NearStore.this)){
									if(!NearShopActivity.progressShowing){
										CommonUtils.showLoading(GongGao_NearStore.this, true);
										NearShopActivity.progressShowing = true;
									}
									// Incremented before the request so pageNo carries the new
									// page; a failed response rolls it back, so the next scroll
									// retries that page.
									currentPage++;
									requestArticles(storeId,false);
								}else{
									ToastHelper.showToast(GongGao_NearStore.this, "  当前网络不可用，请检查网络后再试~  ");
								}
							}
						}
					}
				}

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

				// The 2-pixel header counts in totalItemCount, so with 10 articles, first item 6
				// plus 5 visible gives 11 of 11 and marks the bottom.
				isAtBottom = (firstVisibleItem + visibleItemCount == totalItemCount);
			}
		});

		
		
	}

	/**
	 * 初始化控件
	 */
	private void initViews() {
		TextView title_text=(TextView)findViewById(R.id.title_text);
		title_text.setText("资讯列表");
		listView = (ListView) findViewById(R.id.gonggao_listView1);
		emptyView = (RelativeLayout) findViewById(R.id.gonggao_emptyInfo);
		backButton = (ImageView) findViewById(R.id.title_back);
		backButton.setOnClickListener(this);

		// A 2-pixel header above the first row; ListView wraps the adapter, so the header does not
		// shift getView positions.
		TextView textView = new TextView(this);
		textView.setHeight(2);
		textView.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
		// 在ListView的头部添加布局
		listView.addHeaderView(textView);
	}

	@Override
	public void onClick(View v) {
		onBackPressed();
	}

	/*
	 * 获取文章列表
	 */
	public void requestArticles( String storeId,final boolean isFirst) {

		RequestParams params = new RequestParams();
		params.url = "http://api.nearby.example/webapi/store/getArtlist";
		params.useEncryption = false;
		params.params = new HashMap<String, Object>();
		params.params.put("storeId", storeId);
		params.params.put("pageNo", currentPage);
		params.params.put("artType", 3);
		
		NetworkTaskStarter.execute(this,
				params,
				new ResultCallback() {

					@Override
					public void onResult(String response) {
						// Both resets run for every response, before any branch is taken.
						CommonUtils.dismissLoading();
						NearShopActivity.progressShowing = false;
						if (!CommonUtils.isEmptyValue(response)) {
							CommonUtils.logDebug("response = 公告" + response);

							 articleResponse = JSON.parseObject(response,
									Wzhang.class);

							if (articleResponse.code == 200) {
								CommonUtils.dismissLoading();
								// Each successful page refreshes the paging limit from pageCount.
								totalPages=articleResponse.pageCount;
								
								showArticles(articleResponse,isFirst);
							} else {
								// Only a failed follow-up page rolls currentPage back; a failed
								// first page leaves it at 1.
								if (!isFirst) currentPage--;
								CommonUtils.showAlertDialog(
										GongGao_NearStore.this,
										articleResponse.msg);
							}
						} else {
							if (!isFirst) currentPage--;
							/**
							 * 防止离开activity后，异步加载执行对话框的显示引发
							 * BadTokenException异常
							 */
							if (null != GongGao_NearStore.this
									&& (!GongGao_NearStore.this.isFinishing())) {
								CommonUtils.showAlertDialog(
										GongGao_NearStore.this,
										"加载数据失败，请重新再试");
							}
						}
					}
				}, 1);

	}

	/*
	 * 将获取的文章数据填入表
	 */
	private void showArticles(Wzhang articleResponse,boolean isFirst) {

		if(isFirst){
			// nullIfEmpty turns an empty first page into null, which shows the empty view instead
			// of the list.
			articles = ListNullChecker.nullIfEmpty(articleResponse.data);

			if (null != articles) {
				dataList = new ArrayList<Wzhang.WData>();
				// One Intent is created here and reused by every row click.
				articleIntent = new Intent();
				// dataList now aliases the response list, so later pages are appended to the same
				// object the adapter holds.
				dataList = articles;
				// 将数据适配到listView中
				adapter = new Adapter<Wzhang.WData>(GongGao_NearStore.this, dataList);
				adapter.bindDate(dataList);
				listView.setAdapter(adapter);
	
			} else {
				emptyView.setVisibility(View.VISIBLE);
				// 暂无资讯
				TextView empty_text = (TextView) findViewById(R.id.empty_text);
				ImageView empty_image = (ImageView) findViewById(R.id.empty_image);
				empty_image.setImageResource(R.drawable.empty_goods);
				empty_text.setText("暂无资讯信息");
			}
		}else{
			// 追加下一页资讯
			dataList.addAll(articleResponse.data);
			// The list has grown in place, and notifyDataSetChanged redraws the rows.
			adapter.bindDate(dataList);
			adapter.notifyDataSetChanged();
		}
		

	}
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		
		// Records a store-notice analytics event on every resume, including returns from an
		// article.
		UmengEvent.getInstance().Event(this, UmengEvent.getInstance().STOREPUBLIC);
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	/* 公告 （ListView 的适配器 ） */
	class Adapter<T> extends MyAdapter<T> {
		/**
		 * Rows are drawn from this list, set by bindDate, not from the constructor's list; this
		 * screen passes the same list to both.
		 */
		private List<Wzhang.WData> dataList;

		public Adapter(Context context, List<T> datas) {
			super(context, datas);
		}

		public void bindDate(List<Wzhang.WData> small) {
			this.dataList = small;
		}

		@Override
		public View getView(final int position, View convertView,ViewGroup parent) {
			// ViewHolder.obtain supplies the row built from gonggao_list for this position.
			ViewHolder holder = ViewHolder.obtain(mContext, convertView,
					parent, R.layout.gonggao_list, position);

			TextView titleText = (TextView) holder.findView(R.id.gonggao_text1);
			TextView desText = (TextView) holder.findView(R.id.gonggao_text2);
			TextView dateText = (TextView) holder.findView(R.id.gonggao_text3);
			RelativeLayout itemLayout = (RelativeLayout) holder.findView(R.id.gonggao_lv);
			titleText.setText(dataList.get(position).artTitle);
			desText.setText(dataList.get(position).artDescript);
			dateText.setText(dataList.get(position).createTime);
			itemLayout.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View arg0) {
					// The shared intent is retargeted and its WENZHANG extra overwritten on each
					// click, so only the tapped row's id is sent.
					articleIntent.setClass(GongGao_NearStore.this, GongLvItem_Activity.class);
					// 文章id
					articleIntent.putExtra("WENZHANG",
							dataList.get(position).articleId);

					GongGao_NearStore.this.startActivity(articleIntent);
					
				}
				
			});

			return holder.getRootView();
		}

	}
}
