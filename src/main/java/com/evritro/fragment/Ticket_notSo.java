/*
 * Shows the user's vouchers for request state "1" in a list that loads one more page each time it
 * is scrolled to the bottom. onActivityCreated starts at page 1 and calls getJson. The scroll
 * listener raises pageNo and calls getJson again once the bottom is reached and the last page had
 * rows. The callback sends a 200 reply to setData, a 401 to auto-login that retries through
 * RetryAction, and any other failure to an alert. The loading dialog and the shared
 * ShopActionHelper.isRequesting flag are set before a request and cleared once a non-401 reply is
 * handled.
 */
package com.evritro.fragment;

import com.alibaba.fastjson.JSON;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import cn.jallano.sidepurchase.R;

import com.evritro.adapter.MyAdapter;
import com.evritro.adapter.ViewHolder;
import com.evritro.bean.MyVoucher;
import com.evritro.bean.MyVoucher.Data;
import com.evritro.view.M_LoginActivity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import common.http.NetworkTaskStarter;
import common.http.RequestParams;
import common.http.ResultCallback;
import common.util.CommonUtils;
import common.util.ListNullChecker;
import common.util.LoginCallback;
import common.util.LoginHelper;
import common.util.NetworkChecker;
import common.util.ShopActionHelper;
import common.util.ToastHelper;

import java.util.HashMap;
import java.util.List;

