/*
 * Fills search_store_item rows with a store's address, name, up to three promotion tags, a
 * formatted distance and a logo. The rows read from the list set through bindDate, not from the
 * list given to the constructor, so bindDate must run before any row is drawn.
 */
package com.evritro.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jallano.sidepurchase.R;

import com.evritro.bean.Search_Shops;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import common.util.DistanceFormatter;
import common.util.ShopActionHelper;

import java.util.List;

public class SearchStore_Adapter<T> extends MyAdapter<T> {
	/**
	 * Backing data for getView, indexed by row position; it stays null until bindDate is called.
	 */
	List<Search_Shops.Data> stores ;
	public SearchStore_Adapter(Context context, List<T> list) {
		super(context, list);
	}
	// 专业的图片加载类
			private DisplayImageOptions options = ShopActionHelper.getGoodsImageOptions();
			private ImageLoader imageLoad = ImageLoader.getInstance();
	public void bindDate(List<Search_Shops.Data> listdata){
		
		this.stores=listdata;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = ViewHolder.obtain(mContext,convertView,parent,R.layout.search_store_item,position);
		ImageView search_store_image = (ImageView) viewHolder.findView(R.id.search_store_image);
		TextView search_store_text1 = (TextView) viewHolder.findView(R.id.search_store_text1);
		TextView search_store_number = (TextView) viewHolder.findView(R.id.search_store_number);
		TextView store_maisong = (TextView) viewHolder.findView(R.id.store_maisong); 
		TextView store_huiyuanjia = (TextView) viewHolder.findView(R.id.store_huiyuanjia); 
		TextView store_jingbaojia = (TextView) viewHolder.findView(R.id.store_jingbaojia);
		TextView store_search_from = (TextView) viewHolder.findView(R.id.store_search_from);
		
		//地址
		search_store_number.setText(stores.get(position).storeAdress);
		//店铺名称
		search_store_text1.setText(stores.get(position).storeName);
		List<String> spList =  stores.get(position).pList;
		//促销标志
		store_maisong.setVisibility(View.GONE);
		store_huiyuanjia.setVisibility(View.GONE);
		store_jingbaojia.setVisibility(View.GONE);
		if (spList!=null) {
			int size = spList.size();
			if (size == 1) {
				store_maisong.setVisibility(View.VISIBLE);
				store_maisong.setText(spList.get(0));
			}
			if (size == 2) {
				store_maisong.setVisibility(View.VISIBLE);
				store_huiyuanjia.setVisibility(View.VISIBLE);
				store_maisong.setText(spList.get(0));
				store_huiyuanjia.setText(spList.get(1));
			}
			if (size >= 3) {
				store_maisong.setVisibility(View.VISIBLE);
				store_huiyuanjia.setVisibility(View.VISIBLE);
				store_jingbaojia.setVisibility(View.VISIBLE);
				store_maisong.setText(spList.get(0));
				store_huiyuanjia.setText(spList.get(1));
				store_jingbaojia.setText(spList.get(2));
			}
		}
		
		
		//距离
		String distance = stores.get(position).distance+"";
		
		if (distance.equals("null")) {
			store_search_from.setText("未知");
		}else {
			store_search_from.setText(DistanceFormatter.format(distance));
		}
		
		String img_uri = stores.get(position).storeLogo;
		
		// A null or empty logo URL still calls the loader, passing null in place of a URL rather
		// than skipping the call.
		if (img_uri!=null&&!"".equals(img_uri)) {

			imageLoad.displayImage(img_uri, search_store_image, options);
		} else {
			imageLoad.displayImage(null, search_store_image, options);
		}
		
		return viewHolder.getRootView();
	}

}
