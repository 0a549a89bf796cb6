/*
 * Shows search results in one list, either goods or shops, chosen by the integer extra "num" on
 * the host activity's intent. onCreateView resolves the location. It then calls initInternet,
 * which reads the intent extras, sends the first-page request for the chosen mode, and attaches a
 * watcher to the host activity's search field that restarts the search at page 1 on each edit.
 * S_AllGoods and S_AllStore build the request and parse the JSON reply, then hand successful pages
 * to getAllMassage or getAllMassage2; these either replace the backing list under a new adapter or
 * append to it. Scrolling to the last row while idle asks for the next page until pageCount is
 * reached; that path will not start while the static ShopActionHelper.isRequesting flag is set,
 * and every response path clears the flag.
 */
package com.evritro.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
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
import com.evritro.bean.Search_Shops;
import com.evritro.utils.LocationHelper;
import com.evritro.view.GoodDerailActivity;
import com.evritro.view.NearShopActivity;
import com.evritro.view.S_searchActivity;
import com.evritro.view.S_searchStoresActivity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import common.http.NetworkTaskStarter;
import common.http.RequestParams;
import common.http.ResultCallback;
import common.util.ListNullChecker;
import common.util.LocationCallback;
import common.util.NetworkChecker;
import common.util.ShopActionHelper;
import common.util.CommonUtils;
import common.util.ToastHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 站位所用(全部商品，附近商家)
 * 
 * @ClassName: S_StandingFragment
 */
public class S_StandingFragment extends Fragment {
	private View view;
	@ViewInject(R.id.seach_listView)
	private ListView seach_listView;
	/**
	 * Only the adapter matching the mode in number is ever created, and it is rebuilt on every
	 * first-page response.
	 */
	private Search_Adapter<Search_Goods.Datas> search_adapter;
	private SearchStore_Adapter<Search_Shops.Data> searchStore_Adapter;
	private EditText index_searchstore_edit;

	/**
	 * The keyword actually sent is refreshed from the search field before each request, not taken
	 * from the intent.
	 */
	private String searchstore_text;
	private String storeId;
	private String sortId;
	private String storeGoodsClassId; // 商品分类Id
	private RelativeLayout nomoreLayout;
	private TextView empty_text;
	private ImageView empty_image;

	/**
	 * Backing list for goods rows. It is replaced by the first page's list and appended to on
	 * later pages. The click handler indexes it by row position, so it must hold exactly what the
	 * adapter shows.
	 */
	List<Search_Goods.Datas> total = new ArrayList<Search_Goods.Datas>();
	/**
	 * Shop counterpart of total, with the same replace-then-append rule and the same indexing by
	 * row position.
	 */
	List<Search_Shops.Data> total2 = new ArrayList<Search_Shops.Data>();
	/**
	 * Set by onScroll when the last row is visible; the idle-scroll handler loads more only while
	 * it is true.
	 */
	private boolean is_divpage; // 判断是否分页查询
	/**
	 * One-based page index sent as pageNo; reset to 1 for every new search and increased just
	 * before a next-page request.
	 */
	private int pageNo = 1; // 默认第一页
	private int pageSize = 10;
	/**
	 * Goods search generation counter. Each edit increments it, and a next-page goods reply whose
	 * captured value differs is dropped; for example, a page-2 request sent under 3 is ignored
	 * once an edit has moved the counter to 4.
	 */
	private int goodsSearchSerial;

	private DemoApplication myApp;
	/**
	 * Sent with requests only when neither coordinate matches the unset values tested in
	 * initLoaction.
	 */
	private double lng, lat;

