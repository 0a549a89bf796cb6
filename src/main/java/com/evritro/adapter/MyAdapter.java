/*
 * Base for list adapters backed by the List given at construction. The count is its size, or 0
 * when the list is null; the item is the element at the position; the id is the position itself.
 * Subclasses supply getView.
 */
package com.evritro.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 列表适配器基类：条目数取构造时传入的列表，子类实现getView
 */
public abstract class MyAdapter<T> extends BaseAdapter {
	protected Context mContext;
	protected List<T> mDatas;

	public MyAdapter(Context context, List<T> datas) {
		mContext = context;
		mDatas = datas;
	}

	@Override
	public int getCount() {
		return mDatas == null ? 0 : mDatas.size();
	}

	@Override
	public T getItem(int position) {
		return mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