/** 优惠券 ：目前可用fragment */
public class Ticket_notSo extends Fragment {
	@ViewInject(R.id.ticket_listview)
	private ListView comment_listview;// 代金券listview
	/**
	 * Created once, on the first page that has data; later pages only rebind it and notify it of
	 * the change.
	 */
	private Adapters<Data> adapter;// 适配器
	/**
	 * Static, so every instance of this fragment shares it; onActivityCreated resets it to 1
	 * before the first request.
	 */
	private static int pageNo = 1;// 请求页码给后台
	/**
	 * Set together with pageNum to pageNo + 1 each time a page comes back non-empty. A page that
	 * comes back empty leaves both unchanged, and that stops further paging.
	 */
	private int pageCount;// 判断是第几页
	/**
	 * Written by onScroll and read by onScrollStateChanged, so the next page loads only when the
	 * list rests idle with its last row visible.
	 */
	private boolean is_divpage;// 判断listview是否滑到最底端
	private int pageNum;// 最大页数
	private View v;
	private RelativeLayout ticketv_emptyInfo;
	private TextView empty_text;
	private ImageView empty_image;
	/**
	 * Holds all rows loaded so far. For the first page it is the same list object the response
	 * supplied, and later pages are appended to it.
	 */
	private List<Data> total;
	private List<Data> data;
	/**
	 * True while page 1 is loading. It decides whether setData builds the list or appends to it,
	 * and whether a failure rolls pageNo back.
	 */
	private boolean isFirstPage;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		v = inflater.inflate(R.layout.ticket_notso, null);
		ViewUtils.inject(this, v);
		findViewById();
		return v;
	}

	/** 加载控件 和设置监听 */
	private void findViewById() {
		comment_listview = (ListView) v.findViewById(R.id.ticket_listview);
		ticketv_emptyInfo = (RelativeLayout) v
				.findViewById(R.id.ticketv_emptyInfo);
		empty_text = (TextView) v.findViewById(R.id.empty_text);
		empty_image = (ImageView) v.findViewById(R.id.empty_image);
		// Holds back the next page until the user stops scrolling at the bottom, rather than
		// requesting on every scroll frame.
		comment_listview.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Example: page 1 returned rows, so pageNum is 2 and pageNo is 1; with the last
				// row visible and the list idle, this passes and page 2 is requested.
				if (pageNo < pageNum && is_divpage
						&& scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
					if (pageNo < pageCount) {
						if (NetworkChecker.getInstance().isNetworkConnected(
								getActivity())) {
							// Raised before the request goes out; getJson's failure branches lower
							// it again so the same page can be retried.
							pageNo++;
							// Shows the dialog only if no other request has already claimed the
							// shared flag.
							if (!ShopActionHelper.isRequesting) {
								CommonUtils.showLoading(getActivity(), true);
								ShopActionHelper.isRequesting = true;
							}
							isFirstPage = false;
							getJson();
						} else {
							ToastHelper
									.showToast(getActivity(), "  当前网络不可用，请检查网络后再试~  ");
						}
					} else {
						ToastHelper.showToast(getActivity(), "  当前网络不可用，请检查网络后再试~  ");
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Example: rows 10 to 14 visible out of 15 gives 10 + 5 == 15, so the bottom is
				// reached. The check on totalItemCount > 0 keeps an empty list from counting as
				// the bottom.
				if (firstVisibleItem + visibleItemCount == totalItemCount
						&& totalItemCount > 0) {
					is_divpage = true;
				} else {
					is_divpage = false;
				}
			}
		});
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (NetworkChecker.getInstance().isNetworkConnected(getActivity())) {
			if (!ShopActionHelper.isRequesting) {
				CommonUtils.showLoading(getActivity(), true);
				ShopActionHelper.isRequesting = true;
			}
			isFirstPage = true;
			// Restarts at page 1 because the static counter may still hold a value from an earlier
			// instance.
			pageNo = 1;
			getJson();
		} else {
			ToastHelper.showToast(getActivity(), "  当前网络不可用，请检查网络后再试~  ");
		}
	}

	/** 获取json */
	private void getJson() {
		RequestParams params = new RequestParams();
		params.params = new HashMap<String, Object>();
		params.params.put("token", M_LoginActivity.token);
		// State "1" selects the vouchers this fragment lists; the other fragment sends "3" to the
		// same endpoint.
		params.params.put("state", "1");
		params.params.put("pageNo", pageNo);
		params.url = "https://www.voucher-shop.example/webapi/voucher/getMyVoucher";
		params.useEncryption = false;
		ResultCallback callback = new ResultCallback() {
			private MyVoucher myVoucher;

			@Override
			public void onResult(String response) {
				CommonUtils.logDebug("response =代金券未过期 " + response);
				// An empty response is handled like an error code: the page number is rolled back
				// and a generic failure alert is shown.
				if (!CommonUtils.isEmptyValue(response)) {
					myVoucher = JSON.parseObject(response, MyVoucher.class);
					if (myVoucher.code == 200) {
						setData(myVoucher);
					} else if (myVoucher.code == 401) {
						// Leaves the loading dialog and the isRequesting flag untouched;
						// RetryAction reissues the same pageNo after login succeeds.
						LoginHelper.autoLogin(getActivity(), new RetryAction());
					} else {
						// Only a scroll-triggered request has raised pageNo, so only that case
						// lowers it back; page 1 stays at 1.
						if (!isFirstPage) {
							pageNo--;
						}
						CommonUtils.showAlertDialog(getActivity(),
								myVoucher.msg);
						CommonUtils.dismissLoading();
						ShopActionHelper.isRequesting = false;
					}
				} else {
					if (!isFirstPage) {
						pageNo--;
					}
					CommonUtils.dismissLoading();
					ShopActionHelper.isRequesting = false;
					CommonUtils.showAlertDialog(getActivity(), "加载数据失败，请重新再试");
				}
			}
		};
		NetworkTaskStarter.execute(getActivity(), params, callback, 1);
	}

	/** 设置获取的数据 */
	private void setData(MyVoucher myVoucher) {
		// The first page builds the header, adapter and empty state. Later pages only append to
		// total.
		if (isFirstPage) {
			// A null result, whether the data was missing or empty, shows the empty-state view
			// instead of the list.
			data = ListNullChecker.nullIfEmpty(myVoucher.data);
			if (data != null) {
				TextView guize = new TextView(getActivity());// 使用规则
				Drawable rulesIcon = getResources().getDrawable(R.drawable.zhuce2);
				// setCompoundDrawables draws using the drawable's own bounds, so without these
				// bounds the icon would not appear.
				rulesIcon.setBounds(0, 0, rulesIcon.getMinimumWidth(),
						rulesIcon.getMinimumHeight());
				guize.setCompoundDrawables(rulesIcon, null, null, null);// 设置左图片
				guize.setCompoundDrawablePadding(5);
				guize.setTextSize(14);
				guize.setText("使用规则");
				RelativeLayout rulesHeader = new RelativeLayout(getActivity());
				LayoutParams rlp = new LayoutParams(LayoutParams.WRAP_CONTENT,
						LayoutParams.WRAP_CONTENT);
				rlp.addRule(RelativeLayout.CENTER_VERTICAL);
				rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,
						RelativeLayout.TRUE);
				rlp.setMargins(0, 15, 10, -10);
				rulesHeader.addView(guize, rlp);
				// Added before setAdapter, since older ListView versions reject headers added
				// after an adapter is set. It runs only on this first-page path, so the header is
				// added once.
				comment_listview.addHeaderView(rulesHeader);
				// Example: page 1 with rows gives pageCount = pageNum = 2, which allows exactly
				// one more request until that page also returns rows.
				pageCount = pageNum = pageNo + 1;
				total = data;
				adapter = new Adapters<Data>(getActivity(), total);
				adapter.bindDate(total);
				comment_listview.setAdapter(adapter);
			} else {
				ticketv_emptyInfo.setVisibility(View.VISIBLE);
				empty_image.setImageResource(R.drawable.empty_myquan);
				empty_text.setText("亲，您还没有任何现金券\n赶快去抢吧!");
			}
		} else {
			if (ListNullChecker.nullIfEmpty(myVoucher.data) != null) {
				pageCount = pageNum = pageNo + 1;
			}
			// Appends to the same list the adapter holds, so notifyDataSetChanged shows the new
			// rows without creating a new adapter.
			total.addAll(myVoucher.data);
			adapter.bindDate(total);
			adapter.notifyDataSetChanged();
		}
		// Reached after both the first-page and the append paths, ending the request started by
		// onActivityCreated or the scroll listener.
		CommonUtils.dismissLoading();
		ShopActionHelper.isRequesting = false;
	}

	/** Adapter *************************************** */
	class Adapters<T> extends MyAdapter<T> {
		/**
		 * The list that getView reads rows from, set through bindDate rather than taken from the
		 * superclass's objects.
		 */
		List<Data> list;

		public Adapters(Context context, List<T> objects) {
			super(context, objects);
		}

		public void bindDate(List<Data> list) {
			this.list = list;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses convertView through ViewHolder when one is passed, so each field of
			// coupon_item is reset for the row at position.
			ViewHolder holder = ViewHolder.obtain(mContext, convertView,
					parent, R.layout.coupon_item, position);
			TextView shop_name;// 商家名称
			TextView pay_rmb;// 使用价格
			TextView full_user;// 满多少
			TextView over_date;// 有效期至
			TextView is_overplus;// 是否过期
			ImageView big_qiang;// 中间抢
			ImageView big_quan1;// 券1
			ImageView big_quan2;// 券2
			ImageView big_line;// 分隔线

			shop_name = (TextView) holder.findView(R.id.big_storename);
			pay_rmb = (TextView) holder.findView(R.id.big_nomery);
			is_overplus = (TextView) holder.findView(R.id.big_overplus);
			full_user = (TextView) holder.findView(R.id.full_to_user);
			over_date = (TextView) holder.findView(R.id.use_data);
			big_qiang = (ImageView) holder.findView(R.id.big_qiang);
			big_quan1 = (ImageView) holder.findView(R.id.big_quan1);
			big_quan2 = (ImageView) holder.findView(R.id.big_quan2);
			big_line = (ImageView) holder.findView(R.id.big_line);

			full_user.setText(list.get(position).desc);
			String date = list.get(position).endDate;
			// A voucher with no end date gets an empty label, so a recycled row does not keep an
			// older date.
			if (CommonUtils.nullIfEmpty(date) != null) {
				over_date.setText("有效期至："
						+ ShopActionHelper.formatDateDash(date));
			} else {
				over_date.setText("");
			}
			shop_name.setText(list.get(position).storeName);
			pay_rmb.setText(list.get(position).voucherPrice);
			return holder.getRootView();
		}
	}

	/** 监听登录检测 */
	class RetryAction implements LoginCallback {

		@Override
		public void onSuccess() {
			// Reissues the request with the current pageNo and isFirstPage after auto-login, so
			// the same page is fetched again.
			getJson();
		}
	}
}
