/*
 * An Android screen that shows store reviews page by page, filters them by a head store and then a
 * branch chosen in popups, lets the user post a review and vote a review up or down. Each request
 * goes through NetworkTaskStarter with a callback that parses the JSON with fastjson. Code 200
 * applies the result, 401 runs LoginHelper.autoLogin with a RetryTask that repeats the call, and
 * other codes show the server message. The static ShopActionHelper.isRequesting flag and the
 * loading dialog are set before a request and cleared in its callback. The popups set storeId,
 * which loadComments sends, while pageNo, pageCount, reload and atListEnd drive paging and
 * editMode switches between the list and the write form.
 */
package com.evritro.view;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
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
import com.evritro.bean.Comment;
import com.evritro.utils.FloatWindowUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import common.http.NetworkTaskStarter;
import common.http.RequestParams;
import common.http.ResultCallback;
import common.util.ListNullChecker;
import common.util.LoginHelper;
import common.util.NetworkChecker;
import common.util.AppState;
import common.util.CommonUtils;
import common.util.OnAction;
import common.util.ShopActionHelper;
import common.util.ToastHelper;

import info.response.BaseResponse;

import java.util.HashMap;
import java.util.List;

public class Home_Comment extends Activity {
	private TextView headStoreText,chainStoreText;
	private TextView titleText;
	private Activity activity;
	private TextView emptyText;
	private ListView promotionList,headStorePopupList,chainPopupList;
	/**
	 * Backing list for the review adapter; after a reload it is the same object as shares, and
	 * later pages are appended to it in place.
	 */
	private List<Comment.ShareList> commentList=null;
	
	private PopupWindow storePopup=null;
	private PopupWindow chainPopup=null;
	private DisplayImageOptions displayOptions;
	private ImageLoader imageLoader;
	/**
	 * Set to 1 for an up vote and 0 for a down vote by the row click handlers, then read by vote()
	 * and by its callback.
	 */
	private int voteType;
	/**
	 * Row position of the review being voted on; vote() and its retry use it to pick the shareId
	 * and the counter to bump.
	 */
	private int shareIndex;
	/**
	 * Kept current by onScroll so that onScrollStateChanged knows whether the last row was on
	 * screen when scrolling stopped.
	 */
	private boolean atListEnd;
	private View popupContent;

