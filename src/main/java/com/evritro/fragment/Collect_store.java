/*
 * Shows the signed-in user's saved stores as a paged list, fetched from a favourites web API and
 * extended page by page as the user scrolls to the end. initData and onResume load page 1 with
 * isRefresh true, which replaces the list, while the scroll listener loads later pages through
 * getMoreDataOfShops with isRefresh false, which appends. The static ShopActionHelper.isRequesting
 * flag is raised before each request and lowered in every callback, and the scroll loader will not
 * start while it is set. Tapping a row opens the store's detail screen, tapping the row's root
 * layout asks to remove the store, and a successful removal reloads from page 1. A 401 reply leads
 * to automatic login and a retry through RetryAction.
 */
package com.evritro.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jallano.sidepurchase.R;

import com.alibaba.fastjson.JSON;
import com.evritro.application.DemoApplication;
import com.evritro.bean.MC_Stores;
import com.evritro.bean.UmengEvent;
import com.evritro.view.HomesActivity;
import com.evritro.view.M_LoginActivity;
import com.evritro.view.NearShopActivity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import common.http.NetworkTaskStarter;
import common.http.RequestParams;
import common.http.ResultCallback;
import common.util.ListNullChecker;
import common.util.LoginCallback;
import common.util.LoginDialog;
import common.util.LoginHelper;
import common.util.CommonUtils;
import common.util.DialogSizer;
import common.util.LoadingDialog;
import common.util.NetworkChecker;
import common.util.PageCalculator;
import common.util.SessionUtil;
import common.util.ShopActionHelper;
import common.util.ToastHelper;

import info.response.BaseResponse;
import info.response.ResponseM_CollectShops_wrz;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 我的收藏----店铺
 *
 */
public class Collect_store extends Fragment {

	/**
	 * Shown when a refresh returns no stores and hidden when a refresh returns data.
	 */
	@ViewInject(R.id.home_collectGoods_lv_emptyInfo)
    private RelativeLayout home_collectShops_lv_emptyInfo;// 店铺收藏为空布局
	@ViewInject(R.id.empty_image)
    private ImageView  empty_image;// 空布局图片
    @ViewInject(R.id.empty_text)
    private TextView   empty_text;
	private View view;

	@ViewInject(R.id.pulltorefresh_myhome_goods_gridview)
	private ListView myhome_shops_list;// 店铺ListView

	/**
	 * Static, so every instance shares it. It starts false and onResume sets it true after its
	 * check, so the first resume after creation reloads only if the distance test passes, and
	 * later resumes reload unless other code resets it.
	 */
	public static boolean ISREFRESH;            // 用于判断收藏界面的数据是否该刷新
	public static int SHOPS = 2;           // 收藏分类：店铺
	private DemoApplication myApp;
	private MyAdapter       adapter;
	/**
	 * Holds every loaded store. A refresh with data replaces it with the response list itself,
	 * which the adapter then also holds, so a later clear() empties the adapter's data too.
	 */
	private List<MC_Stores> total = new ArrayList<MC_Stores>();
	private ImageLoader imageLoad;
	private Dialog          dialog;
	private Intent          intent = null;
	private DisplayImageOptions options;
	/**
	 * Recomputed on every scroll event, so it reflects the latest scroll position when the scroll
	 * state changes.
	 */
	private boolean isBottom = true;   // 判断是否滑到底部
	/**
	 * Counts from 1. It is raised before a load-more request and lowered when that request fails,
	 * so the next scroll asks for the same page again.
	 */
	private int pageNo = 1;   // 当前页数
	private int pageSize = 10;  // 每页条数
	private int recordCount;    // 总条数
	/**
	 * Derived from recordCount on each successful response; load-more stops once pageNo reaches
	 * it.
	 */
	private int pageNum;		// 总页数

