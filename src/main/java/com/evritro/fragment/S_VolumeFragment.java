/*
 * Shows search results in a list, either goods (number 1) or shops (number 2), as chosen by the
 * host activity's intent extra "num". Pages are loaded from a web search API. onCreateView reads
 * the stored location and wires this view plus the host's sort buttons and search box, then
 * initInternet sends the first request. Later reloads come from the sort buttons, edits to the
 * search box, and scrolling to the list end. S_AllGoods or S_AllStore builds each request, and the
 * callback passes the parsed data to getAllMassage or getAllMassage2, which replace the list on
 * refresh or append a page. The static ShopActionHelper.isRequesting flag gates the loading dialog
 * and scroll paging.
 */
package com.evritro.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jallano.sidepurchase.R;

import com.alibaba.fastjson.JSON;
import com.evritro.adapter.SearchStore_Adapter;
import com.evritro.adapter.Search_Adapter;
import com.evritro.application.DemoApplication;
import com.evritro.bean.LocationAddress;
import com.evritro.bean.Search_Goods;
import com.evritro.bean.Search_Goods.Datas;
import com.evritro.bean.Search_Shops;
import com.evritro.bean.Search_Shops.Data;
import com.evritro.utils.LocationHelper;
import com.evritro.view.GoodDerailActivity;
import com.evritro.view.NearShopActivity;
import com.evritro.view.S_searchStoresActivity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import common.http.ResultCallback;
import common.http.RequestParams;
import common.util.LocationCallback;
import common.util.ListNullChecker;
import common.util.ToastHelper;
import common.util.ShopActionHelper;
import common.util.NetworkChecker;
import common.util.CommonUtils;
import common.http.NetworkTaskStarter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 销量排序; 刷新界面
 * 
 */
public class S_VolumeFragment extends Fragment {
	/**
	 * Filled by ViewUtils.inject in onCreateView, so it is null until then.
	 */
	@ViewInject(R.id.seach_listView)
	private ListView seach_listView;// ListView展示数据
	/**
	 * The two sort arrows live in the host activity's layout and are found through getActivity();
	 * empty_image belongs to this fragment's own view.
	 */
	private ImageView up_button1, down_button1, empty_image;
	/*************************************************************/
	// 携带商品 的pojo类
	Search_Goods search_goods;
	/**
	 * A new adapter is built on each refresh that returns rows; appending a page needs one from an
	 * earlier refresh.
	 */
	private Search_Adapter<Datas> search_adapter;

	/**
	 * Goods rows indexed by list position; a refresh with data replaces this reference with the
	 * parsed list, and later pages are added to it.
	 */
	List<Datas> total = new ArrayList<Search_Goods.Datas>();
	/*************************************************************/
	// 携带店铺
	Search_Shops search_shops;
	private SearchStore_Adapter<Data> searchStore_Adapter;

