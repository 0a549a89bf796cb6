/*
 * Fills history list rows from the bound Search_Goods.Datas list with name, price, distance,
 * promotion name and picture, and adds no click handling. As in Search_Adapter, rows are read from
 * the goods list set by bindDate or bindDates, not from the constructor's list, so binding must
 * happen before the first getView.
 */
package com.evritro.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jallano.sidepurchase.R;

import com.evritro.bean.Search_Goods;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import common.util.DistanceFormatter;
import common.util.ShopActionHelper;

import java.util.List;

public class Search_historyAdapter<T> extends MyAdapter<T> {

	public Search_historyAdapter(Context context, List<T> list) {
		super(context, list);
	}

	/**
	 * Stays null until a bind method runs; getView indexes it by position.
	 */
	List<Search_Goods.Datas> goods;

	public void bindDates(List<Search_Goods.Datas> goods, MyAdapter<T> adapter) {
		this.goods = goods;
		this.adapter = adapter;
	}

	/**
	 * Sets only the items; the adapter field keeps whatever bindDates last stored.
	 */
	public void bindDate(List<Search_Goods.Datas> goods) {
		this.goods = goods;
	}

	private DisplayImageOptions options = ShopActionHelper.getGoodsImageOptions();
	private ImageLoader imageLoad = ImageLoader.getInstance();

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = ViewHolder.obtain(mContext, convertView, parent,
				R.layout.history_tiem, position);
		TextView goods_name = (TextView) holder
				.findView(R.id.history_goodsname);
		TextView goodsPrice = (TextView) holder
				.findView(R.id.history_goodsPrice);
		TextView sraech_from = (TextView) holder
				.findView(R.id.history_searchtimer_from);
		final ImageView sraech_good_logo = (ImageView) holder
				.findView(R.id.history_goodsImage);
		TextView goods_remainder = (TextView) holder
				.findView(R.id.history_goods_remainder);
		goods_name.setText(goods.get(position).goodsName);
		// Both branches show nowPrice, so the price text does not depend on pId.
		if (goods.get(position).pId > 0) {
			goodsPrice.setText("￥" + goods.get(position).nowPrice);
		} else {
			goodsPrice.setText("￥" + goods.get(position).nowPrice);
		}
		// If distance is a null reference, concatenation yields the text null, which is shown as
		// unknown; other values are formatted by DistanceFormatter.
		String from = goods.get(position).distance + "";
		if (from.equals("null")) {
			sraech_from.setText("未知");
		} else {
			sraech_from.setText(DistanceFormatter.format(from));
		}
		// Only a positive pId shows pName; otherwise the line is cleared so a recycled row drops
		// the previous text.
		if (goods.get(position).pId > 0) {
			goods_remainder.setText(goods.get(position).pName);
		} else {
			goods_remainder.setText("");
		}
		// Null is still handed to the loader, so rows with no picture are reset rather than left
		// showing an old image.
		if (goods.get(position).goodsPic != null) {
			String webPath = goods.get(position).goodsPic;
			imageLoad.displayImage(webPath, sraech_good_logo, options);
		} else {
			imageLoad.displayImage(null, sraech_good_logo, options);
		}
		return holder.getRootView();
	}

	private MyAdapter<T> adapter;

}