	 /*
     * (non-Javadoc)
     *
     * @see android.support.v4.app.Fragment#onCreateView(android.view.LayoutInflater,
     * android.view.ViewGroup, android.os.Bundle)
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.myhome_collectgoods, null);
        // Injection must run before any @ViewInject field is used, because it binds those fields
        // from the inflated view.
        ViewUtils.inject(this, view);
        myApp = (DemoApplication) getActivity().getApplication();
        return view;
    }

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs here rather than in onCreateView because initData needs the activity and the
		// injected list view.
		initData();
	}

	/**
	 * 数据初始化
	 */
	private void initData() {
		options = ShopActionHelper.getGoodsImageOptions();
		imageLoad = ImageLoader.getInstance();
		adapter = new MyAdapter();
		// The loading dialog is shown only when no other request holds the shared flag, but the
		// request is sent either way.
		if (NetworkChecker.getInstance().isNetworkConnected(getActivity())) {
			if (!ShopActionHelper.isRequesting) {
				CommonUtils.showLoading(getActivity(), false);
				ShopActionHelper.isRequesting = true;
			}
			total.clear();
			// Page 1 with isRefresh true, so the reply replaces whatever the list held.
			requestDataOfShops(pageNo, pageSize, true);
		} else {
			ToastHelper.showToast(getActivity(), "  当前网络不可用，请检查网络后再试~  ");
		}

		// The scroll listener is attached whether or not the first request could be sent.
		loadMoreData();
	}

	@Override
	public void onResume() {
		super.onResume();
		LoadingDialog.backHomeState = 0;
		CommonUtils.logDebug("------------收藏商品onResume---------------");
		// Reloads from page 1 when ISREFRESH is set or the distance value is at least 500.
		if (ISREFRESH || HomesActivity.distanceMeters >= 500) {
			if (NetworkChecker.getInstance().isNetworkConnected(getActivity())) {
				if (!ShopActionHelper.isRequesting) {
					CommonUtils.showLoading(getActivity(), false);
					ShopActionHelper.isRequesting = true;
				}
				pageNo = 1;
				total.clear();
				// Notifying right after clearing shows an empty list until the reply arrives. The
				// adapter already exists because onActivityCreated runs before onResume.
				adapter.notifyDataSetChanged();
				requestDataOfShops(pageNo, pageSize, true);
			} else {
				ToastHelper.showToast(getActivity(), "  当前网络不可用，请检查网络后再试~  ");
			}
		}
		ISREFRESH = true;

		/* 友盟统计开始 */
		UmengEvent.getInstance().collectList(getActivity(), 2);
		// Pairs with MobclickAgent.onPause in onPause so the analytics session covers the time
		// this screen is visible.
		MobclickAgent.onResume(getActivity());
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(getActivity());
	}

