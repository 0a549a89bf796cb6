/*
 * Shows the user's system messages as a list that loads further pages as the user scrolls.
 * loadNews requests the page held in the static pageNo. The first page replaces the list and
 * creates the adapter, or shows the empty view. Later pages are appended to newsList and the
 * adapter is notified. The scroll listener fetches the next page only when the list rests at the
 * bottom, pages remain and loadingPage is false. Failed later pages undo the pageNo increment. The
 * shared ShopActionHelper.isRequesting flag decides whether the loading indicator is shown, and
 * every callback branch clears it.
 */
package com.evritro.view;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jallano.sidepurchase.R;

import com.alibaba.fastjson.JSON;
import com.evritro.application.SysApplication;
import com.evritro.bean.PC_News;

import common.http.NetworkTaskStarter;
import common.http.RequestParams;
import common.http.ResultCallback;
import common.util.CommonUtils;
import common.util.HomeNavigator;
import common.util.ListNullChecker;
import common.util.LoginDialog;
import common.util.LoginHelper;
import common.util.NetworkChecker;
import common.util.OnAction;
import common.util.SessionUtil;
import common.util.ShopActionHelper;
import common.util.ToastHelper;

import info.response.ResponseM_PC_SystemNews;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*
 系统消息
 */
public class PC_SystemNews_Activity extends Activity {
	
	private ListView listView;
	private	List<PC_News> fetchedNews;
	/**
	 * Updated on each onScroll; true when the last adapter item is visible.
	 */
	private boolean 	atBottom;
	/**
	 * Blocks a second page request until the current callback runs, where it is reset before the
	 * response is checked.
	 */
	private boolean loadingPage;
	
	/**
	 * Static, so it is shared across instances of this screen; pageCount bounds how far the scroll
	 * listener advances it.
	 */
	private static int pageNo = 1;
	/**
	 * Set only from the first page's response; later pages do not refresh it.
	 */
	private int pageCount;
	private MyAdapter adapter;
	
    private	RelativeLayout	emptyView;
    private TextView	emptyText;
    private ImageView 	emptyImage;
	
	private List<PC_News> newsList  = new ArrayList<PC_News>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SysApplication.getInstance().addActivity(PC_SystemNews_Activity.this);
		setContentView(R.layout.pc_systemnews);
		
		// 每次进入页面都从第一页开始加载
		pageNo = 1;

