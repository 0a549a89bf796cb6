/*
 * Shows the comments for one goods item, requested with commentType 1 and ten per page, in a
 * scrolling list. onCreateView takes the goods id from the host activity's intent, resets paging
 * and loads page 1; a scroll listener loads the next page when the list stops at its last row.
 * getMassage sends the request, and a 200 response goes to initMassage, which merges the rows into
 * total, refreshes MyAdapter and only then dismisses the dialog and clears
 * ShopActionHelper.isRequesting. Other and empty responses clear the flag in the callback itself.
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

public class GoodSayFragment extends Fragment {

	private View view;
	/**
	 * Static, so one page counter is shared by every instance of this fragment; onCreateView
	 * resets it to 1 when a goods id is present.
	 */
	private static int pageNo = 1;
	private int pageSize = 10;

	@ViewInject(R.id.good_listView1)
	private ListView good_listView1;

	private List<CommentData> data;
	/**
	 * True while the last row is visible; written by onScroll, read when scrolling stops.
	 */
	private boolean is_divpage;
	private CommentMessage allMassage;
	private MyAdapter adapter;
	String goodsId;
	
	/**
	 * Rows loaded so far; the adapter holds this same list object once bindDate has run.
	 */
	List<CommentData> total = new ArrayList<CommentData>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.an_goodfragment, null);
		ViewUtils.inject(this, view);
		
		goodsId = getActivity().getIntent().getStringExtra("GOODSID");
		adapter = new MyAdapter();
		if (goodsId != null) {
			// Resetting here makes a recreated view start from page 1 instead of appending to old
			// rows.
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
					// Example: with pageCount 3, idle stops at the bottom load pages 2 and 3, then
					// nothing more. pageNo is raised before the call because getMassage reads it.
					if (pageNo < allMassage.pageCount) {
						if(!ShopActionHelper.isRequesting){
							CommonUtils.showLoading(getActivity(), true);
							ShopActionHelper.isRequesting = true;
							pageNo++;
							getMassage(goodsId,false);
						}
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

	// loads the current page of positive comments
	private void getMassage(String id,final boolean first) {
		RequestParams params = new RequestParams();
		params.url = "http://www.shop.example/webapi/goods/getCommentList";
		params.useEncryption = false;
		params.params = new HashMap<String, Object>();
		params.params.put("goodsId", id);
		// Read at call time, so the counter must already hold the wanted page.
		params.params.put("pageNo", pageNo);
		params.params.put("pageSize", pageSize);
		params.params.put("commentType", 1);
		ResultCallback callback = new ResultCallback() {
			@Override
			public void onResult(String response) {
				CommonUtils.logDebug("response =好评 " + response);
				// On this path the flag and dialog are cleared only in the branches below that
				// skip initMassage; the 200 branch leaves that to initMassage.
				if (!CommonUtils.isEmptyValue(response)) {
					CommentMessage all = JSON.parseObject(response,
							CommentMessage.class);
					switch (all.code) {
					case 200:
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
		NetworkTaskStarter.execute(getActivity(), params, callback, 1);
	}

	private void initMassage(final CommentMessage all, boolean first) {
		allMassage = all;
		data = ListNullChecker.nullIfEmpty(all.data);
		if (data != null) {
			// The first page makes the response's own list the total, so later pages append to it;
			// a null data leaves total as it was.
			if (first) {
				total = all.data;
			}else{
				total.addAll(all.data);
			}
		}
		adapter.bindDate(total);
		// Attached only on page 1; later pages rely on notifyDataSetChanged over the same adapter.
		if (pageNo == 1) {
			good_listView1.setAdapter(adapter);
		}
		adapter.notifyDataSetChanged();
		// Cleared only after the list is refreshed, so no scroll load can start while rows are
		// being merged.
		CommonUtils.dismissLoading();
		ShopActionHelper.isRequesting = false;
	}

	/**
	 * getCount reads the list given by bindDate, which initMassage calls before attaching this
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
			// Returns the position itself, not the comment.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			GoodSayViewHolder holder = null;
			// Inflates and looks up child views only for a new row; recycled rows reuse the holder
			// kept in the tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.discuss_fragment, null);
				holder = new GoodSayViewHolder();
				holder.userNameText = (TextView) convertView.findViewById(R.id.discuss_textview1);
				holder.createTimeText = (TextView) convertView.findViewById(R.id.discuss_textview2);
				holder.contentText = (TextView) convertView.findViewById(R.id.discuss_text1);
				holder.specText = (TextView) convertView.findViewById(R.id.discuss_text2);
				holder.orderTimeText = (TextView) convertView.findViewById(R.id.discuss_text3);
				convertView.setTag(holder);
			} else {
				holder = (GoodSayViewHolder) convertView.getTag();
			}

			holder.contentText.setText(list.get(position).content);
			// Only an exactly empty specinfo hides the line. Each "&nbsp" is replaced by a space.
			if ("".equals(list.get(position).specinfo)) {
				holder.specText.setVisibility(View.GONE);
			} else {
				holder.specText.setVisibility(View.VISIBLE);
				StringBuffer sb1 = new StringBuffer(list.get(position).specinfo
						.replaceAll("&nbsp", " "));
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
				holder.orderTimeText.setText(getString(R.string.dis_orderTime) + sb.toString());
			} else {
				holder.orderTimeText.setText("");
			}
			return convertView;
		}

	}

	/**
	 * Child views of one row; this layout's rating bar is not used here.
	 */
	public final class GoodSayViewHolder {
		public TextView userNameText;
		public TextView createTimeText;
		public TextView contentText;
		public TextView specText;
		public TextView orderTimeText;
	}

}
