/*
 * Fills the basic-info page of the store details from the StoreInfo in the host activity's
 * STORINFO extra. When that is null, the layout stays as inflated.
 */
package com.evritro.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.jallano.sidepurchase.R;

import com.evritro.bean.StoreInfo;

/**
 * 店铺详情的基本信息页：地址、电话、营业时间、主营和配送
 */
public class Basicinfo_Fragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.basicinfo_fragment, null);
		// 店铺信息由所在Activity的STORINFO传入
		StoreInfo storeInfo = (StoreInfo) getActivity().getIntent().getExtras().getSerializable("STORINFO");
		if (storeInfo != null) {
			((TextView) view.findViewById(R.id.basicinfo_textView11)).setText(storeInfo.storeAdress);
			((TextView) view.findViewById(R.id.basicinfo_textView002)).setText(storeInfo.storeTel);
			((TextView) view.findViewById(R.id.basicinfo_textView4)).setText(storeInfo.workTime);
			((TextView) view.findViewById(R.id.basicinfo_text12)).setText(storeInfo.major);
			((TextView) view.findViewById(R.id.basicinfo_13)).setText("商品数：" + storeInfo.goodsCount + "　送达时间："
					+ storeInfo.sendTime + "　起送价：" + storeInfo.flagPrice);
		}
		return view;
	}
}
