/*
 * Shows the user's favourite goods as a paged list and lets them remove a favourite or open its
 * details. onActivityCreated calls findViewById, which requests page 1 and attaches the scroll
 * listener. A successful page-1 reply in requestGoodsData sets recordCount, pageNum and list_goods
 * and binds a new MyAdapter. Scrolling to the last row while idle calls getMoreGoodsData, which
 * appends the next page and notifies that adapter. The static ShopActionHelper.isRequesting flag
 * is set before requests and cleared in every callback, and it gates load-more. A 401 reply
 * triggers an automatic login and a retry through RetryTask, while other error codes show the
 * server message with a LoginExpiredHandler.
 */
package com.evritro.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.evritro.application.DemoApplication;
import com.evritro.bean.Home_goods;
import com.evritro.bean.UmengEvent;
import com.evritro.view.GoodDerailActivity;
import com.evritro.view.M_LoginActivity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import common.http.NetworkTaskStarter;
import common.http.RequestParams;
import common.http.ResultCallback;
import common.util.ShopActionHelper;
import common.util.DialogSizer;
import common.util.GoodsDetailNavigator;
import common.util.ListNullChecker;
import common.util.LoadingDialog;
import common.util.LoginCallback;
import common.util.LoginDialog;
import common.util.LoginHelper;
import common.util.NetworkChecker;
import common.util.CommonUtils;
import common.util.PageCalculator;
import common.util.SessionUtil;
import common.util.ToastHelper;

import info.response.BaseResponse;
import info.response.ResponseM_CollectGoods_wrz;

import java.util.HashMap;
import java.util.List;

/**
 * 描述:收藏商品
 * 
 */
public class Collect_goods extends Fragment {

    /**
     * Root view inflated in onCreateView; findViewById looks up the empty-state views from it, so
     * it must be set before onActivityCreated runs.
     */
    private View view;

    /**
     * Filled by ViewUtils.inject in onCreateView from the fragment's layout.
     */
    @ViewInject(R.id.pulltorefresh_myhome_goods_gridview)
    private ListView myhome_goods_gridview;
    public static PullToRefreshGridView mPullRefreshGridView;

    Intent intent = new Intent();

    /**
     * Panel shown instead of the list when a page-1 reply holds no goods.
     */
    private RelativeLayout home_collectGoods_lv_emptyInfo;
    private ImageView empty_image;
    private TextView empty_text;

    /**
     * Replaced by a new instance on every successful page-1 load; getMoreGoodsData calls
     * notifyDataSetChanged on whichever instance is current.
     */
    private MyAdapter adapter;
    private Dialog dialog;
    
    /**
     * Goods of the loaded pages: replaced by requestGoodsData, appended to by getMoreGoodsData,
     * and indexed by position in item clicks.
     */
    private List<Home_goods> list_goods;
    
    /**
     * Set by onScroll; load-more only fires while the last row is visible.
     */
    private boolean isBottom = true;
    /**
     * 1-based index of the last requested page; load-more increments it before requesting and
     * decrements it when the request cannot be sent or fails.
     */
    private int pageNo = 1;
    private int pageSize = 10;
    /**
     * Total favourites reported by the server, refreshed by every successful list reply.
     */
    private int recordCount;
    /**
     * Page count derived from recordCount by PageCalculator; while it is 0, pageNo < pageNum fails
     * and load-more stays off.
     */
    private int pageNum = 0;
    
    private ImageLoader imageLoad;// 异步加载图片
    private DisplayImageOptions options;  // 展示配置
    