	/**
	 * Shop rows, handled the same way as total.
	 */
	List<Data> total2 = new ArrayList<Data>();
	/************************************************************/
	private View view;
	/**
	 * order is "asc" or "desc" and is sent only with goods requests; searchstore_text is the
	 * trimmed search-box text that later responses are matched against.
	 */
	private String searchstore_text, storeId, sortId, storeGoodsClassId, order;
	private RelativeLayout nomoreLayout;
	/**
	 * pageNo is 1-based: every refresh path resets it to 1 and only scroll paging raises it. count
	 * starts at 0 and becomes 2 on the first initFindViewById, so the "asc" default is set once
	 * per instance.
	 */
	private int pageNo = 1, pageSize = 10, count;
	private TextView empty_text;
	private EditText index_searchstore_edit;
	/**
	 * True while the last row is on screen; set by onScroll and read when scrolling stops.
	 */
	private boolean is_divpage;
	// 经度
	private double lng;
	// 维度
	private double lat;
	private DemoApplication myApp;// application 工具类

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.an_search, null);
		// Must run before listviewClick, which needs seach_listView to be injected.
		ViewUtils.inject(this, view);
		up_button1 = (ImageView) getActivity().findViewById(R.id.up_button);
		down_button1 = (ImageView) getActivity().findViewById(R.id.down_button);

		// setOnClickListener in initFindViewById makes these views clickable again; onResume turns
		// clicking off once more.
		up_button1.setClickable(false);
		down_button1.setClickable(false);

		// Location is read first so the first request can carry coordinates, and views are found
		// before initInternet reads the search box.
		initLoaction();
		initFindViewById();
		// When offline at creation there is no first load, no text watcher is added, and number
		// stays 0.
		if (NetworkChecker.getInstance().isNetworkConnected(getActivity())) {
			initInternet();
		}

		listviewClick();
		return view;
	}

	/**
	 * listview 事件监听
	 */
	private void listviewClick() {
		// ListView Item 的点击事件
		seach_listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 当前网络查询的商品
				if (number == 1) {
					// position indexes total directly; rows without a goodsId are ignored.
					if (total.get(position).goodsId != null) {
						GoodDerailActivity.IsBackHome = false;
						Intent intent = new Intent();
						intent.setClass(getActivity(), GoodDerailActivity.class);
						intent.putExtra("GOODSID", total.get(position).goodsId);
						startActivity(intent);
					}

					// 当前网络查询的店铺
				} else {
					// Rows without a storeId are ignored.
					if (total2.get(position).storeId != null) {
						Intent intent = new Intent();
						intent.setClass(getActivity(), NearShopActivity.class);

						intent.putExtra("STORID", total2.get(position).storeId);
						startActivity(intent);
					}
				}
			}
		});

		// 滑动监听事件
		seach_listView.setOnScrollListener(new OnScrollListener() {
			// 滚动状态改变时调用
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// The next page is fetched only when scrolling stops with the last row visible.
				if (is_divpage) {
					if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
						// The keyword is re-read so the next page matches the text now in the box.
						searchstore_text = index_searchstore_edit.getText()
								.toString().trim();
						if (NetworkChecker.getInstance().isNetworkConnected(
								getActivity())) {
							if (number == 1) { // 商品
								// pageCount comes from the last parsed goods response; with
								// pageCount 3, a request is sent at pageNo 1 and 2, and none once
								// pageNo is 3.
								if (pageNo < search_goods.pageCount && !ShopActionHelper.isRequesting) {
									// No request is sent while another is running.
									CommonUtils.showLoading(getActivity(),
											true);
									// The flag is set before the call and cleared by
									// getAllMassage, which blocks a second scroll request
									// meanwhile.
									ShopActionHelper.isRequesting = true;
									// Raised before the call because S_AllGoods reads pageNo while
									// building its parameters.
									pageNo += 1;
									S_AllGoods(searchstore_text, false);
								}
							}
							if (number == 2) { // 店铺
								if (pageNo < search_shops.pageCount && !ShopActionHelper.isRequesting) {
									CommonUtils.showLoading(getActivity(),
											true);
									ShopActionHelper.isRequesting = true;
									pageNo += 1;
									S_AllStore(searchstore_text, false);
								}
							}
						} else {
							ToastHelper
									.showToast(getActivity(),
											"  当前网络不可用，请检查网络后再试~  ");
						}
					}
				}
			}

			// 滚动时调用
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Example: firstVisibleItem 5, visibleItemCount 5, totalItemCount 10 gives true.
				is_divpage = (firstVisibleItem + visibleItemCount == totalItemCount);
			}
		});
	}

	/**
	 * 排序商品加载按钮
	 */
	public void setUserVisibleHint(boolean isVisibleToUser) {
		// Can be called before onCreateView, when the buttons are still null; when shown, it
		// reddens the arrow that matches the current order.
		if (isVisibleToUser) {
			if (up_button1 != null && down_button1 != null) {
				if (order != null) {
					if (order.equals("asc")) {
						up_button1.setImageResource(R.drawable.redupbutton);
					}

					if (order.equals("desc")) {
						down_button1.setImageResource(R.drawable.redbuttondown);
					}
				}

			}
		}

		super.setUserVisibleHint(isVisibleToUser);
	}

	/**
	 * find ViewById
	 */
	private void initFindViewById() {
		nomoreLayout = (RelativeLayout) view.findViewById(R.id.search_nomore);
		empty_text = (TextView) view.findViewById(R.id.empty_text);
		empty_image = (ImageView) view.findViewById(R.id.empty_image);
		// The search box belongs to the host activity, not to this fragment's view.
		index_searchstore_edit = (EditText) getActivity().findViewById(
				R.id.index_searchstore_edit);
		up_button1 = (ImageView) getActivity().findViewById(R.id.up_button);
		down_button1 = (ImageView) getActivity().findViewById(R.id.down_button);
		// A recreated view of the same instance keeps the order the user chose last.
		if (count == 0) {
			order = "asc";
			count = 2;
		}

		// 向上的排序按钮
		up_button1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Goods reload from page 1 in ascending order. Shops reload too, but their request
				// always sends "desc" and "sales", so order is left alone.
				up_button1.setImageResource(R.drawable.redupbutton);
				down_button1.setImageResource(R.drawable.downbutton);

				// 当前网络查询的商品
				if (number == 1) {
					total.clear();
					pageNo = 1;
					order = "asc";
					Handler_S_AllgetMassage(searchstore_text, 1);
				}

				// 当前网络查询的店铺
				if (number == 2) {
					total2.clear();
					pageNo = 1;
					Handler_S_AllgetMassage(searchstore_text, 2);
				}
			}
		});
		// 向下排序按钮
		down_button1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Mirror of the up button; for goods it sets "desc".
				up_button1.setImageResource(R.drawable.upbutton);
				down_button1.setImageResource(R.drawable.redbuttondown);
				// 当前网络查询的商品
				if (number == 1) {
					total.clear();
					pageNo = 1;
					order = "desc";
					Handler_S_AllgetMassage(searchstore_text, 1);
				}
				// 当前网络查询的店铺
				if (number == 2) {
					total2.clear();
					pageNo = 1;
					Handler_S_AllgetMassage(searchstore_text, 2);
				}
			}
		});
	}

	/**
	 * 定位工具类
	 */
	private void initLoaction() {

		// 获取经纬度
		myApp = (DemoApplication) getActivity().getApplication();
		// Coordinates stored in the application object.
		lat = myApp.getLatitude();
		lng = myApp.getLongitude();

		// If either coordinate is 0.0 or equals one of these fixed values, it is treated as
		// unusable and a location fix is started.
		if (lng == 0.0 || lat == 0.0 || lng == 4.9 || lat == 4.9E-324) {

			// The callback updates lat and lng later, on its own; requests built before it runs go
			// without coordinates.
			LocationCallback lc = new LocationCallback() {

				@Override
				public void onLocated(LocationAddress addr) {
					CommonUtils.logDebug("city:" + addr.city);
					CommonUtils.logDebug("address:" + addr.address);
					CommonUtils.logDebug("myLatitude:" + addr.myLatitude);
					CommonUtils.logDebug("myLongitude:" + addr.myLongitude);
					lat = addr.myLatitude;
					lng = addr.myLongitude;
				}
			};

			// 启动定位
			LocationHelper lh = LocationHelper.getInstance(getActivity(), lc);
			lh.startLocation();

		}

	}

	/**
	 * 1 for goods, 2 for shops, read from "num" in initInternet; 0 before then.
	 */
	int number;

	/**
	 * 进入界面刷新
	 */
	private void initInternet() {
		pageNo = 1;
		// Requires the host intent to carry extras, because getExtras() is dereferenced directly.
		number = getActivity().getIntent().getExtras().getInt("num");
		searchstore_text = getActivity().getIntent().getExtras()
				.getString("TEXT");
		storeId = getActivity().getIntent().getExtras().getString("STOREID");
		sortId = getActivity().getIntent().getExtras().getString("SORTID");
		storeGoodsClassId = getActivity().getIntent().getExtras()
				.getString("STOREGOODSCLASSID");
		// 当前网络查询的商品
		if (number == 1) {
			total.clear();
			// The TEXT extra is replaced here by the box's current text, which becomes the keyword
			// used.
			searchstore_text = index_searchstore_edit.getText().toString()
					.trim();
			index_searchstore_edit.setSelection(searchstore_text.length());
			// The loading dialog is shown only if no request is flagged, but the request is sent
			// either way.
			if (!ShopActionHelper.isRequesting) {
				CommonUtils.showLoading(getActivity(), true);
				ShopActionHelper.isRequesting = true;
			}
			S_AllGoods(searchstore_text, true);

			// 文本输入框监听事件
			index_searchstore_edit.addTextChangedListener(new TextWatcher() {
				// 文本输入框上面的TextView监听
				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
					// Each edit clears the rows, resets paging and sends a refresh; responses to
					// older keywords are dropped in the callback.
					total.clear();
					if (search_adapter != null) {
						search_adapter.notifyDataSetChanged();
					}
					pageNo = 1;
					searchstore_text = index_searchstore_edit.getText()
							.toString().trim();
					index_searchstore_edit.setSelection(index_searchstore_edit
							.getText().length());
					// Routed through Handler_S_AllgetMassage so the network check and loading
					// dialog apply.
					Handler_S_AllgetMassage(searchstore_text, 1);
				}

				@Override
				public void beforeTextChanged(CharSequence arg0, int arg1,
						int arg2, int arg3) {

				}

				@Override
				public void afterTextChanged(Editable arg0) {

				}
			});

		}

		if (number == 2) {
			total2.clear();
			searchstore_text = index_searchstore_edit.getText().toString()
					.trim();
			if (searchstore_text != null) {
				index_searchstore_edit.setSelection(searchstore_text.length());
				if (!ShopActionHelper.isRequesting) {
					CommonUtils.showLoading(getActivity(), true);
					ShopActionHelper.isRequesting = true;
				}
				S_AllStore(searchstore_text, true);
			} else {
				index_searchstore_edit.setSelection(searchstore_text.length());
				if (!ShopActionHelper.isRequesting) {
					CommonUtils.showLoading(getActivity(), true);
					ShopActionHelper.isRequesting = true;
				}
				S_AllStore(searchstore_text, true);
			}

			// 文本输入框监听事件
			index_searchstore_edit.addTextChangedListener(new TextWatcher() {
				// 文本输入框上面的TextView监听
				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
					// Shop counterpart of the goods watcher.
					total2.clear();
					if (searchStore_Adapter != null) {
						searchStore_Adapter.notifyDataSetChanged();
					}
					pageNo = 1;
					searchstore_text = index_searchstore_edit.getText()
							.toString().trim();
					index_searchstore_edit.setSelection(index_searchstore_edit
							.getText().length());
					Handler_S_AllgetMassage(searchstore_text, 2);
				}

				@Override
				public void beforeTextChanged(CharSequence arg0, int arg1,
						int arg2, int arg3) {

				}

				@Override
				public void afterTextChanged(Editable arg0) {

				}
			});
		}
	}

	/**
	 * 店铺数据加载
	 */
	private void S_AllStore(final String keyword, final boolean isRefresh) {
		// Builds the shop search request: fixed "desc" order on key "sales", plus coordinates only
		// when they pass the same check as initLoaction.
		RequestParams rp = new RequestParams();
		rp.url = "http://api.example/webapi/search/getShop";
		rp.useEncryption = false;
		rp.params = new HashMap<String, Object>();
		if (lng != 0.0 && lat != 0.0 && lng != 4.9 && lat != 4.9E-324) {

			rp.params.put("lng", lng);

			rp.params.put("lat", lat);

		}
		rp.params.put("pageNo", pageNo);
		rp.params.put("pageSize", pageSize);
		rp.params.put("keyword", keyword);
		rp.params.put("sortId", sortId);
		rp.params.put("order", "desc");
		rp.params.put("key", "sales");
		ResultCallback rc = new ResultCallback() {
			@Override
			public void onResult(String response) {
				CommonUtils.logDebug("response 销量最多= " + response);
				// Stale refreshes are dropped. Example: a request sent for "ab" returns after the
				// box reads "abc", so "ab" differs and the response is ignored. Page appends are
				// never dropped.
				if (isRefresh && keyword != null
						&& !keyword.equals(searchstore_text)) {
					CommonUtils.dismissLoading();
					ShopActionHelper.isRequesting = false;
					return;
				}
				if (!CommonUtils.isEmptyValue(response)) {
					// search_shops keeps the last response so the scroll listener can read
					// pageCount.
					search_shops = JSON.parseObject(response,
							Search_Shops.class);
					if (search_shops.code == 200) {
						CommonUtils.dismissLoading();
						ShopActionHelper.isRequesting = false;
						getAllMassage2(search_shops, isRefresh);
						CommonUtils.logDebug("S_AllGoodsFragment:text:"
								+ keyword);
						// An empty list becomes null, so the host handler is told only about
						// non-empty results for a non-blank keyword.
						search_shops.data = ListNullChecker
								.nullIfEmpty(search_shops.data);
						if (search_shops.data != null && keyword != null
								&& !"".equals(keyword)
								&& S_searchStoresActivity.mHandler != null) {
							// Passes number, unlike the goods path, which always passes 1.
							S_searchStoresActivity.mHandler.onResult(keyword, number);
						}
					} else {
						// A non-200 code shows the server message and the empty-store view.
						CommonUtils.dismissLoading();
						ShopActionHelper.isRequesting = false;
						CommonUtils.showAlertDialog(getActivity(),
								search_shops.msg);
						nomoreLayout.setVisibility(View.VISIBLE);
						empty_image.setImageResource(R.drawable.empty_store);
						empty_text.setText("抱歉，没有找到相关店铺");
					}
				} else {
					CommonUtils.dismissLoading();
					ShopActionHelper.isRequesting = false;
					// The dialog is skipped if the activity is gone or finishing.
					if (getActivity() != null && !getActivity().isFinishing()) {
						CommonUtils
								.showAlertDialog(getActivity(), "加载数据失败，请重新再试");
					}
					nomoreLayout.setVisibility(View.VISIBLE);
					empty_image.setImageResource(R.drawable.empty_store);
					empty_text.setText("抱歉，没有找到相关店铺");
				}
			}
		};
		NetworkTaskStarter.execute(getActivity(), rp, rc, 1);
	}

	/**
	 * Applies a shop response: a refresh replaces the rows, otherwise the page is appended.
	 */
	private void getAllMassage2(Search_Shops search_shops, boolean isRefresh) {

		if (isRefresh) {
			// A refresh with no rows shows the empty view instead of the list.
			List<Data> temp = ListNullChecker.nullIfEmpty(search_shops.data);

			if (temp != null) {
				seach_listView.setVisibility(View.VISIBLE);
				nomoreLayout.setVisibility(View.INVISIBLE);
				total2 = temp;
				CommonUtils.logDebug(getActivity() + "getActivity()");
				if (getActivity() != null) {
					// The adapter needs a live activity; without one the rows are stored but not
					// shown.
					searchStore_Adapter = new SearchStore_Adapter<Data>(
							getActivity(), total2);
					searchStore_Adapter.bindDate(total2);
					seach_listView.setAdapter(searchStore_Adapter);
				}
			} else {
				nomoreLayout.setVisibility(View.VISIBLE);
				empty_image.setImageResource(R.drawable.empty_store);
				empty_text.setText("抱歉，没有找到相关店铺");
			}
		} else {
			// Page n is added after the rows already held, and the adapter is rebound and
			// notified.
			total2.addAll(search_shops.data);
			searchStore_Adapter.bindDate(total2);
			searchStore_Adapter.notifyDataSetChanged();
		}
		// Clears the loading state on both refresh and append.
		CommonUtils.dismissLoading();
		ShopActionHelper.isRequesting = false;
	}

	/**
	 * 商品数据加载
	 */
	private void S_AllGoods(final String keyword, final boolean isRefresh) {
		// Builds the goods search request, adding storeId, storeGoodsClassId and the user's order
		// on key "price".
		RequestParams rp = new RequestParams();
		rp.url = "http://api.example/webapi/search/getGoods";
		rp.useEncryption = false;
		rp.params = new HashMap<String, Object>();
		if (lng != 0.0 && lat != 0.0 && lng != 4.9 && lat != 4.9E-324) {
			rp.params.put("lng", lng);
			rp.params.put("lat", lat);
		}
		rp.params.put("pageNo", pageNo);
		rp.params.put("pageSize", pageSize);
		rp.params.put("keyword", keyword);
		rp.params.put("storeId", storeId);
		rp.params.put("sortId", sortId);
		rp.params.put("storeGoodsClassId", storeGoodsClassId);
		rp.params.put("order", order);
		rp.params.put("key", "price");
		ResultCallback rc = new ResultCallback() {
			@Override
			public void onResult(String response) {
				CommonUtils.logDebug("response 价格= " + response);
				if (isRefresh && keyword != null
						&& !keyword.equals(searchstore_text)) {
					CommonUtils.dismissLoading();
					ShopActionHelper.isRequesting = false;
					return;
				}
				if (!CommonUtils.isEmptyValue(response)) {
					search_goods = JSON.parseObject(response,
							Search_Goods.class);
					if (search_goods.code == 200) {
						// Unlike the shop path, dismissing the dialog and clearing the flag are
						// left to getAllMassage.
						getAllMassage(search_goods, isRefresh);
						CommonUtils.logDebug("S_AllGoodsFragment:text:"
								+ keyword);
						search_goods.data = ListNullChecker
								.nullIfEmpty(search_goods.data);
						if (search_goods.data != null && keyword != null
								&& !"".equals(keyword)
								&& S_searchStoresActivity.mHandler != null) {
							S_searchStoresActivity.mHandler.onResult(keyword, 1);

						}
					} else {
						CommonUtils.dismissLoading();
						ShopActionHelper.isRequesting = false;
						CommonUtils.showAlertDialog(getActivity(),
								search_goods.msg);
						nomoreLayout.setVisibility(View.VISIBLE);
						empty_image.setImageResource(R.drawable.empty_goods);
						empty_text.setText("抱歉，没有找到相关商品");
					}
				} else {
					CommonUtils.dismissLoading();
					ShopActionHelper.isRequesting = false;
					if (getActivity() != null && !getActivity().isFinishing()) {
						CommonUtils
								.showAlertDialog(getActivity(), "加载数据失败，请重新再试");
					}
					nomoreLayout.setVisibility(View.VISIBLE);
					empty_image.setImageResource(R.drawable.empty_goods);
					empty_text.setText("抱歉，没有找到相关商品");
				}
			}
		};
		NetworkTaskStarter.execute(getActivity(), rp, rc, 1);
	}

	/**
	 * Goods counterpart of getAllMassage2.
	 */
	private void getAllMassage(Search_Goods data, boolean isRefresh) {

		if (isRefresh) {

			List<Datas> temp = ListNullChecker.nullIfEmpty(data.data);

			if (temp != null) {
				seach_listView.setVisibility(View.VISIBLE);
				nomoreLayout.setVisibility(View.INVISIBLE);
				total = temp;
				CommonUtils.logDebug(getActivity() + "getActivity()");
				if (getActivity() != null) {
					search_adapter = new Search_Adapter<Datas>(getActivity(),
							total);
					// bindDates takes the adapter itself along with the list.
					search_adapter.bindDates(total, search_adapter);
					seach_listView.setAdapter(search_adapter);
				}
			} else {
				nomoreLayout.setVisibility(View.VISIBLE);
				empty_image.setImageResource(R.drawable.empty_goods);
				empty_text.setText("抱歉，没有找到相关商品");
			}
		} else {
			// Appends the next goods page to the rows already held.
			total.addAll(data.data);
			search_adapter.bindDate(total);
			search_adapter.notifyDataSetChanged();
		}
		CommonUtils.dismissLoading();
		ShopActionHelper.isRequesting = false;
	}

	/**
	 * 刷新获取商品或店铺
	 */
	private void Handler_S_AllgetMassage(final String keyword,
			final int type) {
		// Refresh entry point for the sort buttons and search box: type 1 loads goods, any other
		// value loads shops. When offline, only a toast is shown and nothing is cleared back.
		if (NetworkChecker.getInstance().isNetworkConnected(getActivity())) {
			if (!ShopActionHelper.isRequesting) {
				CommonUtils.showLoading(getActivity(), true);
				ShopActionHelper.isRequesting = true;
			}

			if (type == 1) {
				S_AllGoods(keyword, true);
			} else {
				S_AllStore(keyword, true);
			}
		} else {
			ToastHelper.showToast(getActivity(), "  当前网络不可用，请检查网络后再试~  ");
		}

	}

	// 当前Fragment可见
	public void onResume() {
		super.onResume();
		up_button1.setClickable(false);
		down_button1.setClickable(false);
		// The pig view is shown only for goods, and only when none exists yet.
		if (ShopActionHelper.pigView == null && number == 1) {
			ShopActionHelper.showPigView(getActivity(), 10);
		}

	}

}