	Search_Goods search_goods;
	Search_Shops search_shops;
	/**
	 * Mode from the intent extra num. With 1 the goods paths run; the click handler and
	 * Handler_S_AllgetMassage treat every other value as shops, while initInternet acts only on 1
	 * or 2.
	 */
	int number;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.an_search, null);
		// Fills the @ViewInject fields such as seach_listView from this view, so it must run
		// before the list is touched.
		ViewUtils.inject(this, view);

		nomoreLayout = (RelativeLayout) view.findViewById(R.id.search_nomore);
		empty_text = (TextView) view.findViewById(R.id.empty_text);
		empty_image = (ImageView) view.findViewById(R.id.empty_image);

		// The search field belongs to the host activity's layout, not this fragment's view, so it
		// is looked up through getActivity().
		index_searchstore_edit = (EditText) getActivity().findViewById(
				R.id.index_searchstore_edit);


		// 通过系统的定位服务获取当前位置经纬度，保存在Application对象中
		initLoaction();


		// Without a network neither the first request nor the text watcher is set up, so later
		// edits to the field trigger nothing here.
		if (NetworkChecker.getInstance().isNetworkConnected(getActivity())) { // 有网

			initInternet(); // 初始化网络请求

		} else {
			ToastHelper.showToast(getActivity(),
					"  当前网络不可用，请检查网络后再试~  ");
		}

		listviewClick();
		return view;

	}

	private void listviewClick() {
		seach_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// Position indexes the list of the current mode; a row whose id is null is
				// ignored.
				if (number == 1) {
					if (null != total.get(position).goodsId) {
						// 去往详情页呀
						GoodDerailActivity.IsBackHome = false; // 代表从goodDerailActivity不应该回到Home页面而是该退出
						Intent intent = new Intent();
						intent.setClass(getActivity(), GoodDerailActivity.class);
						intent.putExtra("GOODSID", total.get(position).goodsId);
						startActivity(intent);
					}
				} else {
					if (null != total2.get(position).storeId) {
						Intent intent = new Intent();
						intent.setClass(getActivity(), NearShopActivity.class);
						intent.putExtra("STORID", total2.get(position).storeId);
						startActivity(intent);
					}
				}
			}
		});

		seach_listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (is_divpage) { // 加载下一页的情况
					if (scrollState == SCROLL_STATE_IDLE) {
						searchstore_text = index_searchstore_edit.getText()
								.toString().trim();
						if (NetworkChecker.getInstance().isNetworkConnected(getActivity())) { // 有网

							// A next page is requested only while pageNo is below the pageCount of
							// the last parsed goods reply; with pageCount 3, scrolling moves
							// pageNo from 1 to 2 to 3 and then stops.
							if (number == 1 && pageNo < search_goods.pageCount && !ShopActionHelper.isRequesting) {
								// No next-page request is sent while another one is still
								// running.
								CommonUtils.showLoading(getActivity(), true);
								ShopActionHelper.isRequesting = true;
								pageNo++;

								S_AllGoods(searchstore_text, false);
							}

							// Shop counterpart, bounded by the pageCount of the last parsed shop
							// reply.
							if (number == 2 && pageNo < search_shops.pageCount && !ShopActionHelper.isRequesting) {
								CommonUtils.showLoading(getActivity(), true);
								ShopActionHelper.isRequesting = true;
								pageNo++;
								S_AllStore(searchstore_text, false);
							}
						} else {

							ToastHelper.showToast(getActivity(),
									"  当前网络不可用，请检查网络后再试~  ");

						}
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
								 int visibleItemCount, int totalItemCount) {
				// True only when the last adapter row is on screen; for example, first visible 5
				// with 10 visible rows out of 15 gives 5 + 10 == 15.
				is_divpage = (firstVisibleItem + visibleItemCount == totalItemCount); // 当前页面是最后一条记录，且firstVisibleItem
				// 第一条索引越来越大
			}
		});
	}

	/**
	 * Takes the coordinates cached on the application object. If either one equals zero or one of
	 * the other listed values, it starts a location request whose callback overwrites lat and lng.
	 * The callback is asynchronous, so a search sent before it runs goes out without coordinates.
	 */
	private void initLoaction() {
		// 通过系统的定位服务获取当前位置经纬度，保存在Application对象中
		myApp = (DemoApplication) getActivity().getApplication();
		lat = myApp.getLatitude();
		lng = myApp.getLongitude();
		if (lng == 0 || lat == 0 || lng == 4.9 || lat == 4.9E-324) {
			LocationCallback callback = new LocationCallback() {
				@Override
				public void onLocated(LocationAddress locationAddress) {
					CommonUtils.logDebug("city:" + locationAddress.city);
					CommonUtils.logDebug("address:"
							+ locationAddress.address);
					CommonUtils.logDebug("myLatitude:"
							+ locationAddress.myLatitude);
					CommonUtils.logDebug("myLongitude:"
							+ locationAddress.myLongitude);
					lat = locationAddress.myLatitude;
					lng = locationAddress.myLongitude;
				}
			};
			LocationHelper.getInstance(getActivity(), callback).startLocation();
		}
	}

	private void initInternet() {
		pageNo = 1;
		// Reads num, TEXT, STOREID, SORTID and STOREGOODSCLASSID from the extras; the last three
		// are forwarded unchanged as request filters.
		number = getActivity().getIntent().getExtras().getInt("num");
		searchstore_text = getActivity().getIntent().getExtras().getString(
				"TEXT");
		storeId = getActivity().getIntent().getExtras().getString("STOREID");
		sortId = getActivity().getIntent().getExtras().getString("SORTID");
		storeGoodsClassId = getActivity().getIntent().getExtras().getString("STOREGOODSCLASSID");

		if (number == 1) { // 全部商品
			total.clear();
			// Overwrites the value read from the TEXT extra with whatever the search field holds.
			searchstore_text = index_searchstore_edit.getText().toString()
					.trim();
			// Both branches send the same first-page request, so an empty field still searches;
			// the loading dialog is shown only if no request is already marked running.
			if (null != searchstore_text && !"".equals(searchstore_text)) {
				if (!ShopActionHelper.isRequesting) {
					CommonUtils.showLoading(getActivity(), true);
					ShopActionHelper.isRequesting = true;
				}
				S_AllGoods(searchstore_text, true);//全部商品
				index_searchstore_edit.setSelection(searchstore_text.length());
			} else {
				index_searchstore_edit.setSelection(searchstore_text.length());
				if (!ShopActionHelper.isRequesting) {
					CommonUtils.showLoading(getActivity(), true);
					ShopActionHelper.isRequesting = true;
				}
				S_AllGoods(searchstore_text, true);
			}

			index_searchstore_edit.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start,
										  int before, int count) {// 文字变化
					// Emptying the list and notifying the adapter clears the screen at once while
					// the new first page loads, and the counter bump makes any outstanding
					// next-page reply stale.
					total.clear();
					if (search_adapter != null) {
						search_adapter.notifyDataSetChanged();
					}
					goodsSearchSerial++;
					pageNo = 1; // 默认第一页
					searchstore_text = index_searchstore_edit.getText()
							.toString().trim();
					index_searchstore_edit.setSelection(index_searchstore_edit
							.getText().length());
					S_searchActivity.isGoods=true;
					Handler_S_AllgetMassage(searchstore_text, 1);
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
											  int before, int count) {
				}

				@Override
				public void afterTextChanged(Editable s) {
				}
			});

		}

		if (number == 2) { // 店铺
			total2.clear();
			searchstore_text = index_searchstore_edit.getText().toString()
					.trim();
			// Unlike goods mode, no emptiness test decides anything here; the first shop page is
			// requested for whatever the field holds.
			if (null != searchstore_text) {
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
			index_searchstore_edit.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start,
										  int before, int count) {// 文字变化
					// Shop edits reset the page and the list but leave goodsSearchSerial
					// untouched, so shop replies are not filtered by generation.
					total2.clear();
					if (searchStore_Adapter != null) {
						searchStore_Adapter.notifyDataSetChanged();
					}
					pageNo = 1; // 默认第一页
					searchstore_text = index_searchstore_edit.getText()
							.toString().trim();
					index_searchstore_edit.setSelection(index_searchstore_edit
							.getText().length());
					S_searchActivity.isGoods=false;
					Handler_S_AllgetMassage(searchstore_text, 2);
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
											  int before, int count) {

				}

				@Override
				public void afterTextChanged(Editable s) {

				}
			});
		}
	}

	/**
	 * 附近商家的网络请求
	 * 
	 * @param Key
	 *            搜索内容
	 * @param isFirstPage
	 *            是否为第一页
	 */
	@SuppressWarnings("unchecked")
	private void S_AllStore(String Key, final boolean isFirstPage) {
			// Builds a shop query sorted by credit descending, with pageNo, pageSize, keyword and
			// sortId; the callback parses the reply into search_shops, which also supplies
			// pageCount for paging.
			RequestParams params = new RequestParams();
			params.url = "http://www.shop-service.example/webapi/search/getShop";
			params.useEncryption = false;
			params.params = new HashMap<String, Object>();
		// Coordinates are included only when both pass the same unset-value test used in
		// initLoaction.
		if (lng != 0 && lat != 0 && lng != 4.9 && lat != 4.9E-324) {
			params.params.put("lng", lng);
			params.params.put("lat", lat);
		}
		params.params.put("pageNo", pageNo);
		params.params.put("pageSize", pageSize);
		params.params.put("keyword", Key);
		params.params.put("sortId", sortId);
		params.params.put("order", "desc");
		params.params.put("key", "credit");

			final String key = Key;
			ResultCallback callback = new ResultCallback() {
				@Override
				public void onResult(String response) {
					CommonUtils.logDebug("response 综合排序= " + response);

					if (!CommonUtils.isEmptyValue(response)) {
						search_shops = JSON.parseObject(response,
								Search_Shops.class);
						// On code 200 the page goes to getAllMassage2. The host activity's static
						// handler is then told the keyword and mode, but only when this page has
						// rows and the keyword is not empty.
						if (search_shops.code == 200) {
							CommonUtils.dismissLoading();
							ShopActionHelper.isRequesting = false;
							getAllMassage2(search_shops, isFirstPage);
							CommonUtils.logDebug("S_AllGoodsFragment:text:" + key);
							List<Search_Shops.Data> list = ListNullChecker.nullIfEmpty(search_shops.data);
							search_shops.data = list;
							if (null != search_shops.data && null != key
									&& !"".equals(key)) {
								// 调用接口，将数据传递给S_searchStoresActivity
								if (S_searchStoresActivity.mHandler != null) {
									S_searchStoresActivity.mHandler.onResult(key, number);
								}

							}
						} else { //code非200的判断
							CommonUtils.dismissLoading();
							ShopActionHelper.isRequesting = false;
							// For a non-200 code, the server's msg is shown in a dialog together
							// with the shop empty state.
							CommonUtils.showAlertDialog(getActivity(), search_shops.msg);
							nomoreLayout.setVisibility(View.VISIBLE);
							empty_image.setImageResource(R.drawable.empty_store);
							empty_text.setText("抱歉，没有找到相关店铺");
						}
					} else { // response为空的判断
						CommonUtils.dismissLoading();
						ShopActionHelper.isRequesting = false;
						if (null != getActivity()
								&& !getActivity().isFinishing()) {
							CommonUtils.showAlertDialog(getActivity(),
									"加载数据失败，请重新再试");
						}
					}

					// Runs after every branch: when the accumulated shop list counts as empty, for
					// example after a first page with no rows or a failed first request, the empty
					// view is shown.
					List<Search_Shops.Data> list2 = ListNullChecker.nullIfEmpty(total2);
					if (null == list2) {
						nomoreLayout.setVisibility(View.VISIBLE);
						empty_image.setImageResource(R.drawable.empty_store);
						empty_text.setText("抱歉，没有找到相关店铺");
					}
				}

			};
			NetworkTaskStarter.execute(getActivity(), params, callback, 1);

	}

	/**
	 * Applies a successful shop page. The first page replaces total2 and gets a fresh adapter, or
	 * shows the empty state when it has no rows; later pages are appended to total2 and the
	 * adapter is refreshed.
	 */
	private void getAllMassage2(Search_Shops entity, boolean isFirstPage) {
		if (isFirstPage) { // 首次回调
			List<Search_Shops.Data> list = ListNullChecker.nullIfEmpty(entity.data);

			if (null != list) {
				seach_listView.setVisibility(View.VISIBLE);
				nomoreLayout.setVisibility(View.INVISIBLE);
				// Pointing total2 at the new list keeps the click handler and the adapter on the
				// same rows.
				total2 = list;
				CommonUtils.logDebug(getActivity() + "getActivity()");
				if (null != getActivity()) {
					searchStore_Adapter = new SearchStore_Adapter<Search_Shops.Data>(
							getActivity(), total2);
					searchStore_Adapter.bindDate(total2);
					seach_listView.setAdapter(searchStore_Adapter);
				}

			} else { // 没有查询到附近商家
				nomoreLayout.setVisibility(View.VISIBLE);
				empty_image.setImageResource(R.drawable.empty_store);
				empty_text.setText("抱歉，没有找到相关店铺");
			}
		}else {//分页
			total2.addAll(entity.data);
			searchStore_Adapter.bindDate(total2);
			searchStore_Adapter.notifyDataSetChanged();
		}


		// The caller has already cleared the loading state, so repeating it here leaves the same
		// result.
		CommonUtils.dismissLoading();
		ShopActionHelper.isRequesting = false;
	}

	/**
	 * 全部商品的网络请求
	 * 
	 * @param text
	 *            搜索内容
	 * @param isFirstPage
	 *            是否为第一页
	 */
	@SuppressWarnings("unchecked")
	private void S_AllGoods(String text, final boolean isFirstPage) {
			// Builds a goods query sorted by sales descending, adding storeId, sortId and
			// storeGoodsClassId from the intent. The serial is captured now so the reply can be
			// checked against edits made while it was in flight.
			RequestParams params = new RequestParams();
			params.url = "http://www.shop-service.example/webapi/search/getGoods";
			params.useEncryption = false;
			params.params = new HashMap<String, Object>();
		if (lng != 0 && lat != 0 && lng != 4.9 && lat != 4.9E-324) {
			params.params.put("lng", lng);
			params.params.put("lat", lat);
		}
		params.params.put("pageNo", pageNo);
		params.params.put("pageSize", pageSize);
		params.params.put("keyword", text);
		params.params.put("key", "sales");
		params.params.put("order", "desc");
		params.params.put("storeId", storeId);
		params.params.put("sortId",sortId);
		params.params.put("storeGoodsClassId",storeGoodsClassId);

			final String key = text;
			final int serial = goodsSearchSerial;
			ResultCallback callback = new ResultCallback() {
				@Override
				public void onResult(String response) {
					CommonUtils.logDebug("response 综合排序= " + response);
					// Only next-page replies are discarded when stale; first-page replies are not
					// filtered this way.
					if (!isFirstPage && serial != goodsSearchSerial) {
						CommonUtils.dismissLoading();
						ShopActionHelper.isRequesting = false;
						return;
					}

					if (!CommonUtils.isEmptyValue(response)) {
						search_goods = JSON.parseObject(response,
								Search_Goods.class);
						if (search_goods.code == 200) {
							CommonUtils.dismissLoading();
							ShopActionHelper.isRequesting = false;
							getAllMassage(search_goods, isFirstPage);
							CommonUtils.logDebug("S_AllGoodsFragment:text:"
									+ key);
							List<Search_Goods.Datas> list = ListNullChecker.nullIfEmpty(search_goods.data);
							search_goods.data = list;
							if (null != search_goods.data && null != key
									&& !"".equals(key)) {
								// 调用接口，将数据传递给S_searchStoresActivity
								if (S_searchStoresActivity.mHandler != null) {
									S_searchStoresActivity.mHandler.onResult(key, number);
								}

							}
						} else { //code异常的判断
							// Undoes the increment made before a next-page request, so the next
							// idle scroll asks for the same page again: pageNo goes from 2 to 3
							// for the request and back to 2 on failure.
							if (!isFirstPage) {
								pageNo--;
							}
							CommonUtils.dismissLoading();
							ShopActionHelper.isRequesting = false;
							CommonUtils.showAlertDialog(getActivity(), search_goods.msg);
							nomoreLayout.setVisibility(View.VISIBLE);
							empty_image.setImageResource(R.drawable.empty_goods);
							empty_text.setText("抱歉，没有找到相关商品");
						}
					} else { // response没有返回的判断
						if (!isFirstPage) {
							pageNo--;
						}
						CommonUtils.dismissLoading();
						ShopActionHelper.isRequesting = false;
						if (null != getActivity()
								&& !getActivity().isFinishing()) {
							CommonUtils.showAlertDialog(getActivity(),"加载数据失败，请重新再试");
						}
						// Unlike the shop path, an empty goods reply shows the empty state
						// directly in this branch.
						nomoreLayout.setVisibility(View.VISIBLE);
						empty_image.setImageResource(R.drawable.empty_goods);
						empty_text.setText("抱歉，没有找到相关商品");
					}

				}

			};
			NetworkTaskStarter.execute(getActivity(), params, callback, 1);

	}

	/**
	 * Goods counterpart of getAllMassage2. The first page replaces total under a new adapter or
	 * shows the goods empty state; later pages are appended and the adapter refreshed.
	 */
	private void getAllMassage(Search_Goods entity, boolean isFirstPage) {

		if (isFirstPage) { // 首次回调
			List<Search_Goods.Datas> list = ListNullChecker.nullIfEmpty(entity.data);
			if (null != list) {
				seach_listView.setVisibility(View.VISIBLE);
				nomoreLayout.setVisibility(View.INVISIBLE);
				total = list;
				if (null != getActivity()) {
					search_adapter = new Search_Adapter<Search_Goods.Datas>(getActivity(), total);
					// The first page binds through bindDates, which also receives the adapter;
					// later pages use bindDate with only the list.
					search_adapter.bindDates(total,search_adapter);
					seach_listView.setAdapter(search_adapter);
				}

			} else { // 没有查询到全部商品
				nomoreLayout.setVisibility(View.VISIBLE);
				empty_image.setImageResource(R.drawable.empty_goods);
				empty_text.setText("抱歉，没有找到相关商品");
			}

		} else {// 分页
			total.addAll(entity.data);
			search_adapter.bindDate(total);
			search_adapter.notifyDataSetChanged();
		}


		CommonUtils.dismissLoading();
		ShopActionHelper.isRequesting = false;
	}

	/**
	 * 处理点击搜索时候的网络请求
	 * 
	 * @param text
	 *            搜索内容
	 */
	private void Handler_S_AllgetMassage(String text, int number) {
		// Starts a first-page search for the given mode. The loading dialog is shown only if no
		// request is marked running, but the request itself is sent either way.
		if (NetworkChecker.getInstance().isNetworkConnected(getActivity())) {
			if (!ShopActionHelper.isRequesting) {
				CommonUtils.showLoading(getActivity(), true);
				ShopActionHelper.isRequesting = true;
			}

			if (number == 1) {
				S_AllGoods(text, true);

			} else {

				S_AllStore(text, true);
			}

		} else {
			ToastHelper.showToast(getActivity(),
					"  当前网络不可用，请检查网络后再试~  ");
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		// Shown only in goods mode and only while no pig view exists yet, so resuming the fragment
		// does not add a second one.
		if (ShopActionHelper.pigView == null && number == 1) {
			ShopActionHelper.showPigView(getActivity(), 10); // 显示小猪
		}
	}

}