	/**
	 * 显示收藏数据到控件上
	 * @param data 结果集
	 * @param isRefresh 是否刷新结果集
	 */
	private void setDataToListView(List<MC_Stores> data, boolean isRefresh) {
		// A refresh with a null or empty list shows the empty layout and leaves the adapter
		// untouched. With data it replaces total and sets the adapter again, which returns the
		// list to its top.
		if (isRefresh) {
			if (ListNullChecker.nullIfEmpty(data) != null) {
				this.total = data;
				home_collectShops_lv_emptyInfo.setVisibility(View.GONE);
				adapter.bindDate(total);
				myhome_shops_list.setAdapter(adapter);
			} else {
				home_collectShops_lv_emptyInfo.setVisibility(View.VISIBLE);
				empty_text.setText("暂无收藏店铺");
				empty_image.setImageResource(R.drawable.empty_store);
			}
		} else {
			// Append path for load-more pages: it adds to the existing list and notifies, so the
			// scroll position is kept.
			total.addAll(data);
			adapter.bindDate(total);
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * getCount reads the bound list, so bindDate must run before the adapter is attached;
	 * setDataToListView keeps that order.
	 */
	class MyAdapter extends BaseAdapter {
		private List<MC_Stores> list;
		public int getCount() {
			return list.size();
		}
		public void bindDate(List<MC_Stores> list) {
			this.list = list;
		};

		public Object getItem(int position) {
			return list.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;
			// A recycled row keeps its ViewHolder in the tag, so child views are looked up only
			// once per inflated row.
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.collect_store_item, null);
				holder = new ViewHolder();
				holder.rootLayout = (RelativeLayout) convertView.findViewById(R.id.collect_store_rl);
				holder.storeImage = (ImageView) convertView.findViewById(R.id.collect_store_image);
				holder.nameText = (TextView) convertView.findViewById(R.id.collect_store_text1);
				holder.numberText = (TextView) convertView.findViewById(R.id.collect_store_number);
				holder.fromText = (TextView) convertView.findViewById(R.id.collect_store_from);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// fromText is hidden on every row of this list.
			holder.fromText.setVisibility(View.INVISIBLE);
			holder.numberText.setText(list.get(position).storeAdress);
			holder.nameText.setText(list.get(position).storeName);
			if (list.get(position).major != null) {
				if (!"".equals(list.get(position).major)) {

				}
			}
			imageLoad.displayImage(list.get(position).storeLogo,holder.storeImage,options);
			// Listeners are set again on each bind so they capture this position, not the one the
			// recycled row showed before.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (list.get(position).storeId != null) {
						LoadingDialog.backHomeState = 0;
						// A single Intent is reused for every click, and its class and extras are
						// overwritten each time.
						if (intent == null)
							intent = new Intent();
						intent.setClass(getActivity(), NearShopActivity.class);
						intent.putExtra("STORID", list.get(position).storeId);
						intent.putExtra("COLLECT", true); // 收藏页面进入详情
						startActivity(intent);
					}
				}
			});
			// Opens the removal confirmation, or shows a toast when the store has no id.
			holder.rootLayout.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (list.get(position).storeId!=null) {							
						deleDialog(list.get(position).storeId);
					}else {
						ToastHelper.showToast(getActivity(), "该店铺不存在");
					}
				}
			});
			return convertView;
		}
	}
	class ViewHolder {
		public ImageView storeImage;
		public TextView  nameText;
		public TextView  numberText;
		public TextView  fromText;
		private RelativeLayout rootLayout;
	}

	/**
	 * 弹出取消关注对话框
	 *
	 * @param storeId
	 */
	private void deleDialog(final String storeId) {
		// A new dialog is built on each call and kept in the field so the button listeners can
		// dismiss it.
		dialog = new Dialog(getActivity(), R.style.my_dialog);
		View view = LayoutInflater.from(getActivity()).inflate(
				R.layout.delet_dialog, null);
		TextView confirm = (TextView) view
				.findViewById(R.id.pc_clear_confirm);
		TextView cancel = (TextView) view
				.findViewById(R.id.pc_clear_cancel);
		TextView Delet_dialog_textView1 = (TextView) view
				.findViewById(R.id.delet_dialog_textView1);
		Delet_dialog_textView1.setText("取消收藏该店铺？");
		dialog.setContentView(view);
		confirm.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Dismisses first, then raises the shared flag and sends the removal; the list
				// reload happens later, in the removal callback.
				dialog.dismiss();
				if (!ShopActionHelper.isRequesting) {
					CommonUtils.showLoading(getActivity(), false);
					ShopActionHelper.isRequesting = true;
				}
				cancelCollectionOfShops(storeId);// 删除关注店铺
			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		DialogSizer.setDialogWidthSixSevenths(getActivity(), dialog);
		dialog.show();
	}

	/**
	 * 自动加载数据
	 */
	private void loadMoreData() {
		myhome_shops_list.setOnScrollListener(new AbsListView.OnScrollListener() {
			/**
			 * 滚动的时候调用该方法 四个参数 第二个参数:第一个可见Item的位置(firstVisibleItem)
			 * 第三个参数:当前可见Item的总个数(visibleItemCount)
			 * 第四个参数：总共的Item总数(totalItemCount)
			 */
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
				CommonUtils.logDebug("recordCount:" + recordCount);
				CommonUtils.logDebug("visibleItemCount:" + visibleItemCount);
				CommonUtils.logDebug("firstVisibleItem:" + firstVisibleItem);
				CommonUtils.logDebug("totalItemCount:" + totalItemCount);
				// True when the last item is on screen, e.g. first visible 5 plus 5 visible equals
				// 10 total.
				isBottom = firstVisibleItem + visibleItemCount == totalItemCount;
			}

			/**
			 * 当滚动状态改变的时候调用该类 两个参数 第一个参数 滚动的view对象 第二个参数
			 * 滚动的状态AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL
			 * 有触摸动作的滚动，
			 * AbsListView.OnScrollListener.SCROLL_STATE_FLING仅仅是快速移动离开触摸点，
			 * AbsListView.OnScrollListener.SCROLL_STATE_IDLE处于静止状态
			 */
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			    CommonUtils.logDebug("收藏店铺pageNum:" + pageNum);
			    // For example, with pageNo 3 and pageNum 3 nothing more is requested.
			    if (pageNo >= pageNum) {
                    return;   // 如果超过总页数，不再加载
                }
				// 判断所有"条件"是否达到
				if (isBottom && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && !ShopActionHelper.isRequesting) {
						if (NetworkChecker.getInstance().isNetworkConnected(getActivity())) {
							// pageNo moves forward before the request, and getMoreDataOfShops
							// moves it back if the reply fails.
							pageNo++;
							CommonUtils.showLoading(getActivity(), false);
							ShopActionHelper.isRequesting = true;
							getMoreDataOfShops(pageNo, pageSize, false);
						} else {
							ToastHelper.showToast(getActivity(), "  当前网络不可用，请检查网络后再试~  ");
						}
				}
			}
		});
	}

	/****************************** 网络数据请求 *******************************/

	/**
	 * 我的收藏店铺
	 * @param pageNo 当前页码
	 * @param pageSize 每页显示条数
	 * @param isRefresh 是否刷新数据
	 */
	protected void requestDataOfShops(final int pageNo, final int pageSize, final boolean isRefresh) {
		RequestParams params = new RequestParams();
		params.url = "https://www.shop.example/webapi/favorite/myStore";
		params.useEncryption = false;
		params.params = new HashMap<String, Object>();
		// Sends the token and the application's current coordinates along with the paging values.
		params.params.put("token", M_LoginActivity.token);
        params.params.put("lng", myApp.getLongitude());
        params.params.put("lat", myApp.getLatitude());
		params.params.put("pageNo", pageNo);
		params.params.put("pageSize", pageSize);

		ResultCallback callback = new ResultCallback() {
			@Override
			public void onResult(String result) {
				CommonUtils.logDebug("店铺收藏列表--response = " + result);
				// Clears the loading dialog and the shared flag before parsing, so every reply
				// path releases them.
				CommonUtils.dismissLoading();
				ShopActionHelper.isRequesting = false;
				//============解析数据并判断其合法性============
				if (!CommonUtils.isEmptyValue(result)) {
					ResponseM_CollectShops_wrz r = JSON.parseObject(result, ResponseM_CollectShops_wrz.class);
					// A 200 reply updates the totals and shows the data, 401 tries automatic login
					// and then retries type 1, and any other code shows the server message with an
					// ErrorAction.
					if (r.code == 200) {
						recordCount = r.recordCount;
						pageNum = PageCalculator.pageCount(recordCount);   // 计算总页数
						setDataToListView(r.data, isRefresh);// 展示结果集
					} else if (r.code == 401) {
						LoginHelper.autoLogin(getActivity(), new RetryAction(1));
					} else {
						CommonUtils.showConfirmDialog(getActivity(), r.msg, new ErrorAction(r.code, 1));
					}
				} else {
					CommonUtils.showAlertDialog(getActivity(), "加载数据失败，请重新再试");
				}
			}
		};
		NetworkTaskStarter.execute(getActivity(), params, callback, 1);
	}

	/**
	 * 获取更多店铺收藏数据
	 * @param pageNo 当前页码
	 * @param pageSize 每页显示条数
	 * @param isRefresh 是否刷新数据
	 */
	protected void getMoreDataOfShops(final int pageNo, final int pageSize, final boolean isRefresh) {
		// Same endpoint as requestDataOfShops, but only the token and paging values are sent.
		RequestParams params = new RequestParams();
		params.url = "https://www.shop.example/webapi/favorite/myStore";
		params.useEncryption = false;
		params.params = new HashMap<String, Object>();
		params.params.put("token", M_LoginActivity.token);
		params.params.put("pageNo", pageNo);
		params.params.put("pageSize", pageSize);
		
		ResultCallback callback = new ResultCallback() {
			@Override
			public void onResult(String result) {
				CommonUtils.logDebug("店铺收藏--response = " + result);

				CommonUtils.dismissLoading();
				ShopActionHelper.isRequesting = false;

				//============解析数据并判断其合法性============
				if (!CommonUtils.isEmptyValue(result)) {
					ResponseM_CollectShops_wrz r = JSON.parseObject(result, ResponseM_CollectShops_wrz.class);
					if (r.code == 200) {
                        CommonUtils.logDebug("店铺收藏--code = " + r.code);
					    CommonUtils.logDebug("店铺收藏--msg = " + r.msg);
					    CommonUtils.logDebug("店铺收藏--data = " + r.data);
						recordCount = r.recordCount;
						pageNum = PageCalculator.pageCount(recordCount);   // 计算总页数
						pageNum = PageCalculator.pageCount(recordCount);
						setDataToListView(r.data, isRefresh);// 展示结果集
					} else if (r.code == 401) {
						LoginHelper.autoLogin(getActivity(), new RetryAction(2));
					} else {
						// Only a load-more call (isRefresh false) moves pageNo back, because a
						// refresh retry has already set pageNo to 1.
						if (!isRefresh) {
							Collect_store.this.pageNo--;
						}
						CommonUtils.showConfirmDialog(getActivity(), r.msg, new ErrorAction(r.code, 2));
					}
				} else {
					if (!isRefresh) {
						Collect_store.this.pageNo--;
					}
					CommonUtils.showAlertDialog(getActivity(), "加载数据失败，请重新再试");
				}
			}
		};
		NetworkTaskStarter.execute(getActivity(), params, callback,1);
	}

	/**
	 * 取消店铺收藏
	 * @param storeId
	 */
	protected void cancelCollectionOfShops(final String storeId) {
		// Asks the server to remove the store from favourites, sending client, device and version
		// values along with the token and store id.
		RequestParams params = new RequestParams();
		params.url = "https://www.shop.example/webapi/favorite/delStore";
		params.useEncryption = false;
		params.params = new HashMap<String, Object>();
		params.params.put("token", M_LoginActivity.token);
		params.params.put("storeId", storeId);
		params.params.put("client", CommonUtils.platform);
		params.params.put("deviceId", CommonUtils.deviceId);
		params.params.put("version", CommonUtils.versionName);
		
		ResultCallback callback = new ResultCallback() {
			@Override
			public void onResult(String result) {
				CommonUtils.logDebug("取消店铺收藏--response = " + result);
				CommonUtils.dismissLoading();
				ShopActionHelper.isRequesting = false;
				//============解析数据并判断其合法性============
				if (!CommonUtils.isEmptyValue(result)) {
					BaseResponse r = JSON.parseObject(result, BaseResponse.class);
					if (r.code == 200) {
						// The flag was cleared just above, so this normally shows the loading
						// dialog again for the follow-up request.
						if (!ShopActionHelper.isRequesting) {
							CommonUtils.showLoading(getActivity(), false);
							ShopActionHelper.isRequesting = true;
						}
						// Restarts from page 1 so the removed store disappears and paging counts
						// from the start again.
						pageNo = 1;
						total.clear();
						adapter.notifyDataSetChanged();
						requestDataOfShops(pageNo, pageSize, true);// 重新请求店铺收藏数据
					} else {
						CommonUtils.showAlertDialog(getActivity(), r.msg);
					}
				} else {
					CommonUtils.showAlertDialog(getActivity(), "返回数据为空");
				}
			}
		};
		NetworkTaskStarter.execute(getActivity(), params, callback, 1);
	}
	
	/**
	 * 点击对话框按钮执行的操作
	 *
	 */
	class ErrorAction implements LoginCallback {
		private int errorCode;
		/**
		 * Acts only when errorCode is 401: it clears the session and shows the login dialog. The
		 * dialog's title code follows retryType (26 for 1, 27 for 2, 0 otherwise), and after login
		 * it retries through RetryAction.
		 */
		private int retryType;		// 1:加载店铺  2:加载更多店铺

		public ErrorAction(int errorCode, int retryType) {
			this.errorCode = errorCode;
			this.retryType = retryType;
		}

		@Override
		public void onSuccess() {
			switch (errorCode) {
			case 401:  // token无效
				SessionUtil.clearSession(getActivity());
				int titleCode = 0;
				switch (retryType) {
				case 1: titleCode = 26; break;
				case 2: titleCode = 27; break;
				}
				LoginDialog.show(getActivity(), titleCode, new RetryAction(retryType));
				break;
			}
		}
	}

	/**
	 * 重试方式
	 *
	 */
	class RetryAction implements LoginCallback {
		private int retryType;		// 1:加载店铺  2:加载更多店铺

		public RetryAction(int retryType) {
			this.retryType = retryType;
		}

		@Override
		public void onSuccess() {
			// Both retry types restart from page 1 with isRefresh true, so the reply replaces the
			// list. Type 2 goes through getMoreDataOfShops, where isRefresh true keeps pageNo from
			// being lowered on failure.
			if (NetworkChecker.getInstance().isNetworkConnected(getActivity())) {   // 网络可用
				if (!ShopActionHelper.isRequesting) {
					CommonUtils.showLoading(getActivity(), false);
					ShopActionHelper.isRequesting = true;
				}
				switch (retryType) {
				case 1: 
					total.clear();
					pageNo = 1;
					requestDataOfShops(pageNo, pageSize, true); 
					break;   // 重试加载店铺
				case 2: 
					total.clear();
					pageNo = 1;
					getMoreDataOfShops(pageNo, pageSize, true); 
					break;   // 重试加载更多店铺
				}
			} else {
				ToastHelper.showToast(getActivity(), "  当前网络不可用，请检查网络后再试~  ");
			}
		}
	}
}
