/*
 * Fills list rows from a bound list of Search_Goods.Datas items and lets the user vote on an item
 * or add it to savings. The constructor's list goes to MyAdapter, but getView and setFavorite read
 * the separate goods list, so bindDate or bindDates must run before the first row is drawn. Each
 * button passes a login check, may show a loading dialog and raise the shared
 * ShopActionHelper.isRequesting flag, then starts its request. A vote goes through setFavorite,
 * which on success increments the local counter and refreshes whichever adapter was bound; a 401
 * reply triggers automatic re-login and a retry through FavoriteRetry.
 */
package com.evritro.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jallano.sidepurchase.R;

import com.evritro.bean.Search_Goods;
import com.evritro.view.M_LoginActivity;
import com.alibaba.fastjson.JSON;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import common.http.NetworkTaskStarter;
import common.http.RequestParams;
import common.http.ResultCallback;
import common.util.AppState;
import common.util.CommonUtils;
import common.util.DistanceFormatter;
import common.util.LoginCallback;
import common.util.LoginHelper;
import common.util.ShopActionHelper;

import info.response.BaseResponse;

import java.util.HashMap;
import java.util.List;

public class Search_Adapter<T> extends MyAdapter<T> {

	public Search_Adapter(Context context, List<T> list) {
		super(context, list);
	}

	/**
	 * Rows are read from here by position, not from the constructor's list; it stays null until a
	 * bind method runs, and getView would then throw a NullPointerException.
	 */
	List<Search_Goods.Datas> goods;

	/**
	 * Binds the items and a separate adapter; that adapter, not this one, gets
	 * notifyDataSetChanged after a successful vote.
	 */
	public void bindDates(List<Search_Goods.Datas> goods, MyAdapter<T> adapter) {
		this.goods = goods;
		this.adapter = adapter;
	}

	/**
	 * Binds the items and makes this adapter the one refreshed after a vote.
	 */
	public void bindDate(List<Search_Goods.Datas> goods) {
		this.goods = goods;
		this.adapter = this;
	}

	/**
	 * Fetched once per adapter instance and reused for every row's image.
	 */
	private DisplayImageOptions options = ShopActionHelper.getGoodsImageOptions();
	private ImageLoader imageLoad = ImageLoader.getInstance();

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A recycled convertView gives back its tagged holder, so it must come from this same
		// layout or the cached child views will not match.
		ViewHolder holder = ViewHolder.obtain(mContext, convertView, parent,
				R.layout.search_timer_items, position);
		TextView goods_name = (TextView) holder
				.findView(R.id.searchitem_goodsname);
		TextView goodsPrice = (TextView) holder
				.findView(R.id.searchitem_goodsPrice);
		TextView sraech_from = (TextView) holder
				.findView(R.id.searchtimer_from);
		TextView sraech_jd_price = (TextView) holder
				.findView(R.id.sraech_jingdong_price);
		TextView sraech_yihaodian_price = (TextView) holder
				.findView(R.id.sraech_yihaodian_price);
		TextView sraech_store_name = (TextView) holder
				.findView(R.id.searchgoods_storename);
		TextView sraech_save_money = (TextView) holder
				.findView(R.id.serch_item_add_savemoney);
		final ImageView sraech_good_logo = (ImageView) holder
				.findView(R.id.searchitem_goodsImage);
		// Each getView call overwrites these fields with the current row's views before that row's
		// listeners are attached.
		pianyi = (TextView) holder.findView(R.id.serch_item_pianyi);
		bupianyi = (TextView) holder.findView(R.id.serch_item_bupianyi);
		TextView goods_remainder = (TextView) holder
				.findView(R.id.goods_remainder);
		goods_name.setText(goods.get(position).goodsName);
		// A positive pId selects nowPrice and shows pName; otherwise marketPrice is shown and the
		// line is cleared. For pId 3 and nowPrice 9.9 the price reads ￥9.9.
		if (goods.get(position).pId > 0) {
			goodsPrice.setText("￥" + goods.get(position).nowPrice);
			goods_remainder.setText(goods.get(position).pName);
		} else {
			goodsPrice.setText("￥" + goods.get(position).marketPrice);
			goods_remainder.setText("");
		}
		String yhdPrice = goods.get(position).yhdPrice;
		String jdPrice = goods.get(position).jdPrice;

		// Each external price line is set to an empty string when there is no value, so a recycled
		// row does not keep the previous item's price.
		if (!CommonUtils.isEmptyValue(yhdPrice)) {
			sraech_yihaodian_price.setText("1号店价: " + yhdPrice);
		} else {
			sraech_yihaodian_price.setText("");
		}

		if (!CommonUtils.isEmptyValue(jdPrice)) {
			sraech_jd_price.setText("\u3000京东价: " + jdPrice);
		} else {
			sraech_jd_price.setText("");
		}