    private DemoApplication myApp;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.myhome_collectgoods, null);

        ViewUtils.inject(this, view);
        
        // Cast to DemoApplication so the page-1 request can send the longitude and latitude.
        myApp = (DemoApplication) getActivity().getApplication();
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        findViewById();
    }

    private void findViewById() {
        
        // Image options used by MyAdapter.getView for each goods picture.
        options = ShopActionHelper.getGoodsImageOptions();
        imageLoad = ImageLoader.getInstance();
        
        // 数据为空
        home_collectGoods_lv_emptyInfo = (RelativeLayout) view.findViewById(R.id.home_collectGoods_lv_emptyInfo);
        empty_text = (TextView) view.findViewById(R.id.empty_text);
        empty_image = (ImageView) view.findViewById(R.id.empty_image);

        
        // The loading indicator is shown only when no request holds the shared flag, but the
        // page-1 request is sent in both cases.
        if (NetworkChecker.getInstance().isNetworkConnected(getActivity())) {
        	if (!ShopActionHelper.isRequesting) {
        		CommonUtils.showLoading(getActivity(), false);
				ShopActionHelper.isRequesting = true;
			}
        	requestGoodsData(pageNo, pageSize);		// 获取商品收藏数据
        } else {
            ToastHelper.showToast(getActivity(), "  当前网络不可用，请检查网络后再试~  ");
        }
        
        // The scroll listener is attached even when offline, so load-more can run once the network
        // returns.
        loadMoreData();

    }

    /**
     * 描述:在我的收藏返回首页重新请求数据
     */
    public static boolean ISREFRESH;
    /**
     * The static ISREFRESH starts false, so the first resume skips a reload because findViewById
     * already requested page 1. Each resume then sets it true, so later resumes reload page 1
     * unless other code clears it first.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Resets the shared LoadingDialog.backHomeState on every resume.
        LoadingDialog.backHomeState = 0;
        if(ISREFRESH){
            if (NetworkChecker.getInstance().isNetworkConnected(getActivity())) {
            	if (!ShopActionHelper.isRequesting) {
            		CommonUtils.showLoading(getActivity(), false);
    				ShopActionHelper.isRequesting = true;
    			}
            	// A reload restarts paging so page 1 replaces any pages appended before.
            	pageNo = 1;
            	requestGoodsData(pageNo, pageSize);		
            } else {
                ToastHelper.showToast(getActivity(), "  当前网络不可用，请检查网络后再试~  ");
            }
        }
        ISREFRESH  = true;
        // Umeng session tracking, paired with MobclickAgent.onPause in onPause.
        MobclickAgent.onResume(getActivity());  // 统计
        UmengEvent.getInstance().collectList(getActivity(), 1);    // 统计
    }
    
    @Override
    public void onPause() {
    	super.onPause();
    	MobclickAgent.onPause(getActivity());
    }

    /**
     * Binds a fresh adapter and click listener when nullIfEmpty returns a list; otherwise it hides
     * the list and shows the empty panel with its text and image.
     */
    private void setDataToGridView(List<Home_goods> list) {
        List<Home_goods> validList = ListNullChecker.nullIfEmpty(list);
		if ( validList != null ) {
			// 适配器
			adapter = new MyAdapter(validList, getActivity());
			myhome_goods_gridview.setAdapter(adapter);
			myhome_goods_gridview.setOnItemClickListener(new Mylistener());
			myhome_goods_gridview.setVisibility(View.VISIBLE);
			home_collectGoods_lv_emptyInfo.setVisibility(View.GONE);
		} else {
			myhome_goods_gridview.setVisibility(View.GONE);
			home_collectGoods_lv_emptyInfo.setVisibility(View.VISIBLE);
			empty_text.setText(R.string.noMore_goods);
			 empty_image.setImageResource(R.drawable.empty_myquan);
		}
    }
    

    // 删除的商品的dialog
    private void deleDialog(final String goodsId) {
        // Both buttons dismiss this dialog through the field. Confirm then sends the delete
        // request for goodsId, and cancel does nothing else.
        dialog = new Dialog(getActivity(), R.style.my_dialog);
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.delet_dialog, null);
        TextView clear_confirm = (TextView) view.findViewById(R.id.pc_clear_confirm);
        TextView clear_cancel = (TextView) view.findViewById(R.id.pc_clear_cancel);
        TextView clear_textview = (TextView) view.findViewById(R.id.delet_dialog_textView1);
        
        clear_textview.setText(R.string.cancel_collect);
        dialog.setContentView(view);
        // 确定
        clear_confirm.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                dialog.dismiss();
                
                // A null id shows a toast and sends no request.
                if (goodsId != null) {
                    if (!ShopActionHelper.isRequesting) {
                        CommonUtils.showLoading(getActivity(), false);
                        ShopActionHelper.isRequesting = true;
                    }
                    cancelCollectionOfGoods(goodsId);  // 获取取消商品收藏的数据
                } else {
                    ToastHelper.showToast(getActivity(), "暂无该商品，无法取消收藏");
                }
               
            }
        });

        // 取消
        clear_cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                dialog.dismiss();
            }
        });

        // The width is applied before show so the dialog opens at that size.
        DialogSizer.setDialogWidthSixSevenths(getActivity(), dialog);

        dialog.show();

    }

    /**
     * 描述:商品gridView的点击事件
     */
    class Mylistener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
           // Sets static flags read by other screens before opening the detail page; position
           // indexes list_goods, so its order must match the adapter's rows.
           LoadingDialog.backHomeState = 0;
           GoodDerailActivity.isCollect = true;
           GoodDerailActivity.IsBackHome = false;
           
           // 跳转到商品详情页面
           GoodsDetailNavigator.openGoodsDetail(getActivity(), 
                    list_goods.get(position).goodsId, true);
        }
    }

    /**
     * 描述:收藏商品列表的适配器
     */
    class MyAdapter extends BaseAdapter {
        private List<Home_goods> list;
        private Context context;

        public MyAdapter(List<Home_goods> list) {
            this.list = list;
        }

        public MyAdapter(List<Home_goods> list, Context context) {
            this.list = list;
            this.context = context;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as the row id.
            return position;
        }

        @Override
        public View getView(final int item, View convertView, ViewGroup parent) {
            final GoodsViewHolder holder;
            // A row is inflated only when no recycled view is passed in. Its holder is stored as
            // the view tag, so recycled rows skip the findViewById lookups.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.collect_tiem, null);
                holder = new GoodsViewHolder();
                holder.nameText = (TextView) convertView.findViewById(R.id.collect_goods_goodsname);
                holder.priceText = (TextView) convertView.findViewById(R.id.collect_goodsPrice);
                holder.fromText = (TextView) convertView.findViewById(R.id.collect_goodsfrom);
                holder.imageView = (ImageView) convertView.findViewById(R.id.collect_goodsImage);
                holder.rootLayout = (RelativeLayout) convertView.findViewById(R.id.collect_goods_rl);
                convertView.setTag(holder);
            } else {
                holder = (GoodsViewHolder) convertView.getTag();
            }
            holder.nameText.setText(list.get(item).goodsName);
            // The price is shown after a "￥" prefix, so 12.5 displays as ￥12.5.
            holder.priceText.setText("￥" + list.get(item).goodsPrice);
            imageLoad.displayImage(list.get(item).goodsPic, holder.imageView, options);// 图片
            
            // A new listener is set on every bind, so a recycled row offers removal of the goods
            // it now shows, not the one it first showed.
            holder.rootLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                   deleDialog(list.get(item).goodsId);  // 取消收藏
                }
            });
            return convertView;
        }
    }

    // 收藏商品的item控件
    class GoodsViewHolder {
        /**
         * Views of one row, found once when the row is inflated and reused while it is recycled.
         */
        private TextView nameText;
        private TextView priceText;
        private TextView fromText;
        private ImageView imageView;
        private RelativeLayout rootLayout;
    }
    
    /**
     * 功能：加载更多
     */
    private void loadMoreData() {

        myhome_goods_gridview.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                CommonUtils.logDebug("-------------pageNo" + pageNo + "-----------------");
                CommonUtils.logDebug("-------------pageNum" + pageNum + "-----------------");
                CommonUtils.logDebug("-------------recordCount" + recordCount + "-----------------");
                CommonUtils.logDebug("-------------list_goods.size()" + list_goods.size() + "-----------------");
                // Loads the next page only when pages remain, the loaded count does not exceed
                // recordCount, the last row is visible, scrolling has stopped and no request holds
                // the flag. For example, with pageNum 3, idle scrolls raise pageNo from 1 to 2 to
                // 3, and then 3 < 3 fails.
                if (pageNo < pageNum && list_goods.size() <= recordCount && isBottom == true && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && !ShopActionHelper.isRequesting) {
                    // 加载更多功能的代码
                    pageNo++;
                    if (NetworkChecker.getInstance().isNetworkConnected(getActivity())) {
                    	CommonUtils.showLoading(getActivity(), false);
                    	ShopActionHelper.isRequesting = true;
                    	getMoreGoodsData(pageNo, pageSize);		// 获取更多商品收藏的数据
                    } else {
                        // Undoes the increment so the next idle scroll asks for the same page
                        // again.
                        pageNo--;
                        ToastHelper.showToast(getActivity(), "  当前网络不可用，请检查网络后再试~  ");
                    }
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                CommonUtils.logDebug("recordCount:" + recordCount);
                CommonUtils.logDebug("visibleItemCount:" + visibleItemCount);
                CommonUtils.logDebug("firstVisibleItem:" + firstVisibleItem);
                CommonUtils.logDebug("totalItemCount:" + totalItemCount);
                // For example, 5 rows visible starting at row 3 out of 8 gives 3 + 5 == 8, so the
                // list is at the bottom.
                isBottom = (firstVisibleItem + visibleItemCount == totalItemCount);
            }
        });
    }
    
    /**
     * 功能：获取收藏商品列表的数据
     */
    protected void requestGoodsData(int pageNo, int pageSize) {
        // Requests one page of favourites using the login token, current location and paging
        // values.
        RequestParams params = new RequestParams();
        params.url = "https://api.store.example/webapi/favorite/myGoods";
        params.useEncryption = false;
        params.params = new HashMap<String, Object>();
        params.params.put("token", M_LoginActivity.token);
        params.params.put("lng", myApp.getLongitude());
		params.params.put("lat", myApp.getLatitude());
        params.params.put("pageNo", pageNo);
        params.params.put("pageSize", pageSize);
        
        ResultCallback callback = new ResultCallback() {

            @Override
            public void onResult(String data) {
            	// The loader and shared flag are cleared before the reply is examined, so later
            	// requests are not blocked whatever the outcome.
            	CommonUtils.dismissLoading();
				ShopActionHelper.isRequesting = false;
                CommonUtils.logDebug("商品收藏--response = " + data);
                if (!CommonUtils.isEmptyValue(data)) {
                	ResponseM_CollectGoods_wrz response = JSON.parseObject(data, ResponseM_CollectGoods_wrz.class);
                	// On 200 the whole list is replaced. On 401 an automatic login runs and
                	// RetryTask(1) repeats the page request. Any other code shows the server
                	// message, and its LoginExpiredHandler does nothing for a non-401 code.
                	if (response.code == 200) {
                		recordCount = response.recordCount;
            			pageNum = PageCalculator.pageCount(recordCount);
            			list_goods = response.data;
            			setDataToGridView(list_goods);  // 设置下载的商品收藏数据（以gridview形式展示）
					} else if(response.code != 401) {
						CommonUtils.showConfirmDialog(getActivity(), response.msg, new LoginExpiredHandler(response.code,
								1));
					} else {
						LoginHelper.autoLogin(getActivity(), new RetryTask(1));

					}
                } else {
                    CommonUtils.showAlertDialog(getActivity(), "加载数据失败，请重新再试");
                }
            }
        };
        NetworkTaskStarter.execute(getActivity(), params, callback, 1);
    }
    
    /**
     * 功能：加载更多商品收藏列表的数据
     */
    protected void getMoreGoodsData(int pageNo, int pageSize) {
        // Builds the same request as requestGoodsData but without longitude and latitude.
        RequestParams params = new RequestParams();
        params.url = "https://api.store.example/webapi/favorite/myGoods";
        params.useEncryption = false;
        params.params = new HashMap<String, Object>();
        params.params.put("token", M_LoginActivity.token);
        params.params.put("pageNo", pageNo);
        params.params.put("pageSize", pageSize);
        
        ResultCallback callback = new ResultCallback() {

            @Override
            public void onResult(String data) {
                CommonUtils.logDebug("商品收藏--response = " + data);
                CommonUtils.dismissLoading();
                ShopActionHelper.isRequesting = false;
                if (!CommonUtils.isEmptyValue(data)) {
                	ResponseM_CollectGoods_wrz response = JSON.parseObject(data, ResponseM_CollectGoods_wrz.class);
                	if (response.code == 200) {
                		recordCount = response.recordCount;
            			pageNum = PageCalculator.pageCount(recordCount);
                		List<Home_goods> currentGoodList = response.data;
                		// New goods are appended to list_goods and the current adapter is told to
                		// redraw.
                		list_goods.addAll(currentGoodList);
                		adapter.notifyDataSetChanged();
					} else if(response.code != 401) {
						// Collect_goods.this is needed because the pageNo parameter shadows the
						// field. Rolling back lets the next idle scroll retry the same page.
						Collect_goods.this.pageNo--;
						CommonUtils.showConfirmDialog(getActivity(), response.msg, new LoginExpiredHandler(response.code,
								2));
					} else {
						// pageNo is kept on 401, so RetryTask(2) requests the same page after
						// login.
						LoginHelper.autoLogin(getActivity(), new RetryTask(2));

					}
                } else {
                    Collect_goods.this.pageNo--;
                    CommonUtils.showAlertDialog(getActivity(), "加载数据失败，请重新再试");
                }
            }
        };
        NetworkTaskStarter.execute(getActivity(), params, callback, 1);
    }
    
    /**
     * 功能：取消商品收藏的数据
     */
    protected void cancelCollectionOfGoods(String goodsId) {
        RequestParams params = new RequestParams();
        // Asks the server to remove one goods item from the user's favourites.
        params.url = "https://api.store.example/webapi/favorite/delGoods";
        params.useEncryption = false;
        params.params = new HashMap<String, Object>();
        params.params.put("token", M_LoginActivity.token);
        params.params.put("goodsId", goodsId);
        
        ResultCallback callback = new ResultCallback() {

            @Override
            public void onResult(String data) {
                CommonUtils.logDebug("取消商品收藏--response = " + data);
                CommonUtils.dismissLoading();
                ShopActionHelper.isRequesting = false;
                if (!CommonUtils.isEmptyValue(data)) {
                	BaseResponse response = JSON.parseObject(data, BaseResponse.class);
                	if (response.code == 200) {
                		 // After a successful delete the list reloads from page 1, discarding
                		 // appended pages.
                		 pageNo = 1;
                         requestGoodsData(pageNo, pageSize);  // 重新加载收藏商品的最新数据
					} else {
						// Retry type 1 means that, if this handler acts on a 401, the retry after
						// login reloads the list rather than repeating the delete.
						CommonUtils.showConfirmDialog(getActivity(), response.msg, new LoginExpiredHandler(response.code,
								1));
					}
                } else {
                    CommonUtils.showAlertDialog(getActivity(), "加载数据失败，请重新再试");
                }
            }
        };
        NetworkTaskStarter.execute(getActivity(), params, callback, 1);
    }
    
    /**
     * 功能：执行重试类
     */
    class RetryTask implements LoginCallback {
		
		/**
		 * 1 repeats the page-1 request and 2 repeats the load-more request; either one uses the
		 * current pageNo field.
		 */
		private int retryType;
		
		public RetryTask(int retryType) {
			this.retryType = retryType;
		}

		@Override
		public void onSuccess() {
			// A retry shows the loader only if no request already holds the shared flag, matching
			// the other request paths.
			if (NetworkChecker.getInstance().isNetworkConnected(getActivity())) {
				if (!ShopActionHelper.isRequesting) {
					CommonUtils.showLoading(getActivity(), false);
					ShopActionHelper.isRequesting = true;
				}
				switch (retryType) {
				case 1:
					requestGoodsData(pageNo, pageSize);		// 获取商品收藏数据
					break;
				case 2:
					getMoreGoodsData(pageNo, pageSize);		// 获取更多商品收藏数据
					break;
				}
			} else {
				ToastHelper.showToast(getActivity(), "  当前网络不可用，请检查网络后再试~  ");
			}
			
		}
	}
    
    /**
     * 功能：登陆过期额外操作处理
     */
    class LoginExpiredHandler implements LoginCallback {

		/**
		 * Only a 401 code leads to any action; onSuccess ignores every other code.
		 */
		private int errorCode;
		private int retryType;
		
		public LoginExpiredHandler(int errorCode, int retryType) {
			this.errorCode = errorCode;
			this.retryType = retryType;
		}
		
		@Override
		public void onSuccess() {
			switch (errorCode) {
			case 401:
				// 清除登陆过期的用户信息
				SessionUtil.clearSession(getActivity());
				// 提示用户重新登陆
				int message = 0;
				switch (retryType) {
				case 1:
					message = 28;
					break;
				case 2:
					message = 29;
					break;
				}
				// After a successful login, the RetryTask repeats the request chosen by retryType.
				LoginDialog.show(getActivity(), message, new RetryTask(retryType));
				break;

			default:
				break;
			}
		}
	}
    
}
