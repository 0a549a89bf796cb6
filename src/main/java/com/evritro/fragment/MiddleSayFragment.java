/*
 * Shows the comments for one goods item, requested with commentType 0, in a paged list with star
 * ratings. onCreateView reads the goods id from the host activity's intent, resets paging and
 * loads page 1; a scroll listener loads the next page when the list rests at its last row.
 * getMassage sends each request and its callback passes a 200 response to initMassage, which
 * replaces or extends total and refreshes MyAdapter. ShopActionHelper.isRequesting is set before a
 * request and cleared in every branch of the callback, and scroll loads wait while it is set.
 */
package com.evritro.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.jallano.sidepurchase.R;

import com.evritro.bean.CommentMessage;
import com.evritro.bean.CommentMessage.CommentData;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import common.http.NetworkTaskStarter;
import common.http.RequestParams;
import common.http.ResultCallback;
import common.util.CommonUtils;
import common.util.ListNullChecker;
import common.util.ShopActionHelper;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MiddleSayFragment extends Fragment {

	private View view;
	@ViewInject(R.id.good_listView1)
	private ListView good_listView1;
	/**
	 * Static, so one page counter is shared by every instance of this fragment; onCreateView
	 * resets it to 1 when a goods id is present.
	 */
	private static int pageNo = 1;
	private int pageSize = 10;
	private List<CommentData> data;
	/**
	 * True while the last row is visible; onScroll writes it and onScrollStateChanged reads it.
	 */
	private boolean is_divpage;
	/**
	 * Last successful response; its pageCount bounds scroll paging.
	 */
	private CommentMessage allMassage;
	String goodsId;
	/**
	 * Rows loaded so far; the adapter holds this same list object, so appended rows show after
	 * notifyDataSetChanged.
	 */
	List<CommentData> total = new ArrayList<CommentData>();
	private MyAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.an_goodfragment, null);
		ViewUtils.inject(this, view);
		goodsId = getActivity().getIntent().getStringExtra("GOODSID");

		adapter = new MyAdapter();
		if (goodsId != null) {
			// Without this reset a recreated view would carry on from the last page reached and
			// append to old rows.
			pageNo = 1;
			total.clear();
			if(!ShopActionHelper.isRequesting){
				CommonUtils.showLoading(getActivity(), true);
				ShopActionHelper.isRequesting = true;
			}
			// Sent even when the flag was already set; then this call neither shows the dialog nor
			// sets the flag.
			getMassage(goodsId,true);
		}
		good_listView1.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (is_divpage && scrollState == SCROLL_STATE_IDLE) {
					// Example: with pageCount 3 and pageNo 1, two idle stops at the bottom load
					// pages 2 and 3, after which nothing more loads. pageNo is raised first
					// because getMassage reads it.
					if (pageNo < allMassage.pageCount && !ShopActionHelper.isRequesting) {
						CommonUtils.showLoading(getActivity(), true);
						ShopActionHelper.isRequesting = true;
						pageNo++;
						getMassage(goodsId,false);
					}

				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Example: rows 20 to 29 visible out of 30 gives 20 + 10 == 30, so the list is at
				// its end.
				is_divpage = firstVisibleItem + visibleItemCount == totalItemCount;
			}
		});

		return view;
	}

	// loads the current page of neutral comments
	private void getMassage(String id,final boolean first) {
		RequestParams param = new RequestParams();
		param.url = "http://www.shop.example/webapi/goods/getCommentList";
		param.useEncryption = false;
		param.params = new HashMap<String, Object>();
		param.params.put("goodsId", id);
		// The page number is read at call time, so the counter must already hold the wanted page.
		param.params.put("pageNo", pageNo);
		param.params.put("pageSize", pageSize);
		param.params.put("commentType", 0);
		ResultCallback cb = new ResultCallback() {
			@Override
			public void onResult(String response) {
				CommonUtils.logDebug("response =中评 " + response);
				// Each branch below dismisses the dialog and clears the flag, so an empty or
				// failed response does not block later scroll loads.
				if (!CommonUtils.isEmptyValue(response)) {
					CommentMessage all = JSON.parseObject(response,
							CommentMessage.class);
					switch (all.code) {
					case 200:
						// The flag is cleared before the rows are merged.
						CommonUtils.dismissLoading();
						ShopActionHelper.isRequesting = false;
						initMassage(all, first);
						break;
					default:
						CommonUtils.dismissLoading();
						ShopActionHelper.isRequesting = false;
						break;

					}
				}else{
					CommonUtils.dismissLoading();
					ShopActionHelper.isRequesting = false;
				}
			}
		};
		NetworkTaskStarter.execute(getActivity(), param, cb, 1);
	}

	private void initMassage(final CommentMessage all, boolean replace) {
		allMassage = all;
		data = ListNullChecker.nullIfEmpty(all.data);
		if (data != null) {
			// The first page makes the response's own list the total, so later pages append to it;
			// a null data leaves total unchanged.
			if (replace) {
				total = all.data;
			}else{
				total.addAll(all.data);
			}
		}
		adapter.bindDate(total);
		// Attached only on page 1; later pages rely on notifyDataSetChanged over the same adapter
		// and list.
		if (pageNo == 1) {
			good_listView1.setAdapter(adapter);
		}

		adapter.notifyDataSetChanged();
	}

	/**
	 * getCount reads the list given by bindDate, which initMassage calls before it attaches this
	 * adapter.
	 */
	class MyAdapter extends BaseAdapter {

		List<CommentData> list;

		@Override
		public int getCount() {
			return list.size();
		}

		public void bindDate(List<CommentData> list) {
			this.list = list;
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself, not the comment at it.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			MiddleSayViewHolder holder = null;
			// A row view is inflated only when none is recycled; its child views are looked up
			// once and kept as the tag for reuse.
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.discuss_fragment, null);
				holder = new MiddleSayViewHolder();
				holder.ratingBar = (RatingBar) convertView
						.findViewById(R.id.discuss_goodsSuite);
				holder.userNameText = (TextView) convertView
						.findViewById(R.id.discuss_textview1);
				holder.createTimeText = (TextView) convertView
						.findViewById(R.id.discuss_textview2);
				holder.contentText = (TextView) convertView
						.findViewById(R.id.discuss_text1);
				holder.specText = (TextView) convertView.findViewById(R.id.discuss_text2);
				holder.orderTimeText = (TextView) convertView
						.findViewById(R.id.discuss_text3);
				convertView.setTag(holder);
			} else {
				holder = (MiddleSayViewHolder) convertView.getTag();
			}
			// "0" shows 2.5 stars and "1" shows 5; "-1" or any other value shows 0. A null score
			// shows 0.
			String gevalScores = list.get(position).gevalScores;
			if (gevalScores != null) {
				float rating;
				if (gevalScores.equals("0")) {
					rating = 2.5f;
				} else if (gevalScores.equals("1")) {
					rating = 5f;
				} else if (gevalScores.equals("-1")) {
					rating = 0;
				} else {
					rating = 0;
				}
				holder.ratingBar.setRating(rating);
			} else {
				holder.ratingBar.setRating(0);
			}
			StringBuffer sb1 = null;
			holder.contentText.setText(list.get(position).content);
			// Only an exactly empty specinfo hides the line. Each "&nbsp" is replaced by a space.
			if ("".equals(list.get(position).specinfo)) {
				holder.specText.setVisibility(View.GONE);
			} else {
				holder.specText.setVisibility(View.VISIBLE);
				sb1 = new StringBuffer(list.get(position).specinfo.replaceAll(
						"&nbsp", " "));
				holder.specText.setText(sb1);
			}
			holder.userNameText.setText(list.get(position).fromUser);
			// A missing time clears the text so a recycled row does not keep an earlier comment's
			// time.
			if (list.get(position).createTime != null) {
				StringBuffer sb = ShopActionHelper.formatDateDash(list.get(position).createTime);
				holder.createTimeText.setText(sb.toString());
			} else {
				holder.createTimeText.setText("");
			}
			if (list.get(position).orderTime != null) {
				StringBuffer sb = ShopActionHelper.formatDateDash(list.get(position).orderTime);
				// The order time follows the dis_orderTime string resource's text.
				holder.orderTimeText.setText(getString(R.string.dis_orderTime)
						+ sb.toString());
			} else {
				holder.orderTimeText.setText("");
			}

			return convertView;
		}

	}

	/**
	 * Child views of one row, stored as that row's tag by getView.
	 */
	public final class MiddleSayViewHolder {
		public TextView userNameText;
		public TextView createTimeText;
		public TextView contentText;
		public TextView specText;
		public RatingBar ratingBar;
		public TextView orderTimeText;
	}

}
