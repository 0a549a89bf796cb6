/*
 * Lists a store's cash vouchers in a ListView with a rules header row, and asks for more when a
 * scroll stops at the end of the list. onCreate reads the store id and resets the shared page
 * counter. When the network is up, it raises the shared ShopActionHelper.isRequesting flag with a
 * loading dialog and calls requestVouchers(true). Each response goes either to showVouchers or to
 * an alert. showVouchers builds the header, list and adapter on the first load and appends rows on
 * later loads. Every response path dismisses the loading dialog and clears the flag.
 */
package com.evritro.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jallano.sidepurchase.R;

import com.alibaba.fastjson.JSON;
import com.evritro.adapter.MyAdapter;
import com.evritro.adapter.ViewHolder;
import com.evritro.bean.Coupon;
import com.evritro.bean.Coupon.VoucherList;

import common.http.NetworkTaskStarter;
import common.http.RequestParams;
import common.http.ResultCallback;
import common.util.CommonUtils;
import common.util.ListNullChecker;
import common.util.NetworkChecker;
import common.util.ShopActionHelper;
import common.util.ToastHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 现金券
 */
public class CouponActivity extends Activity {
	private TextView titleText;
	private ListView listView;
	private TextView emptyText;
	private ImageView emptyImage;
	private RelativeLayout noCouponLayout;
	private List<VoucherList> voucherList;
	/**
	 * Set by onScroll whenever the last row is visible; read when scrolling stops to decide
	 * whether to load more.
	 */
	private boolean atListEnd;
	private List<VoucherList> displayList;
	private Adapters<VoucherList> adapter;
	private String storeId;
	/**
	 * Set only on a first load that returned vouchers; it caps how far currentPage may advance.
	 */
	private int pageCount;
	/**
	 * Static, so the page number is shared by all instances of this activity; onCreate resets it
	 * to 1.
	 */
	private static int currentPage = 1;
	private int totalPages;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.coupon);
		initViews();
		Intent intent = this.getIntent();
		storeId = intent.getStringExtra("STOREID");
		currentPage = 1;
		if (NetworkChecker.getInstance().isNetworkConnected(this)) {
			// The shared flag lets only one loading dialog show while any request is in flight.
			if (!ShopActionHelper.isRequesting) {
				CommonUtils.showLoading(CouponActivity.this, true);
				ShopActionHelper.isRequesting = true;
			}
			requestVouchers(true);
		} else {
			ToastHelper.showToast(CouponActivity.this,
					"  当前网络不可用，请检查网络后再试~  ");
		}
	}

	/** 请求商店现金券代码列表 */
	private void requestVouchers(final boolean isFirst) {
		RequestParams rp = new RequestParams();
		rp.url = "http://www.shop.example/webapi/voucher/getVoucherList";
		rp.params = new HashMap<String, String>();
		rp.params.put("storeId", storeId);
		rp.useEncryption = false;
		// Callback paths either hand off to showVouchers or dismiss the dialog and clear the flag
		// themselves, so the flag is never left raised after a response.
		NetworkTaskStarter.execute(this, rp, new ResultCallback() {
			@Override
			public void onResult(String response) {
				CommonUtils.logDebug("现金券 = " + response);
				if (!CommonUtils.isEmptyValue(response)) {
					Coupon coupon = JSON.parseObject(response, Coupon.class);
					if (coupon.code == 200) {
						showVouchers(coupon, isFirst);
					} else {
						CommonUtils.dismissLoading();
						ShopActionHelper.isRequesting = false;
						CommonUtils.showAlertDialog(CouponActivity.this,
								coupon.msg);
					}
				} else {
					CommonUtils.dismissLoading();
					ShopActionHelper.isRequesting = false;
					CommonUtils.showAlertDialog(CouponActivity.this,
							"加载数据失败，请重新再试");
				}
			}
		}, 1);

	}

	protected void showVouchers(Coupon coupon, boolean isFristLoad) {
		if (isFristLoad) {
			// A null result is treated below as "no vouchers" and replaced by a placeholder row.
			voucherList = ListNullChecker.nullIfEmpty(coupon.voucherList);
			TextView recordTxt = new TextView(CouponActivity.this);
			Drawable drawable = getResources().getDrawable(R.drawable.wenhao);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(),
					drawable.getMinimumHeight());
			recordTxt.setCompoundDrawables(drawable, null, null, null);
			recordTxt.setCompoundDrawablePadding(5);
			recordTxt.setTextSize(12);
			recordTxt.setTextColor(getResources().getColor(R.color.color_gray));
			recordTxt.setText(R.string.user_rule);
			RelativeLayout layout = new RelativeLayout(CouponActivity.this);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.CENTER_VERTICAL);
			// -1 is RelativeLayout.TRUE, pinning the rules text to the right edge.
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
			params.setMargins(0, 15, 10, -10);
			layout.addView(recordTxt, params);
			// Added before setAdapter, so the header becomes list position 0, which onItemClick
			// relies on.
			listView.addHeaderView(layout);
			if (voucherList != null) {
				pageCount = coupon.pageCount;
				displayList = voucherList;
			} else {
				// One placeholder row with count -2 marks the no-voucher state; getView fills only
				// rows with count 0 or above, so this row keeps the item layout's own content.
				displayList = new ArrayList<VoucherList>();
				VoucherList list = new VoucherList();
				list.voucherCount = -2;// 无现金券状态
				displayList.add(list);
			}
			adapter = new Adapters<VoucherList>(CouponActivity.this,
					displayList);
			adapter.bindDate(displayList);
			listView.setAdapter(adapter);
		} else {
			// Appends to the same list instance the adapter already holds, then rebinds and
			// refreshes.
			displayList.addAll(coupon.voucherList);
			adapter.bindDate(displayList);
			adapter.notifyDataSetChanged();
		}
		CommonUtils.dismissLoading();
		ShopActionHelper.isRequesting = false;
	}

	private void initViews() {
		titleText = (TextView) findViewById(R.id.title_text);
		titleText.setText("现金券");
		emptyText = (TextView) findViewById(R.id.empty_text);
		emptyImage = (ImageView) findViewById(R.id.empty_image);
		noCouponLayout = (RelativeLayout) findViewById(R.id.no_copon_list);
		listView = (ListView) findViewById(R.id.ticket_listview);
		initListeners();
	}

	private void initListeners() {
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// More rows are requested only when the list end is visible and scrolling has
				// stopped (state 0 is idle), and only while the page counter is below both limits.
				if (currentPage < totalPages) {
					if (atListEnd && scrollState == 0
							&& currentPage < pageCount) {
						if (NetworkChecker.getInstance().isNetworkConnected(
								CouponActivity.this)) {
							// The counter moves on before the request starts, so a failed request
							// still counts as a page taken.
							currentPage += 1;
							if (!ShopActionHelper.isRequesting) {
								CommonUtils.showLoading(CouponActivity.this,
										true);
								ShopActionHelper.isRequesting = true;
							}
							requestVouchers(false);
						} else {
							ToastHelper.showToast(CouponActivity.this,
									"  当前网络不可用，请检查网络后再试~  ");
						}
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// E.g. first 5, visible 4, total 9 gives 5 + 4 = 9, so the end is reached; an
				// empty list never counts as at the end.
				if (firstVisibleItem + visibleItemCount == totalItemCount
						&& totalItemCount > 0)
					atListEnd = true;
				else
					atListEnd = false;
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				switch (position) {
				// Position 0 is the rules header added in showVouchers; taps on voucher rows do
				// nothing.
				case 0:
					Intent intent = new Intent();
					intent.setClass(CouponActivity.this, UserRuleActivity.class);
					startActivity(intent);
					break;
				}

			}
		});

	}

	// 点击操作
	public void clickButton(View view) {
		switch (view.getId()) {
		case R.id.title_back:
			onBackPressed();// 点击返回
			break;
		}
	}

	/**
	 * The superclass gets the data through the constructor, but getView reads only the list given
	 * to bindDate, so both must be called with the same list.
	 */
	class Adapters<T> extends MyAdapter<T> {
		List<VoucherList> list;

		public Adapters(Context context, List<T> data) {
			super(context, data);
		}

		public void bindDate(List<VoucherList> list) {
			this.list = list;
		}

		@Override
		public View getView(int position, View convertView,
				final ViewGroup parent) {
			// Reuses convertView through ViewHolder so scrolled rows are recycled rather than
			// inflated again.
			ViewHolder viewHolder = ViewHolder.obtain(mContext, convertView,
					parent, R.layout.coupon_item, position);
			TextView big_storename = (TextView) viewHolder
					.findView(R.id.big_storename);
			TextView big_nomery = (TextView) viewHolder
					.findView(R.id.big_nomery);
			TextView big_overplus = (TextView) viewHolder
					.findView(R.id.big_overplus);
			ImageView big_qiang = (ImageView) viewHolder.findView(R.id.big_qiang);
			ImageView big_quan1 = (ImageView) viewHolder.findView(R.id.big_quan1);
			ImageView big_quan2 = (ImageView) viewHolder.findView(R.id.big_quan2);
			ImageView big_line = (ImageView) viewHolder.findView(R.id.big_line);

			// A count of 0 draws the gray artwork without the rush marker; a positive count
			// restores the default artwork and shows the marker. Both show the store, price and
			// remainder, e.g. 3 gives "剩余: 3张".
			int voucherCount = list.get(position).voucherCount;
			if (voucherCount == 0) {
				big_qiang.setVisibility(View.INVISIBLE);
				big_overplus.setText("剩余: " + voucherCount + "张");
				big_storename.setText(list.get(position).storeName);
				big_nomery.setText(list.get(position).voucherPrice);
				big_quan1.setImageResource(R.drawable.big_gray1);
				big_quan2.setImageResource(R.drawable.big_gray2);
				big_line.setImageResource(R.drawable.big_gray_line);
			} else if (voucherCount > 0) {
				big_qiang.setVisibility(View.VISIBLE);
				big_quan1.setImageResource(R.drawable.big_blue1);
				big_quan2.setImageResource(R.drawable.big_blue2);
				big_line.setImageResource(R.drawable.big_blue_line);
				big_overplus.setText("剩余: " + voucherCount + "张");
				big_storename.setText(list.get(position).storeName);
				big_nomery.setText(list.get(position).voucherPrice);
			}
			return viewHolder.getRootView();
		}
	}
}
