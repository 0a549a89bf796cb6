/*
 * Binds each promotion goods entry into a grid cell built from the floor_goods layout, filling in
 * the name, current price, store, optional comparison prices, two vote counts and the picture.
 * Tapping the cell opens goods detail. Taps on the two vote labels and the save-money label first
 * go through a login check and then send a request. A vote goes through setFavorite, which posts
 * to a web API and, on success, raises the local count and refreshes through the adapter supplied
 * by bindDates. The static ShopActionHelper.isRequesting flag and the loading dialog are shared by
 * all of these requests.
 */
package com.evritro.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jallano.sidepurchase.R;

import com.evritro.bean.Favourable;
import com.evritro.view.GoodDerailActivity;
import com.evritro.view.M_LoginActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import com.alibaba.fastjson.JSON;
import common.http.NetworkTaskStarter;
import common.http.RequestParams;
import common.http.ResultCallback;
import common.util.AppState;
import common.util.CommonUtils;
import common.util.GoodsDetailNavigator;
import common.util.ItemViewUtils;
import common.util.LoginCallback;
import common.util.ShopActionHelper;
import info.response.BaseResponse;

import java.util.HashMap;
import java.util.List;

public class SameCity_GridViewAdapter<T> extends MyAdapter<T> {
	private RelativeLayout floor_goodsname_layout;
	private TextView floor_goodsname;
	private TextView floor_goodsprice;
	/** 店铺名称 */
	private TextView storeName;
	private ImageView floor_goodsname_image;
	private DisplayImageOptions options;
	private ImageLoader imageLoad;
	private TextView yihaodian_price, jingdong_price, add_savemoney, pianyi,
			bupianyi;
	private List<Favourable.PromotionList.GoodsList> goodsList;
	private Activity context;
	private ViewHolder viewHolder;
	private MyAdapter<T> adapter;
	private int from;

	public SameCity_GridViewAdapter(List<T> goodsList, Activity context,
			int from) {
		super(context, goodsList);
		// Unchecked cast: the list passed in must hold Favourable.PromotionList.GoodsList items,
		// because getView and setFavorite read their fields directly by index.
		this.goodsList = (List<Favourable.PromotionList.GoodsList>) goodsList;
		this.context = context;
		options = ShopActionHelper.getGoodsImageOptions();
		imageLoad = ImageLoader.getInstance();
		this.from = from;
	}