		initViews();
		if(NetworkChecker.getInstance().isNetworkConnected(PC_SystemNews_Activity.this)) {
			// The indicator is shown only when no other request has already set the flag, so the
			// indicator is not shown a second time for overlapping requests.
			if (!ShopActionHelper.isRequesting) {
				CommonUtils.showLoading(PC_SystemNews_Activity.this,false);
				ShopActionHelper.isRequesting = true;
			}
			
			loadNews(true);
	
		} else {
			ToastHelper.showToast(PC_SystemNews_Activity.this, 
					"  当前网络不可用，请检查网络后再试~  ");
		}
		
	}
	
	public void initViews() {
		listView = (ListView) findViewById(R.id.systemnews_listview);
		
		emptyView = (RelativeLayout) findViewById(R.id.pc_sys_lv_emptyInfo);
		
		setupScrollListener();
	}
	
	private void setupScrollListener() {
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Example: with pageNo 1 and pageCount 3, stopping at the bottom raises pageNo to
				// 2 and loads it; at pageNo 3 nothing happens.
				if (atBottom && scrollState == SCROLL_STATE_IDLE  && (pageNo < pageCount) && !loadingPage) {
					loadingPage = true;
					pageNo++;
					if (!ShopActionHelper.isRequesting) {
						CommonUtils.showLoading(PC_SystemNews_Activity.this,false);
						ShopActionHelper.isRequesting = true;
					}
				
					loadNews(false);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Example: first visible 10, 5 visible, 15 total gives 10 + 5 == 15, so atBottom
				// is true.
				atBottom = (firstVisibleItem + visibleItemCount == totalItemCount);

			}
		});

	}
	
	public void loadNews(final boolean isFirst) {
		RequestParams params = new RequestParams();
		params.url = "https://www.shop.example/webapi/userCenter/getSystemLitter";
		params.useEncryption = false;
		final Map<String, Object> paraMap = new HashMap<String, Object>();
	 	// Sends the current static page number with the login token.
	 	paraMap.put("pageNo", pageNo);
	 	paraMap.put("token", M_LoginActivity.token);
	 	
		params.params = paraMap;
		
		NetworkTaskStarter.execute(this, params, new ResultCallback() {
					@Override
					public void onResult(String response) {
						loadingPage = false;
						if (!CommonUtils.isEmptyValue(response)) {
							CommonUtils.logDebug("response = " + response);
							ResponseM_PC_SystemNews sysMessage = JSON.parseObject(response, ResponseM_PC_SystemNews.class);

							// Loading is dismissed and the flag cleared after the page is
							// rendered; the error branches clear them before any dialog appears.
							if (sysMessage.code == 200) {
								showNews(sysMessage,isFirst);
								CommonUtils.dismissLoading();
								ShopActionHelper.isRequesting = false;
							} else { 
								CommonUtils.dismissLoading();
								ShopActionHelper.isRequesting = false;
								if(sysMessage.code != 401) {
									if (!isFirst) {
										// Undoes the scroll listener's increment so that a retry
										// asks for the same page.
										pageNo--;
									}
									CommonUtils.showConfirmDialog(PC_SystemNews_Activity.this, sysMessage.msg, new ErrorRetryAction(sysMessage.code, 1));
								} else {
									// A 401 keeps pageNo unchanged, so ReloadAction reloads the
									// page that failed.
									LoginHelper.autoLogin(PC_SystemNews_Activity.this, new ReloadAction(1));
								}			
							}
						} else {
							CommonUtils.dismissLoading();
							ShopActionHelper.isRequesting = false;
							if (!isFirst) {
								pageNo--;
							}
							CommonUtils.showAlertDialog(PC_SystemNews_Activity.this, "加载数据失败，请重新再试");
						}
					}

				}, 1);
	}
	
	private void showNews(ResponseM_PC_SystemNews sysMsgInfo,boolean isFirst) {
		if(isFirst) {
			// When ListNullChecker.nullIfEmpty gives null, the list is hidden and the empty
			// message is shown; pageCount then stays at its previous value.
			fetchedNews = ListNullChecker.nullIfEmpty(sysMsgInfo.data);
			if (fetchedNews != null) {
				pageCount = sysMsgInfo.pageCount;
				// newsList now refers to the response's own list, and later pages are appended to
				// it.
				newsList = fetchedNews;
				
				adapter = new MyAdapter();
				adapter.bindDate(newsList);
				listView.setAdapter(adapter);
			} else {
				emptyView.setVisibility(View.VISIBLE);
				listView.setVisibility(View.INVISIBLE);
			
				emptyText = (TextView) findViewById(R.id.empty_text);
				emptyImage = (ImageView) findViewById(R.id.empty_image);
				
				emptyImage.setImageResource(R.drawable.empty_massage);
				emptyText.setText("对不起,\n目前没有任何系统消息");
			}
		} else {
			// Appends to the same list the adapter already holds; rebinding it and notifying
			// redraws the added rows.
			newsList .addAll(sysMsgInfo.data);
			adapter.bindDate(newsList) ;
			adapter.notifyDataSetChanged();

		}
			
	}
	
	public void clickButton(View v) {
		switch (v.getId()) {
		case R.id.personalcenter_systemNews_back:
			onBackPressed();
			break;
			
		default:
			break;
		}
	}
	
	class MyAdapter extends BaseAdapter {
		private List<PC_News> newsData;
		
		/**
		 * Keeps a reference to the caller's list, not a copy, so additions to newsList show after
		 * notifyDataSetChanged.
		 */
		public void bindDate(List<PC_News> data) {
			newsData = data;
		}

		@Override
		public int getCount() {
			return newsData.size();
		}

		@Override
		public Object getItem(int position) {
			return newsData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			NewsViewHolder temView = null;
			View view;
			// A new row is inflated only when no recycled view is given; its holder is stored as
			// the tag so reused rows skip findViewById.
			if (convertView == null) {
				getLayoutInflater();
				view = LayoutInflater.from(PC_SystemNews_Activity.this).inflate( R.layout.pc_systemnews_lv_item, null);

				temView = new NewsViewHolder();
				temView.titleView = (TextView) view.findViewById(R.id.tv_systemnews_title1);
				temView.timeView = (TextView) view.findViewById(R.id.tv_systemnews_time1);
				temView.descripView = (TextView) view.findViewById(R.id.tv_systemnews_msgDescrip);

				view.setTag(temView);
			} else {
				view = convertView;
				temView = (NewsViewHolder) view.getTag();
			}

			temView.titleView.setText(newsData.get(position).msgTitle);
			
			String tempTime = CommonUtils.formatDateTime(newsData.get(position).msgTime);
			temView.timeView.setText(tempTime);
			
			// 描述中只显示第一个 "<" 之前的文字
			String descrip =newsData.get(position).msgDescrip;
			// Example: "Sale today<p>details" shows "Sale today"; a text without "<" is shown
			// whole, and null is passed straight to setText.
			if(descrip != null) {
				int i = descrip.indexOf("<");
				if(i >= 0){
					String str = descrip.substring(0,i);
					temView.descripView.setText(str);
				} else {
				temView.descripView.setText(descrip);
				}
			} else {
				temView.descripView.setText(descrip);
			}
			return view;
		}

	}
   
	class NewsViewHolder {
		private TextView titleView;
		private TextView timeView;
		private TextView descripView;	
	}
	
	class Mylistener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

		}
	}
	
	/**
	 * Confirm-dialog action: for code 401 it clears the session and opens the login dialog with
	 * login type 20 when actionType is 1; other codes do nothing.
	 */
	class ErrorRetryAction implements OnAction {
		private int errorCode;
		private int actionType;	
		
		public ErrorRetryAction(int errorCode, int actionType) {
			this.errorCode = errorCode;
			this.actionType = actionType;
		}
		
		@Override
		public void onSuccess() {
			switch (errorCode) {
			case 401:
				SessionUtil.clearSession(getApplicationContext());
				int loginType = 0;
				switch (actionType) {
				case 1:
					loginType = 20;
					break;
				default:
					break;
				}
				LoginDialog.show(PC_SystemNews_Activity.this, loginType, new ReloadAction(actionType));
				break;
			default:
				break;
			}
		}
	}
	
	class ReloadAction implements OnAction {
		private int actionType;

		public ReloadAction(int actionType) {
			this.actionType = actionType;
		}

		@Override
		public void onSuccess() {
			// The loading indicator is shown again before reloading; whether to replace or append
			// depends on whether pageNo is still 1.
			CommonUtils.showLoading(PC_SystemNews_Activity.this,true);
			switch (actionType) {
			case 1:
				// Example: if page 2 failed with a 401, pageNo is still 2, so loadNews(false)
				// appends page 2 after the login.
				loadNews(pageNo == 1);
				break;

			default:
				break;
			}
		}
	}
	
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// After the default back handling, the home screen is opened with argument 4 and this
		// activity is finished.
		HomeNavigator.openHome(PC_SystemNews_Activity.this,4);
		finish();
	}
}