	/**
	 * Static, so one page counter is shared by every instance of this class; refreshComments and
	 * resetView set it back to 1.
	 */
	private static int pageNo = 1;
	private List<Comment.ShareList> shares;
	private ImageView writeButton,backButton;
	private RelativeLayout emptyLayout;
	/**
	 * Sent with every review request; it stays null until a store is picked in one of the popups.
	 */
	private String storeId;
	private List<AllStore.AllData> allStores;
	private TextView submitButton;
	private Adapters<Comment.ShareList> commentAdapter=null;
	private boolean editMode=false;
	private EditText commentEdit;
	private RelativeLayout editLayout;
	private TextView popupTitle;
	private String content;
	/**
	 * True when the next reply should replace the list (first page), false when it should be
	 * appended (a later page).
	 */
	private boolean reload;
	private List<AllStore.AllData.ChainList> chainList;
	/**
	 * Page total from the last first-page reply; paging stops once pageNo reaches it.
	 */
	private int pageCount;
	private ImageView emptyImage;
	private AllStorePowAdapter<AllStore.AllData> storeAdapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comment);
		activity = this;
		// initViews already issues the first review request through resetView, so image options
		// are set just after; getView reads them when rows are drawn.
		initViews();
		// 初始化图片库
		displayOptions = ShopActionHelper.getGoodsImageOptions();
		imageLoader = ImageLoader.getInstance();
		// 启动后台任务，解析JSON并加载数据
		if (NetworkChecker.getInstance().isNetworkConnected(Home_Comment.this)) {
			// The dialog and flag are set only when no other request holds the flag, so
			// overlapping calls share one loading dialog.
			if (!ShopActionHelper.isRequesting) {
				CommonUtils.showLoading(Home_Comment.this, true);
				ShopActionHelper.isRequesting = true;
			}
			// Fills allStores, which the head-store popup needs before it can open.
			loadStores();
		} else {
			ToastHelper.showToast(Home_Comment.this,
					"  当前网络不可用，请检查网络后再试~  ");
		}
	}

	/**
	 * Used by onResume and after a store choice: it goes back to page 1 with reload set, so
	 * showComments replaces the list instead of appending.
	 */
	private void refreshComments() {
		if (NetworkChecker.getInstance().isNetworkConnected(Home_Comment.this)) {
			if (!ShopActionHelper.isRequesting) {
				CommonUtils.showLoading(Home_Comment.this, true);
				ShopActionHelper.isRequesting = true;
			}
			pageNo = 1;
			reload=true;
			loadComments();
		} else {
			ToastHelper.showToast(Home_Comment.this,
					"  当前网络不可用，请检查网络后再试~  ");
		}
	}
	private void initViews(){
		backButton= (ImageView) findViewById(R.id.title_back);
		titleText=(TextView) findViewById(R.id.title_text);
		chainStoreText = (TextView) findViewById(R.id.comment_catestore_text); // 分店
		headStoreText = (TextView) findViewById(R.id.comment_style_allstore);// 总店
		emptyLayout=(RelativeLayout) findViewById(R.id.comment_empty);
		emptyText=(TextView) findViewById(R.id.empty_text);
		emptyImage = (ImageView) findViewById(R.id.empty_image);
		writeButton=(ImageView)findViewById(R.id.comment_style_write_comment);
		commentEdit = (EditText) findViewById(R.id.comment_edittext);
		editLayout=(RelativeLayout) findViewById(R.id.comment_edit);
		submitButton = (TextView) findViewById(R.id.comment_write_submit);
		promotionList = (ListView) findViewById(R.id.promotion_list);
		// resetView touches writeButton, backButton, titleText and, through loadComments, the
		// list, so it must run after all the lookups above.
		resetView();
		promotionList.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// The next page loads only when the last row was visible as scrolling came to rest
				// and more pages remain. With pageCount 3 and pageNo 1, pageNo becomes 2 and is
				// loaded; at 3 nothing more is requested.
				if (atListEnd) {
					if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
						if(pageNo<pageCount){
							if (NetworkChecker.getInstance().isNetworkConnected(
									activity)) {
								if (!ShopActionHelper.isRequesting) {
									CommonUtils.showLoading(activity, true);
									ShopActionHelper.isRequesting = true;
								}
								// pageNo is raised before the request; the failure branches of
								// loadComments lower it again when reload is false, so the same
								// page is tried on the next scroll.
								pageNo++;
								reload=false;
								loadComments();
							} else {
								ToastHelper.showToast(activity,
										"  当前网络不可用，请检查网络后再试~  ");
							}
						}
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Example: firstVisibleItem 10 plus visibleItemCount 5 equals totalItemCount 15,
				// so the end is reached; an empty list never counts as the end.
				if (firstVisibleItem + visibleItemCount == totalItemCount
						&& totalItemCount > 0) {
					atListEnd = true;
				} else {
					atListEnd = false;
				}

			}

		});

	}
	
	/**
	 * Returns the screen to list mode and reloads page 1 for the current storeId; exitEditMode
	 * also ends here after a post.
	 */
	private void resetView(){
		writeButton.setVisibility(View.VISIBLE);
		backButton.setVisibility(View.INVISIBLE);
		titleText.setText("超市点评");
		editMode=false;
		pageNo = 1;
		reload=true;
		loadComments();
	}
	/**
	 * Requests page pageNo for storeId. The reply goes to showComments, which clears the loading
	 * state. Other errors clear it here, and a 401 leaves it set while RetryTask(1) repeats the
	 * same request after login.
	 */
	private void loadComments() {
		RequestParams rp = new RequestParams();
		rp.url = "http://www.shop-api.example/webapi/store/getShare";
		rp.params = new HashMap<String, Object>();
		rp.params.put("pageNo", pageNo);
		rp.params.put("storeId", storeId);
		rp.useEncryption = false;
		NetworkTaskStarter.execute(this, rp, new ResultCallback() {

			@Override
			public void onResult(String response) {
				CommonUtils.logDebug("超市点评列表 = " + response);
				if (!CommonUtils.isEmptyValue(response)) {
					Comment comments = JSON.parseObject(
							response, Comment.class);
					if (comments.code ==200) {
						showComments(comments,reload);
					} else if(comments.code!=401){
						if(!reload){
							pageNo--;
						}
						CommonUtils.dismissLoading();
						ShopActionHelper.isRequesting = false;
						CommonUtils.showAlertDialog(activity,
								comments.msg);
					}else{
						LoginHelper.autoLogin(activity, new RetryTask(1));
					}
				} else {
					if(!reload){
						pageNo--;
					}
					CommonUtils.dismissLoading();
					ShopActionHelper.isRequesting = false;
					CommonUtils.showAlertDialog(activity,
							"加载数据失败，请重新再试");
				}
			}
		}, 1);
	}


	/**
	 * While the write form is open, the reply is dropped and only the loading state is cleared. On
	 * a reload, an empty or null shareList shows the empty view and leaves the adapter and
	 * pageCount as they were.
	 */
	private void showComments(Comment commentDetail,boolean reload){
		if(!editMode){
			if(reload){
				// nullIfEmpty maps an empty list to null, so a single null check covers both
				// cases.
				shares = ListNullChecker.nullIfEmpty(commentDetail.shareList);
				if (shares != null) {
					if(emptyLayout.getVisibility()==View.VISIBLE){
						emptyLayout.setVisibility(View.GONE);
					}
					pageCount=commentDetail.pageCount;
					commentList=shares;
					// A new adapter is built for each first page; bindDate points its row data at
					// the same list that later pages extend.
					commentAdapter = new Adapters<Comment.ShareList>(activity,commentList);
					commentAdapter.bindDate(commentList);
					promotionList.setAdapter(commentAdapter);
				}else{
					emptyLayout.setVisibility(View.VISIBLE);
					emptyText.setText("对不起,\n没有找到任何相关超市的评价。");
					emptyImage.setImageResource(R.drawable.store_comment);
				}
				
			}else{
				// Appends the new page to the list the adapter already holds, then refreshes the
				// rows.
				commentList.addAll(commentDetail.shareList);
				commentAdapter.bindDate(commentList);
				commentAdapter.notifyDataSetChanged();
			}
		}
		CommonUtils.dismissLoading();
		ShopActionHelper.isRequesting = false;
	}
	


	/**
	 * Review row adapter. getView reads rows from the list given to bindDate, not from the one
	 * passed to the constructor, so bindDate has to run before the list is shown.
	 */
	class Adapters<T> extends MyAdapter<T> {
		List<Comment.ShareList> list;
		public Adapters(Context context, List<T> list) {
			super(context, list);
		}

		/**
		 * Only stores the reference; later changes to the list show up after notifyDataSetChanged.
		 */
		public void bindDate(List<Comment.ShareList> list){
			this.list =list;
		}
		@Override
		public View getView(final int position, View view, ViewGroup root) {
			ViewHolder holder = ViewHolder.obtain(mContext, view, root,
					R.layout.comment_list, position);
			TextView cName = (TextView) holder.findView(R.id.comment_username);
			TextView cStore = (TextView) holder
					.findView(R.id.comment_list_store);
			TextView cJi = (TextView) holder.findView(R.id.user_jifen);
			TextView cContent = (TextView) holder.findView(R.id.comment_massage);
			TextView cUp = (TextView) holder.findView(R.id.comment_ding);
			TextView cDown = (TextView) holder.findView(R.id.comment_cai);
			ImageView cImg = (ImageView) holder
					.findView(R.id.comment_list_image);

			cName.setText(list.get(position).mName);
			cContent.setText(list.get(position).content);
			cJi.setText(list.get(position).mPoints + "分");
			cStore.setText(list.get(position).sName);
			cUp.setText("顶" + " " + list.get(position).up);
			cDown.setText("踩" + " " + list.get(position).down);
			String avatarUrl=list.get(position).mavatar;
			// The avatar is requested only for a non-null, non-empty URL.
			if(avatarUrl!=null&&!"".equals(avatarUrl)){
				imageLoader.displayImage(avatarUrl,cImg,displayOptions);
			}
			cUp.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The vote runs only once AppState.checkAndRun calls onSuccess; position is
					// final so each listener keeps the row it was made for.
					AppState.checkAndRun((Activity)mContext, 4,
							new OnAction() {
								@Override
								public void onSuccess() {
									if (!ShopActionHelper.isRequesting) {
										CommonUtils.showLoading(mContext, false);
										ShopActionHelper.isRequesting = true;
									}
									// voteType and shareIndex are outer fields, so they must be
									// set before vote() reads them.
									voteType=1;
									shareIndex=position;
									vote();
								}
							});
				}
			});
			cDown.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AppState.checkAndRun((Activity)mContext, 4,
							new OnAction() {
								@Override
								public void onSuccess() {
									if (!ShopActionHelper.isRequesting) {
										CommonUtils.showLoading(mContext, false);
										ShopActionHelper.isRequesting = true;
									}
									voteType=0;
									shareIndex=position;
									vote();
								}
							});
				}
			});
			return holder.getRootView();
		}
	}


	
	/**
	 * Fetches all head stores with their branch lists. The callback clears the loading state
	 * first, whatever the reply is.
	 */
	private void loadStores(){
		RequestParams rp = new RequestParams();
		rp.url = "http://www.shop-api.example/webapi/store/getChainStoreList";
		rp.params = new HashMap<String, Object>();
		rp.useEncryption = false;
		ResultCallback callBack = new ResultCallback() {

			@Override
			public void onResult(String response) {
				CommonUtils.dismissLoading();
				ShopActionHelper.isRequesting = false;
				CommonUtils.logDebug("全部总店 = " + response);
				if (!CommonUtils.isEmptyValue(response)) {
					AllStore allStores = JSON.parseObject(
							response, AllStore.class);
					if (allStores.code == 200) {
						// An empty store list becomes null, so the head-store popup shows a toast
						// instead of opening.
						Home_Comment.this.allStores = ListNullChecker
								.nullIfEmpty(allStores.data);
					} else {
						CommonUtils.showAlertDialog(activity,
								allStores.msg);
					}
				} else {
					CommonUtils.showAlertDialog(activity,
							"加载数据失败，请重新再试");
				}
			}
		};
		NetworkTaskStarter.execute(activity, rp, callBack,
				1);
	}
	
	/**
	 * Posts content, which the submit click captured, for storeId with the login token. On
	 * success, exitEditMode reloads the list, and that reload's showComments closes the loading
	 * dialog left open here.
	 */
	private void submitComment(){
		RequestParams rp = new RequestParams();
		rp.url = "https://www.shop-api.example/webapi/store/postShare";
		rp.params = new HashMap<String, Object>();
		rp.params.put("storeId", storeId);
		rp.params.put("token", M_LoginActivity.token);
		rp.params.put("content", content);
		rp.useEncryption = false;

		ResultCallback callBack = new ResultCallback() {

			@Override
			public void onResult(String response) {
				CommonUtils.logDebug("全部总店 = " + response);
				if (!CommonUtils.isEmptyValue(response)) {
					BaseResponse baseRes = JSON.parseObject(response, BaseResponse.class);
					if (baseRes.code == 200) {
						ToastHelper.showToast(activity, "发表成功");
						CommonUtils.hideKeyboard(activity, commentEdit);
						exitEditMode();
					} else if(baseRes.code!=401){
						CommonUtils.showAlertDialog(activity,
								baseRes.msg);
						CommonUtils.dismissLoading();
						ShopActionHelper.isRequesting = false;
					}else{
						// The loading state stays set through the login; RetryTask(3) posts again
						// afterwards.
						LoginHelper.autoLogin(activity, new RetryTask(3));
					}
				} else {
					CommonUtils.dismissLoading();
					ShopActionHelper.isRequesting = false;
					CommonUtils.showAlertDialog(activity,
							"加载数据失败，请重新再试");
				}
			}
		};
		NetworkTaskStarter.execute(activity, rp, callBack,
				1);
	}
	
	public void clickButton(View view){
		switch(view.getId()){
		case R.id.title_back:
			CommonUtils.hideKeyboard(activity, commentEdit);
			exitEditMode();
			break;
		// The form opens only after AppState.checkAndRun approves; the list is hidden and the back
		// arrow shown, and onPause uses that arrow to detect the form.
		case R.id.comment_style_write_comment:
			AppState.checkAndRun(activity, 4, new OnAction() {
				@Override
				public void onSuccess() {
					if(emptyLayout.getVisibility()==View.VISIBLE){
						emptyLayout.setVisibility(View.GONE);
					}
					editMode=true;
					writeButton.setVisibility(View.INVISIBLE);
					promotionList.setVisibility(View.GONE);
					backButton.setVisibility(View.VISIBLE);
					editLayout.setVisibility(View.VISIBLE);
					titleText.setText("添加点评");
					submitButton.setVisibility(View.VISIBLE);
					submitButton.setClickable(true);
				}
			});
			break;
		// Checks that the text is not empty and that a real branch is chosen: a branch label
		// ending with the all-branches text means none is selected yet.
		case R.id.comment_write_submit:
			editMode=true;
			content = commentEdit.getText().toString();
			if(CommonUtils.nullIfEmpty(content)==null){
				ToastHelper.showToast(activity, "内容不能为空");
				return;
			}
			CommonUtils.hideKeyboard(activity, commentEdit);
			if(chainStoreText.getText().toString().endsWith("全部分店") ){
				ToastHelper.showToast(activity, "请先选择总店分类");
				return;
			}
			if (NetworkChecker.getInstance().isNetworkConnected(activity)) {
				if (!ShopActionHelper.isRequesting) {
					CommonUtils.showLoading(activity, true);
					ShopActionHelper.isRequesting = true;
				}
				submitComment();
			} else {
				ToastHelper.showToast(activity,
						"  当前网络不可用，请检查网络后再试~  ");
			}
			break;
		// The popup opens only when allStores is non-null. On the first open a placeholder "all
		// head stores" entry is added at index 0; storeAdapter is non-null after that, so the
		// placeholder goes in only once. A new adapter is still set on each open.
		case R.id.comment_headstore_rl:
			if (allStores != null) {
				storePopup=ShopActionHelper.showPromotionPopup(activity);
				popupContent=ShopActionHelper.popupView;
				if(popupContent!=null){
					popupTitle = (TextView) popupContent.findViewById(R.id.promotion_pow_title);
					popupTitle.setText(getResources().getString(
							R.string.change_headstore_name));
					headStorePopupList=(ListView) popupContent.findViewById(R.id.promotion_popw_list);
				}
				if(storeAdapter == null){
					AllStore.AllData address = new AllStore.AllData();
					address.storeId = "";
					address.storeName = "全部总店";
					allStores.add(0,address);
					storeAdapter = new AllStorePowAdapter<AllStore.AllData>(
							activity, allStores);
				}
				storeAdapter = new AllStorePowAdapter<AllStore.AllData>(
						activity, allStores);
				headStorePopupList.setAdapter(storeAdapter);
				headStorePopupList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int pos, long arg3) {
						// Any head-store choice resets the branch label and storeId and takes that
						// store's branch list. A real store then opens the branch popup; the
						// placeholder clears the reviews and reloads page 1.
						if(pos==0){
							chainStoreText.setText("全部分店");
							storeId="";
						}
						chainList = allStores.get(pos).chainList;
						storeId = "";
						chainStoreText.setText("全部分店");
						headStoreText.setText(allStores.get(pos).storeName);
						storePopup.dismiss();
						if(!headStoreText.getText().toString().equals("全部总店")){
							showChainStorePopup();
						}else{
							if(commentList!=null){
								commentList.clear();
							}
							if(commentAdapter!=null){
								commentAdapter.notifyDataSetChanged();
							}
							refreshComments();//当选择总店为全部总店时，自动刷新评价列表
						}
					}
				});
			} else {
				ToastHelper.showToast(activity,
						"暂无总店信息");
			}
			break;
		case R.id.comment_store_rl:
			showChainStorePopup();
			break;
		// Closes whichever popup is open and drops its reference.
		case R.id.promotion_pow_cancel:
			if (storePopup != null) {
				storePopup.dismiss();
				storePopup=null;
			}
			if (chainPopup != null) {
				chainPopup.dismiss();
				chainPopup=null;
			}
			break;

		
		}
	}
	
	
	/**
	 * Reads names from the allStores field rather than its own list; the two match because it is
	 * always built with allStores.
	 */
	class AllStorePowAdapter<T> extends MyAdapter<T> {
		public AllStorePowAdapter(Context context, List<T> list) {
			super(context, list);
		}

		@Override
		public View getView(int position, View view, ViewGroup root) {
			ViewHolder holder = ViewHolder.obtain(mContext, view, root,
					R.layout.popw_list, position);

			TextView textView = (TextView) holder.findView(R.id.popw_list_text);
			textView.setText(allStores.get(position).storeName);
			return holder.getRootView();
		}
	}


	/**
	 * Reads names from the chainList field; it is built with that same list, so the rows line up.
	 */
	class CateStorePowAdapter<T> extends MyAdapter<T> {
		public CateStorePowAdapter(Context context, List<T> list) {
			super(context, list);
		}

		@Override
		public View getView(int position, View view, ViewGroup root) {
			ViewHolder holder = ViewHolder.obtain(mContext, view, root,
					R.layout.popw_list, position);

			TextView textView = (TextView) holder.findView(R.id.popw_list_text);
			textView.setText(chainList.get(position).storeName);

			return holder.getRootView();
		}
	}
	
	
	/**
	 * Opens only for a non-empty branch list. The "all branches" placeholder is added at index 0
	 * when the first entry is not one already. That changes the branch list kept inside the
	 * head-store entry, so later opens skip it. Otherwise a toast tells the user to pick a head
	 * store or that there are no branches.
	 */
	private void showChainStorePopup(){
		if (ListNullChecker.nullIfEmpty(chainList) != null) {
			chainPopup=ShopActionHelper.showPromotionPopup(activity);
			popupContent=ShopActionHelper.popupView;
			if(popupContent!=null){
				popupTitle = (TextView) popupContent.findViewById(R.id.promotion_pow_title);
				popupTitle.setText(getResources().getString(
						R.string.change_store_name));
				chainPopupList=(ListView) popupContent.findViewById(R.id.promotion_popw_list);
			}
			if (!chainList.get(0).storeName.endsWith("全部分店")) {
				AllStore.AllData.ChainList address = new AllStore.AllData.ChainList();
				address.storeId = "";
				address.storeName = "全部分店";
				chainList.add(0, address);

			}
			CateStorePowAdapter<AllStore.AllData.ChainList> cateStoreAdapter = new CateStorePowAdapter<AllStore.AllData.ChainList>(
					activity, chainList);
			chainPopupList.setAdapter(cateStoreAdapter);
			chainPopupList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int pos, long arg3) {
					// Choosing a branch sets storeId to that entry's id, clears the shown reviews
					// and reloads from page 1.
					storeId = Home_Comment.this.chainList.get(pos).storeId;//获取storeId
					chainStoreText.setText(Home_Comment.this.chainList.get(pos).storeName);// 显示分店名
					if(commentList!=null){
						commentList.clear();
					}
					if(commentAdapter!=null){
						commentAdapter.notifyDataSetChanged();
					}
					refreshComments();                    //获取评价列表
					chainPopup.dismiss();
				}
			});

		}else{
			if(headStoreText.getText().toString().equals("全部总店")){
				ToastHelper.showToast(activity, "请先选择总店分类");
			}else{
				ToastHelper.showToast(activity,
						"暂无分店信息");
			}
		}
	}
	
	///重新编辑  和屏幕点击系统Home键 时  重置界面为最初状态，以免造成页面混乱
	private void exitEditMode(){
		// Hides the form, then resetView shows the list and reloads page 1.
		backButton.setVisibility(View.INVISIBLE);
		editLayout.setVisibility(View.GONE);
		submitButton.setVisibility(View.INVISIBLE);
		promotionList.setVisibility(View.VISIBLE);
		editMode = false;
		resetView();
	}
	
	/**
	 * Sends a vote for the review at shareIndex with type voteType. On 200 the local counter goes
	 * up by one, for example up 5 shows as 6, without reloading the list. A 401 runs RetryTask(2),
	 * which repeats it with the same fields.
	 */
	public void vote(){
		RequestParams rp = new RequestParams();
		rp.url = "https://www.shop-api.example/webapi/store/thumbs";
		rp.params = new HashMap<String, Object>();
		rp.params.put("token",M_LoginActivity.token);
		rp.params.put("shareId",commentList.get(shareIndex).shareId);
		rp.params.put("type",voteType);
		
		rp.useEncryption = false;
		
		ResultCallback callBack = new ResultCallback() { 
			BaseResponse response;
			@Override 
			public void onResult(String result) {
				CommonUtils.logDebug("response =顶 踩 " + result);
				if(!CommonUtils.isEmptyValue(result)){
					response = JSON.parseObject(result, BaseResponse.class);
					if(response.code == 200){
						CommonUtils.dismissLoading();
						ShopActionHelper.isRequesting = false;
						if(voteType==1){
							commentList.get(shareIndex).up = commentList.get(shareIndex).up +1;
						}else{
							commentList.get(shareIndex).down = commentList.get(shareIndex).down +1;
						}
						commentAdapter.notifyDataSetChanged();
					}else if(response.code !=401){
						CommonUtils.dismissLoading();
						ShopActionHelper.isRequesting = false;
						CommonUtils.showAlertDialog(activity,
								response.msg);
					}else{
						LoginHelper.autoLogin(activity, new RetryTask(2));
					}
				}else{
					CommonUtils.dismissLoading();
					ShopActionHelper.isRequesting = false;
					CommonUtils.showAlertDialog(activity,"加载数据失败，请重新再试");
				}
			} 
		};
		
		NetworkTaskStarter.execute(activity, rp, callBack, 1);
	}

	
	/**
	 * Repeats a request after autoLogin: 1 reloads reviews, 2 re-sends the vote and 3 re-posts the
	 * review. Cases 1 and 2 rely on the loading state still set from the first attempt. Case 3
	 * posts only if isRequesting is false, and sets it first.
	 */
	class RetryTask implements OnAction{
		private int actionType;
		public RetryTask(int actionType){
			this.actionType=actionType;
		}
		@Override
		public void onSuccess() {
			if (NetworkChecker.getInstance().isNetworkConnected(activity)) {
				switch(actionType){
				case 1:
					loadComments();
					break;
					case 3:
					 if(NetworkChecker.getInstance().isNetworkConnected(activity)){
				      	if(!ShopActionHelper.isRequesting){
							CommonUtils.showLoading(activity, false);
				      		ShopActionHelper.isRequesting=true;
				      		submitComment();
				      	}
				     }else{
				      	ToastHelper.showToast(activity,"  当前网络不可用，请检查网络后再试~  ");
				     }
					 break;
					case 2:
						vote();
					break;
				}
			}else{
				ToastHelper.showToast(activity,"  当前网络不可用，请检查网络后再试~  ");
			}
		}
		
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// The back arrow is visible only while the form is open, so leaving the screen then puts
		// it back into list mode.
		if(backButton.getVisibility()==View.VISIBLE){
			exitEditMode();
		}
	}

	@Override
	public void onBackPressed() {
		// Does not call super, so the activity is not finished; it asks a HomesActivity to switch
		// to tab 0 instead.
		HomesActivity home = new HomesActivity();
		home.switchTab(0);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Every return to the front reloads page 1 for the current storeId.
		refreshComments();
		 // Hides the floating view held in pigView, if there is one, and clears the reference so
		 // it is hidden only once.
		 if(ShopActionHelper.pigView!=null){
		 	 FloatWindowUtils.hideView(ShopActionHelper.pigView);
		 	 ShopActionHelper.pigView=null;
		 }
	}
}
