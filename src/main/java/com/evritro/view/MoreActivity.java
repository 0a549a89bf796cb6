/*
 * Shows a promotion's goods in a grid. onCreate reads the TITLE and PID extras, checks the network
 * and calls loadDetail, whose callback parses the reply with fastjson and hands it to showDetail.
 * showDetail adds an optional date header and installs GridAdapter. Each cell has two vote buttons
 * and a save button, all behind a login check, and votes post through setFavorite. The static
 * ShopActionHelper.isRequesting flag and the loading dialog are shared by every request path and
 * cleared on each finishing branch, while onResume and onPause show and hide the shared floating
 * pigView.
 */
package com.evritro.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jallano.sidepurchase.R;

import com.alibaba.fastjson.JSON;
import com.evritro.adapter.HeaderGridView;
import com.evritro.adapter.MyAdapter;
import com.evritro.adapter.ViewHolder;
import com.evritro.bean.Detail;
import com.evritro.utils.FloatWindowUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import common.http.NetworkTaskStarter;
import common.http.RequestParams;
import common.http.ResultCallback;
import common.util.AppState;
import common.util.CommonUtils;
import common.util.GoodsDetailNavigator;
import common.util.ItemViewUtils;
import common.util.ListNullChecker;
import common.util.LoginCallback;
import common.util.LoginHelper;
import common.util.NetworkChecker;
import common.util.ShopActionHelper;
import common.util.ToastHelper;

import info.response.BaseResponse;

import java.util.HashMap;
import java.util.List;

/**
 * 更多
 */
