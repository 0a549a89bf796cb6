/*
 * Shows a store's shopping-environment photos in a grid, fetched page by page from a web API, and
 * opens a tapped photo in the ErWeiMaImage activity. onCreate reads the StoreInfo extra from the
 * host activity's intent, and onCreateView requests page 1 as a refresh. A scroll listener
 * requests later pages when the grid stops at its bottom. Each reply either replaces or extends
 * entData, which the adapter reads directly. pageNo, pageCount and IsLoading are shared between
 * the scroll listener and the reply callback, so that scrolling starts at most one further request
 * until its reply arrives.
 */
package com.evritro.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.jallano.sidepurchase.R;

import com.alibaba.fastjson.JSON;
import com.evritro.bean.Environment;
import com.evritro.bean.StoreInfo;
import com.evritro.view.ErWeiMaImage;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import common.http.NetworkTaskStarter;
import common.http.RequestParams;
import common.http.ResultCallback;
import common.util.CommonUtils;
import common.util.ItemViewUtils;
import common.util.ListNullChecker;
import common.util.ShopActionHelper;

import java.util.HashMap;
import java.util.List;

//近铺 店铺详情 购物环境页面
public class NearShop_ShopDetail_ShopEnvironmentFragment extends Fragment {
	private View view;
	@ViewInject(R.id.envment_gridview)
	private GridView envment_gridview;
	/**
	 * Created on each refresh and reused for appended pages, where inint only calls
	 * notifyDataSetChanged on it.
	 */
	MyAdapter adapter;
	private StoreInfo sroreInfo;//店铺实体类
	private ImageLoader imageLoad;
	private DisplayImageOptions options;// 动态加载图片属性
	/**
	 * Null until the first successful reply, and MyAdapter reads this list directly.
	 */
	private List<Environment.EnvironmentData> entData;// 存放环境Url
	private boolean isBottom = true;// 判断是否滑动到底部
	private int pageNo = 1;// 默认加载第一页
	private int pageSize = 10;// 一页数据条数
	/**
	 * Stays 0 until a reply with code 200 arrives, so the scroll listener requests nothing before
	 * the first page is back.
	 */
	private int pageCount;// 总页数
	/**
	 * False while a next-page request is pending, and set back to true when a page reply arrives.
	 */
	private boolean IsLoading = true;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The host activity's intent must carry extras here; getExtras returns null otherwise.
		sroreInfo = (StoreInfo) this.getActivity().getIntent().getExtras()
				.getSerializable("STORINFO");
		options = ShopActionHelper.getGoodsImageOptions();
		imageLoad = ImageLoader.getInstance();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.shopping_enviroment_fragment, null);
		ViewUtils.inject(this, view);// 初始化view
		if (this.sroreInfo != null) {
			CommonUtils.showLoading(getActivity(), true);
			// pageNo lives in the fragment, so it is reset in case this view is created again
			// after later pages were loaded.
			pageNo = 1;// 页数归一
			this.getMassage(this.sroreInfo.storeId, true);
		} else {
			envment_gridview.setVisibility(View.GONE);
		}
		// The listener is set even when sroreInfo is null, but pageCount then stays 0 and no page
		// is requested.
		loadMoreData();// 设置滑动到底部时加载下一页
		return view;
	}

	private void loadMoreData() {
		// 监听滚动条
		this.envment_gridview.setOnScrollListener(new OnScrollListener() {
			// 滚动状态改变时
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				CommonUtils.logDebug("-------------店铺环境pageNo"+pageNo+"-----------------");
				CommonUtils.logDebug("-------------店铺环境pageCount"+pageCount+"-----------------");
				// Only ask for the next page when scrolling stops at the bottom, pages remain
				// and no page request is pending.
				// pageNo is raised first so the request carries the new page; with pageCount 3,
				// pages 2 and 3 are fetched and then no more.
				if ((pageNo < pageCount && isBottom == true)
						&& scrollState == SCROLL_STATE_IDLE && IsLoading) {// 状态停止时切换下一页数据
					pageNo++;
					// Show the loading dialog once per pending load; IsLoading goes back to true
					// when the reply arrives.
					if(IsLoading){
						CommonUtils.showLoading(getActivity(), false);
						IsLoading = false;
						}
					getMassage(sroreInfo.storeId, false);
				}
			}

			// 滚动过程中
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// The last item is on screen when these add up; for example, first 6 plus 4
				// visible of 10 gives true. An empty grid (0 + 0 == 0) also counts as bottom.
				if (firstVisibleItem + visibleItemCount == totalItemCount) {
					isBottom = true;
				} else {
					isBottom = false;
				}
			}
		});

	}

	/**
	 * 获得店铺环境Url数据
	 * 
	 * @param userId
	 *            店铺ID
	 */
	public void getMassage(String userId, final boolean isRefresh) {
		RequestParams params = new RequestParams();
		params.url = "http://www.shop.example/webapi/store/getEnvironment";
		params.useEncryption = false;
		params.params = new HashMap<String, Object>();
		params.params.put("storeId", userId);
		params.params.put("pageNo", pageNo);
		params.params.put("pageSize", pageSize);
		ResultCallback callback = new ResultCallback() {
			@Override
			public void onResult(String response) {
				CommonUtils.logDebug("response = 购物环境= " + response);
				if (!CommonUtils.isEmptyValue(response)) {
					Environment environment = JSON.parseObject(response, Environment.class);
					
					// Only code 200 replaces pageCount; other codes keep the previous total.
					if (environment.code == 200) {
						CommonUtils.dismissLoading();
						IsLoading=true;
						pageCount=environment.pageCount;// 获取总页数
						// A null result leaves entData and the grid as they were.
						List<Environment.EnvironmentData> mlist = ListNullChecker
								.nullIfEmpty(environment.data);
						if (mlist != null) {
							inint(environment, isRefresh);
						}
					} else {
						CommonUtils.dismissLoading();
						// A failed load-more steps pageNo back so the next scroll at the bottom
						// asks for the same page again.
						if (!isRefresh) {
							pageNo--;
							IsLoading = true;
						}
						CommonUtils.logDebug("--------------------environment.msg:" + environment.msg);
					}
				} else {
					CommonUtils.dismissLoading();
					// An empty reply on the first load hides the grid; on a load-more it is
					// treated like a failed page.
					if (isRefresh) {
						envment_gridview.setVisibility(View.GONE);
					} else {
						pageNo--;
						IsLoading = true;
					}
				}
			}

		};
		NetworkTaskStarter.execute(getActivity(), params, callback, 1);
	}

	/**
	 * On refresh the reply list becomes entData; otherwise its items are appended, which needs
	 * entData set by an earlier refresh. A refresh that yields no items hides the grid.
	 */
	private void inint(Environment environment, boolean isRefresh) {
		if (isRefresh) {
			entData = environment.data;
		} else {
			entData.addAll(environment.data);
		}

		CommonUtils.logDebug("--------------------" + entData.size());
		if (entData.size() != 0) {
			if (isRefresh == true) {
				adapter = new MyAdapter();
				this.envment_gridview.setAdapter(adapter);
			} else {
				adapter.notifyDataSetChanged();
			}
		} else {
			envment_gridview.setVisibility(View.GONE);
		}
	}

	private class MyAdapter extends BaseAdapter {
		private ImageView image;
		private String envirUrl;

		@Override
		public int getCount() {

			return entData.size();
		}

		@Override
		public Object getItem(int position) {

			// Returns the position itself rather than the data item; nothing here reads getItem.
			return position;
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;

			if (convertView == null) {
				LayoutInflater _inflater = LayoutInflater
						.from(getActivity());
				convertView = _inflater.inflate(R.layout.envent_item, null);
				holder = new ViewHolder();
				holder.layout = (RelativeLayout) convertView
						.findViewById(R.id.event_item_layout);
				holder.image = (ImageView) convertView
						.findViewById(R.id.envent_imageView1);
				ItemViewUtils.bindItemViews(getActivity(),
						holder.layout, holder.image);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
				
			}
			// envirUrl is a field shared by every getView call, so its value is copied into
			// itemUrl before the click listener captures it.
			envirUrl = entData.get(position).envirUrl;
			if (envirUrl != null) {
				imageLoad.displayImage(entData.get(position).envirUrl, holder.image,
						options);
				image = holder.image;
			}
			// 每一项点击时打开该项自己的图片地址
			final String itemUrl = envirUrl;
			// The listener is replaced on each bind, so a recycled view opens the URL of the item
			// it now shows, and a tap on an item with no URL does nothing.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					if (itemUrl != null) {
						Intent intent = new Intent();
						intent.setClass(getActivity(), ErWeiMaImage.class);
						intent.putExtra("URL", itemUrl);
						startActivity(intent);
					}

				}
			});
			return convertView;
		}

	}

	/**
	 * Stored as the tag of each inflated item view, so a recycled view reuses its looked-up layout
	 * and image instead of calling findViewById again.
	 */
	class ViewHolder {
		private android.widget.RelativeLayout layout;
		private ImageView image;
	}
}
