/*
 * Shows the signed-in user's product browsing history as a paged list and lets the user clear it.
 * onResume reloads page 1 through loadHistory every time the screen becomes visible; its callback
 * stores the page number and page count, then hands the parsed response to bindData, which either
 * rebuilds the adapter or appends to it. The scroll listener asks for the next page once the list
 * is idle at its end, gated by the shared loading flag and pageCount. Both network calls answer a
 * 401 code with auto-login and a RetryAction that repeats the failed request, and tapping a row
 * opens the goods detail screen.
 */
package com.evritro.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jallano.sidepurchase.R;

import com.alibaba.fastjson.JSON;
import com.evritro.adapter.Search_historyAdapter;
import com.evritro.application.DemoApplication;
import com.evritro.application.SysApplication;
import com.evritro.bean.Search_Goods;
import com.evritro.bean.UmengEvent;
import com.umeng.analytics.MobclickAgent;

import common.http.NetworkTaskStarter;
import common.http.RequestParams;
import common.http.ResultCallback;
import common.util.CommonUtils;
import common.util.DialogSizer;
import common.util.HomeNavigator;
import common.util.ListNullChecker;
import common.util.LoginHelper;
import common.util.OnAction;
import common.util.ToastHelper;

import info.response.BaseResponse;

import java.util.HashMap;
import java.util.List;

public class PC_BHistory_Activity extends Activity implements View.OnClickListener {

	private ImageView backButton;
	private TextView clearButton;

	private RelativeLayout emptyLayout;
	private TextView emptyText;
	private ImageView emptyImage;

	private ListView listView;

	private DemoApplication app;

	/**
	 * Last parsed server reply, written by the loadHistory callback and read by bindData for its
	 * data list.
	 */
	private Search_Goods response;
	private Search_historyAdapter<Search_Goods.Datas> adapter;
	/**
	 * Rows shown by the adapter and indexed by item clicks; assigned only when a non-empty first
	 * page arrives, and later pages are appended to it.
	 */
	private List<Search_Goods.Datas> browseDatas;
	private List<Search_Goods.Datas> list;

	/**
	 * Last page loaded successfully. The callback writes it only on code 200, so a failed request
	 * leaves it unchanged and the next scroll asks for the same page again.
	 */
	private int pageNo = 1;
	private int pageSize = 10;
	private int pageCount;
	/**
	 * Set by onScroll and read when scrolling stops, so a next-page load needs the list to be both
	 * at its end and idle.
	 */
	private boolean atBottom;
	/**
	 * Only the first scroll-triggered load shows a loading dialog; the flag is never set back to
	 * true, so later page loads run without one.
	 */
	private boolean firstPage = true;
	/**
	 * True from the moment a request is sent until its callback runs, so idle events in between
	 * cannot send duplicate page requests.
	 */
	private boolean loading;

	private double longitude;
	private double latitude;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SysApplication.getInstance().addActivity(this);
		setContentView(R.layout.pc_browse_history);

		app = (DemoApplication) getApplication();
		longitude = app.getLongitude();
		latitude = app.getLatitude();

		initViews();

		initScrollListener();

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Starting again from page 1 makes bindData replace the adapter, so the list never
		// duplicates rows loaded before the activity was paused.
		pageNo = 1;
		CommonUtils.showLoading(this, true);
		loadHistory(pageNo, pageSize, true);
		MobclickAgent.onResume(this);
		UmengEvent.getInstance().Event(this, UmengEvent.getInstance().CHECKHISTORY);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	public void initViews() {
		backButton = (ImageView) findViewById(R.id.personalcenter_browseHistory_back);
		clearButton = (TextView) findViewById(R.id.tv_browseHistory_clear);

		listView = (ListView) findViewById(R.id.pc_myhome_browse_history);

		emptyLayout = (RelativeLayout) findViewById(R.id.tv_browseHistory_informEmpity);
		emptyText = (TextView) findViewById(R.id.empty_text);
		emptyImage = (ImageView) findViewById(R.id.empty_image);

		bindListeners();
	}

