/*
 * Shows search results ordered by distance, either goods or stores, chosen by the "num" extra of
 * the hosting activity's intent (1 for goods, 2 for stores). onCreateView reads cached
 * coordinates, then initInternet reads the intent extras and the activity's search box, sends the
 * page-1 request and attaches a text watcher that restarts the search on each edit. S_AllGoods and
 * S_AllStore build the request, and their callbacks pass parsed responses to getAllMassage or
 * getAllMassage2, which either install a new adapter or append a page. The scroll listener asks
 * for the next page. The static ShopActionHelper.isRequesting flag, shared beyond this class,
 * gates paging and is cleared in every callback branch.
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
 * Holds two parallel sets of state, total/search_adapter for goods and total2/searchStore_Adapter
 * for stores, and only the set matching number is used.
 */
public class S_NearestFragment extends Fragment {
	@ViewInject(R.id.seach_listView)
	private ListView seach_listView;
	private ImageView empty_image;
	private TextView empty_text;
	private RelativeLayout nomoreLayout;
	private View view;
	 /**
	  * Last parsed goods response; the scroll listener reads its pageCount, so it stays null until
	  * a goods response has arrived.
	  */
	 Search_Goods search_goods;
	 Search_Shops search_shops;
	private Search_Adapter<Search_Goods.Datas> search_adapter ;
	private SearchStore_Adapter<Search_Shops.Data> searchStore_Adapter;
	/**
	 * Search mode read from the intent in initInternet, 1 for goods and 2 for stores; it stays 0
	 * if initInternet never runs.
	 */
	int number;
	/**
	 * Goods rows on screen, indexed by list position in the click listener; a fresh search
	 * replaces it with the response list and paging appends to it.
	 */
	List<Search_Goods.Datas> total=new ArrayList<Search_Goods.Datas>();
	/**
	 * Set by onScroll when the last row is visible, read when scrolling stops.
	 */
	private boolean is_divpage;
	/**
	 * 1-based page sent to the server; reset to 1 on each new search and incremented before a
	 * paged request.
	 */
	private int pageNo=1;
	private int pageSize=10; 
	private String searchstore_text;//条搜索的文本
	List<Search_Shops.Data> total2=new ArrayList<Search_Shops.Data>();
	private EditText index_searchstore_edit;
	private String storeId;
	private String storeGoodsClassId;
	private String sortId;
	private DemoApplication myApp;
	/**
	 * Zero until a location is known; the location callback may update it after the first request
	 * has gone out.
	 */
	private double lat;//纬度
	private double lng;//经度
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.an_search, null);
		// Must run before listviewClick, which uses the injected seach_listView.
		ViewUtils.inject(this,view);//注入view和事件
		nomoreLayout=(RelativeLayout) view.findViewById(R.id.search_nomore);
		empty_text=(TextView)view.findViewById(R.id.empty_text);
		empty_image=(ImageView)view.findViewById(R.id.empty_image);
		// Looked up in the activity, not in this fragment's layout, so the activity's view must
		// already contain the search box when onCreateView runs.
		index_searchstore_edit=(EditText)getActivity().findViewById(R.id.index_searchstore_edit);
		// Runs before initInternet so the first request can carry coordinates, but a location fix
		// arrives asynchronously and may come too late for it.
		initLoaction();//初始化经纬度
		if(NetworkChecker.getInstance().isNetworkConnected(getActivity())){//联网获取

			initInternet();

		}else{
			ToastHelper.showToast(getActivity(), "  当前网络不可用，请检查网络后再试~  ");

		}
		// Listeners are attached even when offline, so paging works once the network returns.
		listviewClick();
		return view;
	}
	private void listviewClick() {
		seach_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
									long id) {
				// The position indexes total in goods mode and total2 otherwise, matching
				// whichever adapter initInternet installed.
				if(number==1){
					if(total.get(position).goodsId!=null){
						GoodDerailActivity.IsBackHome = false;
						Intent intent=new Intent();
						intent.setClass(getActivity(), GoodDerailActivity.class);

						intent.putExtra("GOODSID",total.get(position).goodsId);
						startActivity(intent);
					}
				}else{
					if(total2.get(position).storeId!=null){
						Intent intent=new Intent();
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
				// Both conditions are needed: the last row is visible and the list has come to
				// rest, so a fling past the end asks for only one page.
				if(is_divpage&&scrollState==SCROLL_STATE_IDLE){//scrolled to the bottom
					searchstore_text=index_searchstore_edit.getText().toString().trim();
					if(NetworkChecker.getInstance().isNetworkConnected(getActivity())){
						// Example: with pageNo 2 and pageCount 3, page 3 is requested; at pageNo 3
						// no further request goes out.
						if(number==1&&pageNo<search_goods.pageCount&&!ShopActionHelper.isRequesting){//goods
							// No request is sent while another is running.
							CommonUtils.showLoading(getActivity(), true);
							ShopActionHelper.isRequesting = true;
							pageNo++;
							S_AllGoods(searchstore_text,false);
						}
						if(number==2&&pageNo<search_shops.pageCount&&!ShopActionHelper.isRequesting){//Store
							CommonUtils.showLoading(getActivity(), true);
							ShopActionHelper.isRequesting = true;
							pageNo++;
							S_AllStore(searchstore_text,false);
						}
					}else{
						ToastHelper.showToast(getActivity(), "  当前网络不可用，请检查网络后再试~  ");
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				//whether to load more data
				is_divpage=firstVisibleItem+visibleItemCount==totalItemCount?true:false;
			}
		});
	}

	private void initLoaction() {
		myApp = (DemoApplication)getActivity().getApplication();
		lat=myApp.getLatitude();
		lng=myApp.getLongitude();
		// Coordinates count as unknown when either is 0, when lng is 4.9 or when lat is
		// Double.MIN_VALUE; a location request then updates the fields, and later requests such as
		// paging or edits pick up the new values.
		if(lng==0||lat==0||lng==4.9||lat==Double.MIN_VALUE){
			LocationCallback locationCallback = new LocationCallback() {
				@Override
				public void onLocated(LocationAddress locationAddress) {
					CommonUtils.logDebug("city:" + locationAddress.city);
					CommonUtils.logDebug("address:" + locationAddress.address);
					CommonUtils.logDebug("myLatitude:" + locationAddress.myLatitude);
					CommonUtils.logDebug("myLongitude:" + locationAddress.myLongitude);
					lat = locationAddress.myLatitude;
					lng = locationAddress.myLongitude;
				}
			};
			LocationHelper.getInstance(getActivity(),locationCallback).startLocation();
		}
	}
	private void initInternet() {
		// 从网络上读取json数据
		pageNo=1;
		// getExtras() must be non-null here; if "num" is missing getInt gives 0, neither branch
		// below runs and no request is sent.
		number=getActivity().getIntent().getExtras().getInt("num");
		searchstore_text=getActivity().getIntent().getExtras().getString("TEXT");
		storeId=getActivity().getIntent().getExtras().getString("STOREID");
		sortId=getActivity().getIntent().getExtras().getString("SORTID");
		storeGoodsClassId=getActivity().getIntent().getExtras().getString("STOREGOODSCLASSID");
		// Goods mode: clears the old rows, puts the cursor at the end of the box text and requests
		// page 1 in replace mode; an empty query is sent as well.
		if(number==1){
			total.clear();
			searchstore_text=index_searchstore_edit.getText().toString().trim();
			if (searchstore_text!=null && !"".equals(searchstore_text)){
				index_searchstore_edit.setSelection(searchstore_text.length());
				if(!ShopActionHelper.isRequesting){
					CommonUtils.showLoading(getActivity(), true);
					ShopActionHelper.isRequesting = true;
				}
				S_AllGoods(searchstore_text,true);
			}else{
				index_searchstore_edit.setSelection(searchstore_text.length());
				if(!ShopActionHelper.isRequesting){
					CommonUtils.showLoading(getActivity(), true);
					ShopActionHelper.isRequesting = true;
				}
				S_AllGoods(searchstore_text,true);
			}
			// Fires on every keystroke: the list is emptied and the adapter refreshed at once, the
			// page goes back to 1 and a new replace-mode search is sent.
			index_searchstore_edit.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					total.clear();
					if(search_adapter!=null){
						search_adapter.notifyDataSetChanged();
					}
					pageNo = 1;
					searchstore_text=index_searchstore_edit.getText().toString().trim();
					Handler_S_AllgetMassage(searchstore_text,1);//goods
				}
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {	}

				@Override
				public void afterTextChanged(Editable s) {}

			});
		}if(number==2){
			total2.clear();
			searchstore_text=index_searchstore_edit.getText().toString().trim();
			if(searchstore_text!=null){
				index_searchstore_edit.setSelection(searchstore_text.length());
				S_AllStore(searchstore_text,true);
			}else{
				index_searchstore_edit.setSelection(searchstore_text.length());
				S_AllStore(searchstore_text,true);
			}
			index_searchstore_edit.addTextChangedListener(new  TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					total2.clear();
					if(searchStore_Adapter!=null){
						searchStore_Adapter.notifyDataSetChanged();
					}
					pageNo = 1;
					searchstore_text=index_searchstore_edit.getText().toString().trim();
					index_searchstore_edit.setSelection(index_searchstore_edit.getText().length());
					// Sets the static flag on S_searchActivity to false on each store-mode edit.
					S_searchActivity.isGoods=false;
					Handler_S_AllgetMassage(searchstore_text,2);//Store
				}
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {	}

				@Override
				public void afterTextChanged(Editable s) {}

			});
		}
	}
	/**
	 * Requests one page of stores for keyword q; btn true replaces the list, false appends to it.
	 * Coordinates are added only when they pass the same check as initLoaction, and results are
	 * asked for with order=desc and key=distance.
	 */
	private void S_AllStore( String q ,final boolean btn) {//数据请求
		RequestParams params = new RequestParams();
		params.url = "http://api.example/webapi/search/getShop";
		params.useEncryption = false;
		params.params = new HashMap<String, Object>();
		if(lng!=0&&lat!=0&&lng!=4.9&&lat!=Double.MIN_VALUE){
			params.params.put("lng", lng);
			params.params.put("lat", lat);
		}
		params.params.put("pageNo", pageNo);
		params.params.put("pageSize", pageSize);
		params.params.put("keyword", q);
		params.params.put("order", "desc");
		params.params.put("key","distance");
		ResultCallback callback = new ResultCallback() {
			@Override
			public void onResult(String response) {
				CommonUtils.logDebug("response 距离最近= " + response);
				if (!CommonUtils.isEmptyValue(response)) {
					search_shops = JSON.parseObject(
							response, Search_Shops.class);
					// Code 200 means success; the dialog and flag are cleared first, the rows
					// shown, and the search activity's handler told about the keyword only when
					// the query is non-empty and rows came back.
					if (search_shops.code == 200) {
						CommonUtils.dismissLoading();
						ShopActionHelper.isRequesting = false;
						getAllMassage2(search_shops,btn);
						CommonUtils.logDebug("S_AllGoodsFragment:text:"+q);
						search_shops.data= ListNullChecker.nullIfEmpty(search_shops.data);
						if (search_shops.data!=null&&q!=null&&!"".equals(q)&&S_searchStoresActivity.mHandler!=null) {
							S_searchStoresActivity.mHandler.onResult(q,number);
						}
					} else {
						CommonUtils.dismissLoading();
						ShopActionHelper.isRequesting = false;
						CommonUtils.showAlertDialog(getActivity(), search_shops.msg);
						seach_listView.setVisibility(View.INVISIBLE);
						nomoreLayout.setVisibility(View.VISIBLE);
						empty_image.setImageResource(R.drawable.empty_store);
						empty_text.setText("抱歉，没有找到相关店铺");
					}
				} else {
					CommonUtils.dismissLoading();
					ShopActionHelper.isRequesting = false;
					if (getActivity() != null && !getActivity().isFinishing()) {
						CommonUtils.showAlertDialog(getActivity(),
								"加载数据失败，请重新再试");
					}
					seach_listView.setVisibility(View.INVISIBLE);
					nomoreLayout.setVisibility(View.VISIBLE);
					empty_image.setImageResource(R.drawable.empty_store);
					empty_text.setText("抱歉，没有找到相关店铺");
				}
			}
		};
		NetworkTaskStarter.execute(getActivity(), params, callback, 1);
	}
	/**
	 * Replace mode builds a new adapter over the response rows, or shows the empty-store view when
	 * there are none; append mode adds the page to total2 and refreshes the existing adapter.
	 */
	private void getAllMassage2(Search_Shops search, boolean is_true) {
		if(is_true){
			List<Search_Shops.Data> list=ListNullChecker.nullIfEmpty(search.data);
			if(list!=null){//有数据
				seach_listView.setVisibility(View.VISIBLE);
				nomoreLayout.setVisibility(View.INVISIBLE);
				// total2 now refers to the response list itself, so later pages are appended to
				// the list the adapter was built with.
				total2=list;
				CommonUtils.logDebug(getActivity()+"getActivity()");
				if(getActivity()!=null){
					searchStore_Adapter=new SearchStore_Adapter<Search_Shops.Data>(getActivity(),total2);
					searchStore_Adapter.bindDate(total2);
					seach_listView.setAdapter(searchStore_Adapter);
				}
			}else{//无数据
				nomoreLayout.setVisibility(View.VISIBLE);
				empty_image.setImageResource(R.drawable.empty_store);
				empty_text.setText("抱歉，没有找到相关店铺");
			}
		}else{
			total2.addAll(search.data);
			searchStore_Adapter.bindDate(total2);
			searchStore_Adapter.notifyDataSetChanged();
		}
		// Clears the loading dialog and request flag again, so this method also ends the request
		// when called on its own.
		CommonUtils.dismissLoading();
		ShopActionHelper.isRequesting = false;
	}
	/**
	 * Goods version of S_AllStore; it also sends the storeId, storeGoodsClassId and sortId extras
	 * read in initInternet.
	 */
	private void S_AllGoods( String q ,final boolean btn) {
		RequestParams params = new RequestParams();
		params.url = "http://api.example/webapi/search/getGoods";
		params.useEncryption = false;
		params.params = new HashMap<String, Object>();
		if(lng!=0&&lat!=0&&lng!=4.9&&lat!=Double.MIN_VALUE){
			params.params.put("lng", lng);
			params.params.put("lat", lat);
		}
		params.params.put("pageNo", pageNo);
		params.params.put("pageSize", pageSize);
		params.params.put("keyword", q);
		params.params.put("storeId", storeId);
		params.params.put("storeGoodsClassId", storeGoodsClassId);
		params.params.put("sortId", sortId);
		params.params.put("order", "desc");
		params.params.put("key","distance");
		ResultCallback callback = new ResultCallback() {
			@Override
			public void onResult(String response) {
				CommonUtils.logDebug("response 价格排序= " + response);
				if (!CommonUtils.isEmptyValue(response)) {
					search_goods = JSON.parseObject(
							response, Search_Goods.class);
					if (search_goods.code == 200) {
						CommonUtils.dismissLoading();
						ShopActionHelper.isRequesting = false;
						CommonUtils.logDebug("S_AllGoodsFragment:text:"+q);
						search_goods.data= ListNullChecker.nullIfEmpty(search_goods.data);
						// Unlike the store path, the handler is notified before the rows are
						// bound.
						if (search_goods.data!=null&&q!=null&&!"".equals(q)&& S_searchStoresActivity.mHandler!=null) {
							S_searchStoresActivity.mHandler.onResult(q,number);
						}
						getAllMassage(search_goods,btn);
					} else {
						CommonUtils.dismissLoading();
						ShopActionHelper.isRequesting = false;
						CommonUtils.showAlertDialog(getActivity(), search_goods.msg);
						nomoreLayout.setVisibility(View.VISIBLE);
						empty_image.setImageResource(R.drawable.empty_goods);
						empty_text.setText("抱歉，没有找到相关商品");
					}
				} else {
					CommonUtils.dismissLoading();
					ShopActionHelper.isRequesting = false;
					if (getActivity() != null && !getActivity().isFinishing()) {
						CommonUtils.showAlertDialog(getActivity(),
								"加载数据失败，请重新再试");
					}
					nomoreLayout.setVisibility(View.VISIBLE);
					empty_image.setImageResource(R.drawable.empty_goods);
					empty_text.setText("抱歉，没有找到相关商品");
				}
			}
		};
		NetworkTaskStarter.execute(getActivity(), params, callback, 1);
	}
	/**
	 * Same replace or append logic as getAllMassage2 for goods; in append mode a page with null
	 * data adds nothing but still refreshes the adapter.
	 */
	private void getAllMassage(Search_Goods search, boolean is_true) {
		if(is_true){
			List<Search_Goods.Datas> list=ListNullChecker.nullIfEmpty(search.data);
			if(list!=null){//有数据
				seach_listView.setVisibility(View.VISIBLE);
				nomoreLayout.setVisibility(View.INVISIBLE);
				total=list;
				CommonUtils.logDebug(getActivity()+"getActivity()");
				if(getActivity()!=null){
					search_adapter = new Search_Adapter<Search_Goods.Datas>(getActivity(), total);
					search_adapter.bindDates(total, search_adapter);
					seach_listView.setAdapter(search_adapter);
				}
			}else{//无数据
				nomoreLayout.setVisibility(View.VISIBLE);
				empty_image.setImageResource(R.drawable.empty_goods);
				empty_text.setText("抱歉，没有找到相关商品");
			}
		}else{
			if(search.data!=null){
				total.addAll(search.data);
			}
			search_adapter.bindDate(total);
			search_adapter.notifyDataSetChanged();
		}
		CommonUtils.dismissLoading();
		ShopActionHelper.isRequesting = false;
	}
	/**
	 * Called by the text watchers; the number parameter hides the field, 1 picks goods and any
	 * other value stores. When a request is already flagged it sends the new one anyway, only
	 * skipping the loading dialog.
	 */
	private void Handler_S_AllgetMassage( String keyword ,int number ) {
		if(NetworkChecker.getInstance().isNetworkConnected(getActivity())){
			if(!ShopActionHelper.isRequesting){
				CommonUtils.showLoading(getActivity(), true);
				ShopActionHelper.isRequesting = true;
			}
			if (number==1) {//goods
				S_AllGoods(keyword,true);
			}else{//store
				S_AllStore(keyword,true);
			}
		}else{
			ToastHelper.showToast(getActivity(), "  当前网络不可用，请检查网络后再试~  ");
		}
	}
	@Override
	public void onResume() {
		super.onResume();
		// number is set by initInternet, so after an offline start it is still 0 and this branch
		// is skipped.
		if(ShopActionHelper.pigView == null && number==1){
			ShopActionHelper.showPigView(getActivity(), 10);
		}
	}
}