		sraech_store_name.setText(goods.get(position).storeName);
		pianyi.setText("真便宜 " + goods.get(position).goodsPraise);
		bupianyi.setText("不便宜 " + goods.get(position).goodsBelit);
		// If distance is a null reference, concatenation yields the text null, which is caught
		// here and shown as unknown; any other value is passed to DistanceFormatter.
		String from = goods.get(position).distance + "";
		if (from.equals("null")) {
			sraech_from.setText("未知");
		} else {
			sraech_from.setText(DistanceFormatter.format(from));
		}
		// Null is still passed to the loader rather than skipping the call, so a recycled row's
		// image view is reset through the loader for items with no picture.
		if (goods.get(position).goodsPic != null) {
			String webPath = goods.get(position).goodsPic;
			imageLoad.displayImage(webPath, sraech_good_logo, options);
		} else {
			imageLoad.displayImage(null, sraech_good_logo, options);
		}

		// Praise vote with type 1: nothing is sent until the login check succeeds. The loading
		// dialog and flag are set only when no request is already marked, but setFavorite is
		// called in either case.
		pianyi.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppState.checkLogin((Activity) mContext, 4,
						new LoginCallback() {

							@Override
							public void onSuccess() {
								if (!ShopActionHelper.isRequesting) {
									CommonUtils.showLoading(mContext, false);
									ShopActionHelper.isRequesting = true;
								}
								setFavorite(1, position);
							}
						});
			}
		});

		// Same flow as the praise button with type 2, which setFavorite counts in goodsBelit.
		bupianyi.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppState.checkLogin((Activity) mContext, 4,
						new LoginCallback() {
							@Override
							public void onSuccess() {
								if (!ShopActionHelper.isRequesting) {
									CommonUtils.showLoading(mContext, false);
									ShopActionHelper.isRequesting = true;
								}
								setFavorite(2, position);
							}
						});
			}
		});

		// After the same login check, the item's goodsId is handed to
		// ShopActionHelper.addSavingGoods, which performs the add.
		sraech_save_money.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppState.checkLogin((Activity) mContext, 4,
						new LoginCallback() {
							@Override
							public void onSuccess() {
								if (!ShopActionHelper.isRequesting) {
									CommonUtils.showLoading(mContext, false);
									ShopActionHelper.isRequesting = true;
								}
								ShopActionHelper.addSavingGoods(
										goods.get(position).goodsId,
										(Activity) mContext);
							}
						});
			}
		});
		return holder.getRootView();
	}

	private TextView pianyi, bupianyi;

	/**
	 * Target of notifyDataSetChanged after a successful vote: this adapter after bindDate, or the
	 * adapter passed to bindDates.
	 */
	private MyAdapter<T> adapter;

	// Repeats the vote once the automatic re-login has finished
	class FavoriteRetry implements LoginCallback {

		/**
		 * Vote type and row are kept so that the retry posts the same vote that got the 401 reply.
		 */
		private int type;
		private int position;

		public FavoriteRetry(int type, int position) {
			this.type = type;
			this.position = position;
		}

		@Override
		public void onSuccess() {
			setFavorite(type, position);
		}

	}

	/**
	 * Posts a vote for the item at position; type 1 counts as praise, any other value as belit.
	 * The reply is parsed as BaseResponse: code 200 dismisses the dialog, clears isRequesting,
	 * bumps the matching counter and refreshes the bound adapter, so goodsPraise 5 with type 1
	 * then shows 6. Code 401 leaves the dialog and flag set while re-login runs and then repeats
	 * this call. Any other code, or an empty result, clears both and shows an alert.
	 */
	public void setFavorite(final int type, final int position) {

		RequestParams params = new RequestParams();

		params.params = new HashMap<String, Object>();
		params.params.put("goodsId", goods.get(position).goodsId);
		// The static token is read when the request is built, so a retry sends whatever value the
		// field holds at that moment.
		params.params.put("token", M_LoginActivity.token);
		params.params.put("type", type);

		params.url = "https://www.shop.example/webapi/favorite/praise";

		params.useEncryption = false;
		ResultCallback resultCallback = new ResultCallback() {
			private BaseResponse response;

			@Override
			public void onResult(String result) {
				CommonUtils.logDebug("response =分类数据 " + result);
				if (!CommonUtils.isEmptyValue(result)) {
					response = JSON
							.parseObject(result, BaseResponse.class);
					if (response.code == 200) {
						CommonUtils.dismissLoading();
						ShopActionHelper.isRequesting = false;
						if (type == 1) {
							goods.get(position).goodsPraise = goods.get(position).goodsPraise + 1;
						} else {
							goods.get(position).goodsBelit = goods.get(position).goodsBelit + 1;
						}
						adapter.notifyDataSetChanged();
					} else if (response.code == 401) {
						// Token expired: log in again, then retry the vote
						LoginHelper.autoLogin((Activity) mContext,
								new FavoriteRetry(type, position));
					} else {
						CommonUtils.dismissLoading();
						ShopActionHelper.isRequesting = false;
						CommonUtils.showAlertDialog((Activity) mContext,
								response.msg);
					}
				} else {
					CommonUtils.dismissLoading();
					ShopActionHelper.isRequesting = false;
					CommonUtils.showAlertDialog((Activity) mContext,
							"加载数据失败，请重新再试");
				}
			}
		};
		NetworkTaskStarter.execute((Activity) mContext, params,
				resultCallback, 1);
	}
}
