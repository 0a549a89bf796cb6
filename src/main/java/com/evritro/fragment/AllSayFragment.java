/*
 * Shows a product's comments in pages of ten, appending each page to one list. The goods id comes
 * from the host activity's GOODSID extra; without it nothing loads. When scrolling stops, the
 * listener requests the next page if the last loaded row is visible, more pages remain and no
 * request is running. loadPage sets the loading flag and the callback clears it. On success the
 * callback appends the results and refreshes the adapter; on failure it steps pageNo back so the
 * same page is tried again.
 */
package com.evritro.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.jallano.sidepurchase.R;

import com.evritro.bean.CommentMessage;
import com.evritro.bean.CommentMessage.CommentData;
import com.alibaba.fastjson.JSON;

import common.http.NetworkTaskStarter;
import common.http.RequestParams;
import common.http.ResultCallback;
import common.util.CommonUtils;
import common.util.ShopActionHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 全部评价：不分好评、中评、差评，滑到底部加载下一页
 */
public class AllSayFragment extends Fragment {

	private int pageNo = 1;
	/**
	 * Page total reported by the server. It stays 0 until the first good reply, which blocks any
	 * further page until then.
	 */
	private int pageCount;
	private boolean loading;
	private String goodsId;
	private ListView listView;
	private List<CommentData> total = new ArrayList<CommentData>();
	private ArrayAdapter<CommentData> adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.an_goodfragment, null);
		listView = (ListView) view.findViewById(R.id.good_listView1);
		// Resource id 0 is never inflated because getView is overridden. The adapter shares the
		// total list, so appended comments appear after notifyDataSetChanged.
		adapter = new ArrayAdapter<CommentData>(getActivity(), 0, total) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = LayoutInflater.from(getActivity()).inflate(R.layout.discuss_fragment, null);
				}
				CommentData comment = getItem(position);
				((TextView) convertView.findViewById(R.id.discuss_textview1)).setText(comment.fromUser);
				((TextView) convertView.findViewById(R.id.discuss_text1)).setText(comment.content);
				TextView specText = (TextView) convertView.findViewById(R.id.discuss_text2);
				specText.setVisibility("".equals(comment.specinfo) ? View.GONE : View.VISIBLE);
				// Every field is set or cleared on each bind, since a recycled convertView may
				// still show another comment's text.
				if (comment.specinfo != null) {
					specText.setText(comment.specinfo.replaceAll("&nbsp", " "));
				} else {
					specText.setText("");
				}
				if (comment.createTime != null) {
					((TextView) convertView.findViewById(R.id.discuss_textview2))
							.setText(ShopActionHelper.formatDateDash(comment.createTime));
				} else {
					((TextView) convertView.findViewById(R.id.discuss_textview2)).setText("");
				}
				if (comment.orderTime != null) {
					((TextView) convertView.findViewById(R.id.discuss_text3)).setText(getString(R.string.dis_orderTime)
							+ ShopActionHelper.formatDateDash(comment.orderTime));
				} else {
					((TextView) convertView.findViewById(R.id.discuss_text3)).setText("");
				}
				return convertView;
			}
		};
		listView.setAdapter(adapter);
		goodsId = getActivity().getIntent().getStringExtra("GOODSID");
		if (goodsId != null) {
			loadPage();
		}
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Example: with 10 comments loaded, the last visible position must be 9. At pageNo
				// 3 of pageCount 3, nothing more loads.
				if (scrollState == SCROLL_STATE_IDLE && view.getLastVisiblePosition() == total.size() - 1
						&& pageNo < pageCount && !loading) {
					// pageNo advances before loadPage reads it; the callback undoes this if the
					// page fails.
					pageNo++;
					loadPage();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
		return view;
	}

	private void loadPage() {
		loading = true;
		RequestParams params = new RequestParams();
		params.url = "http://www.shop.example/webapi/goods/getCommentList";
		params.useEncryption = false;
		params.params = new HashMap<String, Object>();
		params.params.put("goodsId", goodsId);
		params.params.put("pageNo", pageNo);
		params.params.put("pageSize", 10);
		NetworkTaskStarter.execute(getActivity(), params, new ResultCallback() {
			@Override
			public void onResult(String response) {
				// Cleared on every reply, so a later scroll can request again.
				loading = false;
				if (!CommonUtils.isEmptyValue(response)) {
					CommentMessage all = JSON.parseObject(response, CommentMessage.class);
					// Only code 200 with data counts as success. pageCount is refreshed from each
					// such reply.
					if (all.code == 200 && all.data != null) {
						pageCount = all.pageCount;
						total.addAll(all.data);
						adapter.notifyDataSetChanged();
					} else if (pageNo > 1) {
						pageNo--;
					}
				} else if (pageNo > 1) {
					pageNo--;
				}
			}
		}, 1);
	}
}
