/*
 * Caches a row's inflated view and its child lookups so adapters can reuse them when rows are
 * recycled. obtain either inflates a new row and tags it with its holder, or returns the holder
 * already tagged on a recycled view. findView looks each id up once and serves later calls from a
 * sparse array.
 */
package com.evritro.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class ViewHolder {

	private final SparseArray<View> views;
	private View rootView;
	private int position;

	private ViewHolder(Context context, ViewGroup parent, int layoutId,
			int position) {
		this.position = position;
		this.views = new SparseArray<View>();
		rootView = LayoutInflater.from(context).inflate(layoutId, parent,
				false);
		// The tag is how obtain finds this holder again when the view comes back as convertView.
		rootView.setTag(this);
	}

	// Inflates a new row or reuses the holder stored on the recycled view
	public static ViewHolder obtain(Context context, View convertView,
			ViewGroup parent, int layoutId, int position) {

		return convertView == null ? new ViewHolder(context, parent, layoutId,
				position) : (ViewHolder) convertView.getTag();
	}

	public View getRootView() {
		return rootView;
	}

	@SuppressWarnings("unchecked")
	public <T extends View> T findView(int viewId) {
		View view = views.get(viewId);
		if (view == null) {
			view = rootView.findViewById(viewId);
			views.put(viewId, view);
		}
		return (T) view;
	}

}
