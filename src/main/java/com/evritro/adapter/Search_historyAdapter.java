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

	List<Search_Goods.Datas> list1;

	public void bindDates(List<Search_Goods.Datas> list1, MyAdapter<T> adapter) {
		this.list1 = list1;
		this.adapter = adapter;
	}

	public void bindDate(List<Search_Goods.Datas> list1) {
		this.list1 = list1;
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
		goods_name.setText(list1.get(position).goodsName);
		if (list1.get(position).pId > 0) {
			goodsPrice.setText("￥" + list1.get(position).nowPrice);
		} else {
			goodsPrice.setText("￥" + list1.get(position).nowPrice);
		}
		String from = list1.get(position).distance + "";
		if (from.equals("null")) {
			sraech_from.setText("未知");
		} else {
			sraech_from.setText(DistanceFormatter.format(from));
		}
		if (list1.get(position).pId > 0) {
			goods_remainder.setText(list1.get(position).pName);
		} else {
			goods_remainder.setText("");
		}
		if (list1.get(position).goodsPic != null) {
			String webPath = list1.get(position).goodsPic;
			imageLoad.displayImage(webPath, sraech_good_logo, options);
		} else {
			imageLoad.displayImage(null, sraech_good_logo, options);
		}
		return holder.getRootView();
	}

	private MyAdapter<T> adapter;

}
