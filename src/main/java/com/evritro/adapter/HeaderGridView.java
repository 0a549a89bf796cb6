/*
 * Grid that shows header views above an adapter's items, each header taking a full row. setAdapter
 * wraps the given adapter in HeaderAdapter, which reserves headers × columns leading positions. In
 * each reserved row the first cell returns the header wrapper and the others return blank views.
 * Later positions map to the wrapped adapter with that offset removed, and its change events are
 * forwarded to the grid.
 */
package com.evritro.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 可加头部的GridView：每个头部独占一行（首格放头部并撑满整行宽度，其余格留空），其后是适配器的条目
 */
public class HeaderGridView extends GridView {
	private final List<View> headers = new ArrayList<View>();
	private HeaderAdapter headerAdapter;

	public HeaderGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** 在setAdapter之前调用 */
	public void addHeaderView(View view) {
		// The wrapper measures at the grid's inner width instead of the column width, so the
		// header spans the whole row.
		FrameLayout row = new FrameLayout(getContext()) {
			@Override
			protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
				int width = Math.max(0, HeaderGridView.this.getMeasuredWidth() - HeaderGridView.this.getPaddingLeft()
						- HeaderGridView.this.getPaddingRight());
				super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
			}
		};
		row.addView(view);
		headers.add(row);
		if (headerAdapter != null) {
			headerAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		headerAdapter = new HeaderAdapter(adapter);
		super.setAdapter(headerAdapter);
	}

	private class HeaderAdapter extends BaseAdapter {
		private final ListAdapter adapter;

		HeaderAdapter(ListAdapter adapter) {
			this.adapter = adapter;
			// Forwards the wrapped adapter's changes, so the grid refreshes with the header offset
			// applied.
			adapter.registerDataSetObserver(new DataSetObserver() {
				@Override
				public void onChanged() {
					notifyDataSetChanged();
				}

				@Override
				public void onInvalidated() {
					notifyDataSetInvalidated();
				}
			});
		}

		/** 头部占用的格数 */
		private int headerCells() {
			// Math.max keeps at least one cell per header when getNumColumns returns zero or less.
			// Example: 2 headers in 3 columns take 6 cells, so grid position 6 is adapter position
			// 0.
			return headers.size() * Math.max(1, getNumColumns());
		}

		@Override
		public int getCount() {
			return headerCells() + adapter.getCount();
		}

		@Override
		public Object getItem(int position) {
			return position < headerCells() ? null : adapter.getItem(position - headerCells());
		}

		@Override
		public long getItemId(int position) {
			// Header cells report id −1. Item ids come from the wrapped adapter at the shifted
			// position.
			return position < headerCells() ? -1 : adapter.getItemId(position - headerCells());
		}

		@Override
		public boolean hasStableIds() {
			return adapter.hasStableIds();
		}

		@Override
		public boolean areAllItemsEnabled() {
			return headers.isEmpty() && adapter.areAllItemsEnabled();
		}

		@Override
		public boolean isEnabled(int position) {
			// Header cells are disabled, so they do not act as clickable items.
			return position >= headerCells() && adapter.isEnabled(position - headerCells());
		}

		@Override
		public int getViewTypeCount() {
			return adapter.getViewTypeCount();
		}

		@Override
		public int getItemViewType(int position) {
			// Header cells use the ignore type, so the grid does not recycle them into other
			// positions.
			return position < headerCells() ? ITEM_VIEW_TYPE_IGNORE : adapter.getItemViewType(position - headerCells());
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (position >= headerCells()) {
				return adapter.getView(position - headerCells(), convertView, parent);
			}
			int columns = Math.max(1, getNumColumns());
			// Example with 3 columns: position 4 is row 4 / 3 = 1, so header 1. Its column is 4 %
			// 3 = 1, so it gets a blank view.
			View header = headers.get(position / columns);
			if (position % columns == 0) {
				return header;
			}
			// 行内其余格留空，高度与头部相同
			View empty = new View(getContext());
			empty.setMinimumHeight(header.getMeasuredHeight());
			return empty;
		}
	}
}