	/**
	 * Stores the adapter that setFavorite refreshes after a successful vote. It must be set before
	 * any vote response with code 200 arrives, since that branch calls notifyDataSetChanged on it.
	 */
	public void bindDates(SameCity_GridViewAdapter<T> myAdapter) {
		adapter = myAdapter;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// The view fields are reassigned on every call, so they point at the cell bound last. The
		// listeners below capture position and read goodsList by that index rather than relying on
		// later field values.
		viewHolder = ViewHolder.obtain(mContext, convertView, parent,
				R.layout.floor_goods, position);
		floor_goodsname_layout = (RelativeLayout) viewHolder
				.findView(R.id.floor_goodsname_layout);
		floor_goodsname = (TextView) viewHolder.findView(R.id.floor_goodsname);
		floor_goodsprice = (TextView) viewHolder
				.findView(R.id.floor_goodsprice);
		storeName = (TextView) viewHolder.findView(R.id.floor_goods_storeName);
		floor_goodsname_image = (ImageView) viewHolder
				.findView(R.id.floor_goodsname_image);
		yihaodian_price = (TextView) viewHolder
				.findView(R.id.floor_yihaodian_price);
		jingdong_price = (TextView) viewHolder
				.findView(R.id.floor_jingdong_price);
		add_savemoney = (TextView) viewHolder
				.findView(R.id.floor_add_savemoney);
		pianyi = (TextView) viewHolder.findView(R.id.pianyi);
		bupianyi = (TextView) viewHolder.findView(R.id.bupianyi);
		floor_goodsname.setText(goodsList.get(position).goodsName);
		floor_goodsprice.setText(goodsList.get(position).nowPrice);
		String yhdPrice = goodsList.get(position).yhdPrice;
		String jdPrice = goodsList.get(position).jdPrice;
		// 是否为空
		if (!CommonUtils.isEmptyValue(yhdPrice)) {
			yihaodian_price.setText("1号店价: " + yhdPrice);
		} else {
			yihaodian_price.setText("");
		}

		if (!CommonUtils.isEmptyValue(jdPrice)) {
			jingdong_price.setText("　京东价: " + jdPrice);
		} else {
			jingdong_price.setText("");
		}

		// The labels append the counts directly: for example, goodsBelit 3 shows 不便宜3. setFavorite
		// raises these counts locally after a successful vote.
		bupianyi.setText("不便宜" + goodsList.get(position).goodsBelit);
		pianyi.setText("真便宜" + goodsList.get(position).goodsPraise);
		storeName.setText(goodsList.get(position).storeName);
		ItemViewUtils
				.bindItemViews(context, floor_goodsname_layout, floor_goodsname_image);
		String img_uri = goodsList.get(position).goodsPic;
		// The picture is requested only when nullIfEmpty returns a URL; otherwise the image view
		// is not touched here.
		if (CommonUtils.nullIfEmpty(img_uri) != null) {
			imageLoad.displayImage(img_uri, floor_goodsname_image, options);
		}

		floor_goodsname_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// A from value of 1 sets the static GoodDerailActivity.IsBackHome before
				// navigating; any other value clears it.
				if (from == 1) {
					GoodDerailActivity.IsBackHome = true;
				} else {
					GoodDerailActivity.IsBackHome = false;
				}
				GoodsDetailNavigator.openGoodsDetail(context,
						goodsList.get(position).goodsId, false);
			}
		});

		pianyi.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AppState.checkLogin((Activity) mContext,
						4, new LoginCallback() {

							@Override
							public void onSuccess() {

								// The loading dialog is shown and the shared flag raised only when
								// no request is already flagged, yet setFavorite runs in both
								// cases.
								if (!ShopActionHelper.isRequesting) {
									CommonUtils.showLoading(mContext, false);
									ShopActionHelper.isRequesting = true;
								}
								// 1便宜2不便宜
								setFavorite(1, position);
							}
						});

			}
		});

		bupianyi.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AppState.checkLogin((Activity) mContext,
						4, new LoginCallback() {

							@Override
							public void onSuccess() {
								if (!ShopActionHelper.isRequesting) {
									CommonUtils.showLoading(mContext, false);
									ShopActionHelper.isRequesting = true;
								}
								// 1便宜2不便宜
								setFavorite(2, position);
							}
						});

			}
		});

		add_savemoney.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// 加入已赚商品列表
				AppState.checkLogin((Activity) mContext, 4,
						new LoginCallback() {

							@Override
							public void onSuccess() {
								if (!ShopActionHelper.isRequesting) {
									CommonUtils.showLoading(mContext, false);
									ShopActionHelper.isRequesting = true;
								}
								// As with voting, the request runs inside onSuccess of the login
								// check, after the same loading and flag step.
								ShopActionHelper.addSavingGoods(
										goodsList.get(position).goodsId, (Activity) mContext);
							}
						});

			}
		});
		return viewHolder.getRootView();
	}

	/**
	 * Sends a vote for the item at goodsIndex, with type 1 for 便宜 and 2 for 不便宜, using the goods
	 * id and the static login token. Every branch of the callback dismisses loading and clears
	 * isRequesting. On code 200 the matching count of that item rises by one (for example,
	 * goodsPraise 5 becomes 6) and the bound adapter redraws. Other codes show response.msg, and
	 * an empty result shows a generic failure alert.
	 */
	public void setFavorite(int type, int goodsIndex) {

		RequestParams params = new RequestParams();
		params.params = new HashMap();
		// 商品ID
		params.params.put("goodsId", goodsList.get(goodsIndex).goodsId);
		params.params.put("token", M_LoginActivity.token);
		params.params.put("type", type);

		params.url = "https://www.shop.example/webapi/favorite/praise";

		params.useEncryption = false;

		ResultCallback callback = new ResultCallback() {
			private BaseResponse response;

			@Override
			public void onResult(String result) {
				CommonUtils.logDebug("response =分类数据 " + result);
				if (!CommonUtils.isEmptyValue(result)) {
					response = JSON.parseObject(result, BaseResponse.class);
					if (response.code == 200) {
						CommonUtils.dismissLoading();
						ShopActionHelper.isRequesting = false;
						if (type == 1) {
							goodsList.get(goodsIndex).goodsPraise += 1;
						} else {
							goodsList.get(goodsIndex).goodsBelit += 1;
						}
						adapter.notifyDataSetChanged();
					} else {
						CommonUtils.showAlertDialog((Activity) mContext,
								response.msg);
						CommonUtils.dismissLoading();
						ShopActionHelper.isRequesting = false;
					}
				} else
				// 如果返回结果为null,弹出提示
				{
					CommonUtils.dismissLoading();
					ShopActionHelper.isRequesting = false;
					CommonUtils.showAlertDialog((Activity) mContext, "加载数据失败，请重新再试");
				}
			}
		};

		NetworkTaskStarter.execute((Activity) mContext, params, callback,
				1);

	}

}