	public void bindListeners() {
		backButton.setOnClickListener(this);
		clearButton.setOnClickListener(this);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Rows without a goodsId ignore taps; IsBackHome is set on the detail class before
				// it is launched.
				if (browseDatas.get(position).goodsId != null) {
					GoodDerailActivity.IsBackHome = false;
					Intent intent = new Intent();
					intent.setClass(getApplicationContext(), GoodDerailActivity.class);
					intent.putExtra("GOODSID", browseDatas.get(position).goodsId);
					startActivity(intent);
				}
			}
		});

	}

	/**
	 * With firstPage true, nullIfEmpty turns an empty data list into null, which shows the empty
	 * view; otherwise it builds a new adapter. With false, the page is appended to the rows the
	 * first page created and the adapter is notified. Both paths close the loading dialog.
	 */
	private void bindData(boolean firstPage) {
		if (firstPage) {
			list = ListNullChecker.nullIfEmpty(response.data);
			if (list != null) {
				toggleEmptyView(false);
				browseDatas = list;
				adapter = new Search_historyAdapter<Search_Goods.Datas>(this, browseDatas);
				adapter.bindDates(browseDatas, adapter);
				listView.setAdapter(adapter);
			} else {
				toggleEmptyView(true);
			}

		} else {
			browseDatas.addAll(response.data);
			adapter.bindDate(browseDatas);
			adapter.notifyDataSetChanged();
		}
		CommonUtils.dismissLoading();
	}

	private void initScrollListener() {
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Example: with pageCount 3 and pageNo 1, page 2 is requested; success sets pageNo
				// to 2, then page 3 follows, after which 3 < 3 fails and loading stops.
				if (!loading && pageNo < pageCount && atBottom
						&& scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					if (firstPage) {
						CommonUtils.showLoading(PC_BHistory_Activity.this, true);
						firstPage = false;
					}
					loadHistory(pageNo + 1, pageSize, false);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// The list counts as at its end when the last visible position reaches the total;
				// the totalItemCount > 0 check keeps an empty list (0 + 0 == 0) from counting.
				if ((firstVisibleItem + visibleItemCount == totalItemCount)
						&& totalItemCount > 0) {
					atBottom = true;
				} else {
					atBottom = false;
				}
			}
		});
	}

	/**
	 * The pageNo and firstPage parameters shadow the fields; the field pageNo changes only inside
	 * the callback, after the server accepts the request.
	 */
	private void loadHistory(final int pageNo, int pageSize, final boolean firstPage) {

		loading = true;
		RequestParams requestParams = new RequestParams();
		requestParams.url = "http://api.shop.example/webapi/userCenter/getBrowseList";
		requestParams.useEncryption = false;

		requestParams.params = new HashMap<String, Object>();
		requestParams.params.put("token", M_LoginActivity.token);

		// only send coordinates when a location is known
		if (longitude != 0.0 && latitude != 0.0) {
			if (longitude != 4.9 && latitude != Double.MIN_VALUE) {
				requestParams.params.put("lng", longitude);
				requestParams.params.put("lat", latitude);
			}
		}

		requestParams.params.put("pageNo", pageNo);
		requestParams.params.put("pageSize", pageSize);

		ResultCallback resultCallback = new ResultCallback() {

			@Override
			public void onResult(String result) {
				loading = false;
				CommonUtils.logDebug("商品收藏--response = " + result);
				if (!CommonUtils.isEmptyValue(result)) {
					response = JSON.parseObject(result, Search_Goods.class);
					// Code 200 binds the page (bindData closes the dialog); 401 triggers
					// auto-login, which reloads page 1 through RetryAction(1); any other code
					// shows the server message.
					if (response.code == 200) {
						PC_BHistory_Activity.this.pageNo = pageNo;
						pageCount = response.pageCount;
						bindData(firstPage);
					} else {
						CommonUtils.dismissLoading();
						if (response.code != 401) {
							CommonUtils.showAlertDialog(
									PC_BHistory_Activity.this, response.msg);
						} else {
							LoginHelper.autoLogin(PC_BHistory_Activity.this,
									new RetryAction(1));
						}
					}
				} else {
					CommonUtils.dismissLoading();
					CommonUtils.showAlertDialog(PC_BHistory_Activity.this,
							"加载数据失败，请重新再试");
				}
			}
		};

		NetworkTaskStarter.execute(this, requestParams, resultCallback, 1);
	}

	/**
	 * Deletes the whole history on the server. On success it switches to the empty view; a 401
	 * code logs in again and RetryAction(2) runs this method again.
	 */
	private void clearHistory() {
		RequestParams requestParams = new RequestParams();
		requestParams.url = "http://api.shop.example/webapi/userCenter/delBrowseList";
		requestParams.useEncryption = false;

		requestParams.params = new HashMap<String, Object>();
		requestParams.params.put("token", M_LoginActivity.token);

		ResultCallback resultCallback = new ResultCallback() {

			@Override
			public void onResult(String result) {
				CommonUtils.logDebug("商品收藏--response = " + result);
				if (!CommonUtils.isEmptyValue(result)) {
					// The reply is parsed as Search_Goods but held as a BaseResponse, since only
					// code and msg are read.
					BaseResponse response1 = JSON.parseObject(result, Search_Goods.class);
					if (response1.code == 200) {
						toggleEmptyView(true);
						ToastHelper.showToast(getApplicationContext(), "清空浏览记录成功！");
						CommonUtils.dismissLoading();
					} else {
						CommonUtils.dismissLoading();
						if (response1.code != 401) {
							CommonUtils.showAlertDialog(
									PC_BHistory_Activity.this, response1.msg);
						} else {
							LoginHelper.autoLogin(PC_BHistory_Activity.this,
									new RetryAction(2));
						}
					}
				} else {
					CommonUtils.dismissLoading();
					CommonUtils.showAlertDialog(PC_BHistory_Activity.this,
							"加载数据失败，请重新再试");
				}
			}
		};

		CommonUtils.showLoading(this, true);
		NetworkTaskStarter.execute(this, requestParams, resultCallback, 1);
	}

	/**
	 * The clear button is hidden along with the list, so clearing cannot be started while the
	 * empty view is shown.
	 */
	private void toggleEmptyView(boolean show) {
		if (show) {
			clearButton.setVisibility(View.GONE);
			listView.setVisibility(View.GONE);
			emptyLayout.setVisibility(View.VISIBLE);
			emptyText.setText("对不起,\n暂无浏览记录");
			emptyImage.setImageResource(R.drawable.store_comment);
		} else {
			clearButton.setVisibility(View.VISIBLE);
			listView.setVisibility(View.VISIBLE);
			emptyLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// After the default back handling, the home screen is opened with argument 4 and this
		// activity finishes; the toolbar back button also routes here.
		HomeNavigator
				.openHome(PC_BHistory_Activity.this,
						4);
		finish();
	}

	/**
	 * Repeats the request that failed with 401 once auto-login succeeds: type 1 reloads page 1,
	 * and type 2 clears the history again.
	 */
	class RetryAction implements OnAction {
		private int actionType;

		public RetryAction(int actionType) {
			this.actionType = actionType;
		}

		@Override
		public void onSuccess() {
			switch (actionType) {
			case 1:
				pageNo = 1;
				loadHistory(pageNo, pageSize, true);
				break;
			case 2:
				clearHistory();
				break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.personalcenter_browseHistory_back:
			onBackPressed();
			break;

		case R.id.tv_browseHistory_clear:
			final Dialog dialog = new Dialog(this, R.style.my_dialog);
			LayoutInflater inflater = LayoutInflater.from(this);
			View v2 = inflater.inflate(R.layout.alertdialog_pc_browse_history,
					null);
			TextView cancelDelete = (TextView) v2
					.findViewById(R.id.pc_history_cancelDelete);
			TextView confirmDelete = (TextView) v2
					.findViewById(R.id.pc_history_confirmDelete);
			dialog.setContentView(v2);
			confirmDelete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The delete runs only after a non-empty first page has set browseDatas;
					// before that, the confirm tap does nothing and the dialog stays open.
					if (browseDatas != null) {
						clearHistory();
						dialog.dismiss();
					}
				}
			});
			cancelDelete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});

			dialog.show();
			// The width is set after show().
			DialogSizer.setDialogWidthSixSevenths(this, dialog);
			break;
		}

	}

}