public class MoreActivity extends Activity {
	private TextView titleText;
	private String title;
	/**
	 * holder and the cell view fields below are overwritten by every GridAdapter.getView call, so
	 * after binding they refer to the last cell drawn. The click listeners rely on the captured
	 * position, not on these fields.
	 */
	private ViewHolder holder;
	private GridAdapter<Detail.DetailGoodsList> gridAdapter;
	private RelativeLayout goodsNameLayout;
	private TextView goodsNameText;
	private TextView yhdPriceText;
	private TextView jdPriceText;
	private TextView goodsPriceText;
	private TextView praiseText;
	private TextView belitText;
	private TextView saveMoneyText;
	private ImageView goodsImageView;
	private HeaderGridView gridView;
	private Activity activity;
	/**
	 * Set from the response in showDetail. GridAdapter reads each cell through this field, and
	 * setFavorite edits its entries in place before calling notifyDataSetChanged.
	 */
	private List<Detail.DetailGoodsList> goodsList;
	private DisplayImageOptions displayOptions;
	private ImageLoader imageLoader;
	private String pid;
	/**
	 * Stays null until a successful response reaches showDetail, and clickButton passes it as the
	 * STORID extra even while it is still null.
	 */
	private String storeId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more);
		activity = this;
		displayOptions = ShopActionHelper.getGoodsImageOptions();
		imageLoader = ImageLoader.getInstance();
		title = getIntent().getStringExtra("TITLE");
		pid = getIntent().getStringExtra("PID");
		titleText = (TextView) findViewById(R.id.title_text);
		titleText.setText(title);
		gridView = (HeaderGridView) findViewById(R.id.more_gridview);
		// With no connection only a toast appears, no request is sent and the grid stays empty.
		if (NetworkChecker.getInstance().isNetworkConnected(activity)) {
			// The spinner and flag are set only when no other request holds the shared flag, but
			// loadDetail runs either way.
			if (!ShopActionHelper.isRequesting) {
				CommonUtils.showLoading(activity, true);
				ShopActionHelper.isRequesting = true;
			}
			loadDetail();
		} else {
			ToastHelper.showToast(activity, "  当前网络不可用，请检查网络后再试~  ");
		}
	}

	/**
	 * Sends pId as the only parameter, and the reply string arrives in onResult on the callback
	 * below.
	 */
	private void loadDetail() {
		RequestParams params = new RequestParams();
		params.params = new HashMap<String, Object>();
		params.params.put("pId", pid);
		params.url = "http://api.store.example/webapi/promotion/getDetail";
		params.useEncryption = false;
		ResultCallback callback = new ResultCallback() {
			private Detail detail;

			@Override
			public void onResult(String response) {
				CommonUtils.logDebug("response =分类数据 " + response);
				// An empty reply and a non-200 code each dismiss the loading dialog, clear
				// isRequesting and show an alert. Only code 200 reaches showDetail, which clears
				// them itself, so the flag is released on every path.
				if (!CommonUtils.isEmptyValue(response)) {
					detail = JSON.parseObject(response, Detail.class);
					if (detail.code == 200) {
						showDetail(detail);
					} else {
						CommonUtils.showAlertDialog(activity, detail.msg);
						CommonUtils.dismissLoading();
						ShopActionHelper.isRequesting = false;
					}
				} else {
					CommonUtils.dismissLoading();
					ShopActionHelper.isRequesting = false;
					CommonUtils.showAlertDialog(activity,
							"加载数据失败，请重新再试");
				}
			}
		};
		NetworkTaskStarter.execute(MoreActivity.this, params, callback, 1);
	}

	private void showDetail(Detail detail) {
		// storeId is stored before the list check, so it is set even when the response has no
		// goods.
		this.storeId = detail.storeId;
		goodsList = detail.goodsList;
		// nullIfEmpty turns an empty list into null, so with no goods neither the header nor the
		// adapter is created, yet the loading state below is still cleared.
		List<?> list = (List<?>) ListNullChecker.nullIfEmpty(goodsList);
		if (list != null) {
			long startTime = detail.startTime;
			long endTime = detail.endTime;
			// The date header appears only when both timestamps are nonzero, so a zero in either
			// hides it. The start goes through formatDateChinese and the end through
			// formatMonthDay, each given the long turned into a decimal string.
			if (startTime != 0 && endTime != 0) {
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				TextView dateText = new TextView(this);
				dateText.setLayoutParams(params);
				dateText.setGravity(Gravity.CENTER);
				// Padding is in pixels and text size 12 is in scaled pixels, the default units of
				// these Android setters.
				dateText.setPadding(0, 10, 0, 10);
				dateText.setTextColor(getResources().getColor(R.color.color_gray));
				dateText.setTextSize(12);
				dateText.setText("活动日期"
						+ ShopActionHelper.formatDateChinese(startTime + "")
						+ " - "
						+ ShopActionHelper.formatMonthDay(endTime + ""));
				gridView.addHeaderView(dateText);
			}
			gridAdapter = new GridAdapter<Detail.DetailGoodsList>(
					MoreActivity.this, goodsList);
			gridView.setAdapter(gridAdapter);
		}
		CommonUtils.dismissLoading();
		ShopActionHelper.isRequesting = false;
	}

	/**
	 * Binds one entry of the outer goodsList per cell from layout floor_goods and wires the cell's
	 * buttons, each capturing this call's position.
	 */
	class GridAdapter<T> extends MyAdapter<T> {

		public GridAdapter(android.content.Context context, List<T> data) {
			super(context, data);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			holder = ViewHolder.obtain(mContext, convertView, parent,
					R.layout.floor_goods, position);
			goodsNameLayout = (RelativeLayout) holder.findView(R.id.floor_goodsname_layout);
			goodsNameText = (TextView) holder.findView(R.id.floor_goodsname);
			goodsPriceText = (TextView) holder.findView(R.id.floor_goodsprice);
			goodsImageView = (ImageView) holder.findView(R.id.floor_goodsname_image);
			yhdPriceText = (TextView) holder.findView(R.id.floor_yihaodian_price);
			jdPriceText = (TextView) holder.findView(R.id.floor_jingdong_price);
			saveMoneyText = (TextView) holder.findView(R.id.floor_add_savemoney);
			praiseText = (TextView) holder.findView(R.id.pianyi);
			belitText = (TextView) holder.findView(R.id.bupianyi);
			goodsNameText.setText(goodsList.get(position).goodsName);
			goodsPriceText.setText(goodsList.get(position).nowPrice);
			String yhdPrice = goodsList.get(position).yhdPrice;
			String jdPrice = goodsList.get(position).jdPrice;
			// The two comparison prices get a label only when nonempty and are blanked otherwise,
			// so a reused cell keeps no text from an earlier row.
			if (!CommonUtils.isEmptyValue(yhdPrice)) {
				yhdPriceText.setText("1号店价: " + yhdPrice);
			} else {
				yhdPriceText.setText("");
			}
			if (!CommonUtils.isEmptyValue(jdPrice)) {
				jdPriceText.setText("\u3000京东价: " + jdPrice);
			} else {
				jdPriceText.setText("");
			}
			// The vote counts are appended to their labels, and setFavorite rewrites these strings
			// after a successful vote.
			belitText.setText("不便宜"
					+ goodsList.get(position).goodsBelit);
			praiseText.setText("真便宜"
					+ goodsList.get(position).goodsPraise);
			ItemViewUtils.bindItemViews(MoreActivity.this, goodsNameLayout,
					goodsImageView);
			String goodsImage = goodsList.get(position).goodsImage;
			// Image loading is skipped when the URL is null or empty.
			if (CommonUtils.nullIfEmpty(goodsImage) != null) {
				imageLoader.displayImage(goodsImage, goodsImageView, displayOptions);
			}
			goodsNameLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// GoodDerailActivity.IsBackHome is set to false before the detail page opens
					// for this cell's goodsId.
					GoodDerailActivity.IsBackHome = false;
					GoodsDetailNavigator.openGoodsDetail(MoreActivity.this,
							goodsList.get(position).goodsId, false);
				}
			});
			praiseText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The vote request runs only from the LoginCallback, so it fires after the
					// login check succeeds. Type 1 marks this button's vote.
					AppState.checkLogin((Activity) mContext,
							4, new LoginCallback() {
								@Override
								public void onSuccess() {
									if (!ShopActionHelper.isRequesting) {
										CommonUtils
												.showLoading(mContext, false);
										ShopActionHelper.isRequesting = true;
									}
									setFavorite(1,
											position);
								}
							});
				}
			});
			belitText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AppState.checkLogin((Activity) mContext,
							4, new LoginCallback() {
								@Override
								public void onSuccess() {
									if (!ShopActionHelper.isRequesting) {
										CommonUtils
												.showLoading(mContext, false);
										ShopActionHelper.isRequesting = true;
									}
									// Type 2 marks this vote, and setFavorite treats any type
									// other than 1 as this count.
									setFavorite(2,
											position);
								}
							});
				}
			});
			saveMoneyText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AppState.checkLogin((Activity) mContext,
							4, new LoginCallback() {
								@Override
								public void onSuccess() {
									if (!ShopActionHelper.isRequesting) {
										CommonUtils
												.showLoading(mContext, false);
										ShopActionHelper.isRequesting = true;
									}
									// Saving goes through ShopActionHelper.addSavingGoods rather
									// than setFavorite, after the same loading setup.
									ShopActionHelper.addSavingGoods(
											goodsList.get(position).goodsId,
											(Activity) mContext);
								}
							});
				}
			});
			return holder.getRootView();
		}

		/**
		 * Posts goodsId, the static M_LoginActivity.token and the vote type. On code 200 the
		 * matching count is raised locally and the grid is redrawn, so a goodsPraise of "7" shows
		 * "8" without a reload. Code 401 leaves the loading state set and calls autoLogin with a
		 * RetryFavoriteCallback that repeats this same call. Other codes and empty replies release
		 * the flag and show an alert.
		 */
		public void setFavorite(final int type, final int position) {
			RequestParams params = new RequestParams();
			params.params = new HashMap<String, Object>();
			params.params.put("goodsId",
					goodsList.get(position).goodsId);
			params.params.put("token", M_LoginActivity.token);
			params.params.put("type", type);
			params.url = "https://api.store.example/webapi/favorite/praise";
			params.useEncryption = false;
			ResultCallback callback = new ResultCallback() {
				private BaseResponse response;

				@Override
				public void onResult(String value) {
					CommonUtils.logDebug("response =分类数据 " + value);
					if (!CommonUtils.isEmptyValue(value)) {
						response = JSON.parseObject(value, BaseResponse.class);
						if (response.code == 200) {
							CommonUtils.dismissLoading();
							ShopActionHelper.isRequesting = false;
							if (type == 1) {
								goodsList.get(position).goodsPraise = increase(goodsList
										.get(position).goodsPraise);
							} else {
								goodsList.get(position).goodsBelit = increase(goodsList
										.get(position).goodsBelit);
							}
							gridAdapter.notifyDataSetChanged();
						} else {
							if (response.code != 401) {
								CommonUtils.showAlertDialog(
										(Activity) mContext, response.msg);
								CommonUtils.dismissLoading();
								ShopActionHelper.isRequesting = false;
							} else {
								LoginHelper.autoLogin(activity,
										new RetryFavoriteCallback(type,
												position));
							}
						}
					} else {
						CommonUtils.dismissLoading();
						ShopActionHelper.isRequesting = false;
						CommonUtils.showAlertDialog((Activity) mContext,
								"加载数据失败，请重新再试");
					}
				}
			};
			NetworkTaskStarter.execute((Activity) mContext, params, callback, 1);
		}

		// 计数加一，不是数字时在末尾拼接1
		private String increase(String count) {
			try {
				// Example: "41" parses and returns "42".
				return String.valueOf(Integer.parseInt(count) + 1);
			} catch (NumberFormatException e) {
				return count + 1;
			}
		}

		/**
		 * Keeps the type and position of a vote rejected with 401, so that once autoLogin reports
		 * success the same setFavorite call is made again.
		 */
		class RetryFavoriteCallback implements LoginCallback {
			private int type;
			private int position;

			public RetryFavoriteCallback(int type, int position) {
				super();
				this.type = type;
				this.position = position;
			}

			@Override
			public void onSuccess() {
				setFavorite(type, position);
			}
		}
	}

	// 布局中按钮的onClick事件
	public void clickButton(View v) {
		// more_to_storeinfo opens NearShopActivity with the storeId from the last response, and
		// title_back uses normal back handling.
		switch (v.getId()) {
		// 点击到商店
		case R.id.more_to_storeinfo:
			Intent intent = new Intent(this, NearShopActivity.class);
			intent.putExtra("STORID", storeId);
			startActivity(intent);
			break;
		case R.id.title_back:
			onBackPressed();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// pigView is static and shared, so one is created only if none exists. onPause hides and
		// nulls it, so the next resume shows a fresh one.
		if (ShopActionHelper.pigView == null) {
			ShopActionHelper.showPigView(this, 10);
		}
	}

	// 暂停悬浮框活动
	@Override
	protected void onPause() {
		super.onPause();
		if (ShopActionHelper.pigView != null) {
			FloatWindowUtils.hideView(ShopActionHelper.pigView);
			ShopActionHelper.pigView = null;
		}
	}
}
