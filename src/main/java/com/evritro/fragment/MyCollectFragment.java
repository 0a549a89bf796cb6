/*
 * Hosts two collection pages, goods at index 0 and store at index 1, in a ViewPager with a tab
 * label for each. Tapping a tab moves the pager to that tab's index, and every page change, by
 * swipe or tap, restyles both tabs. onCreateView builds the pager before onActivityCreated sets
 * the tabs' first look and listeners.
 */
package com.evritro.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.jallano.sidepurchase.R;

import com.evritro.adapter.MyFragmentPagerAdapter;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;

/**
 * My collection center, with a goods page and a store page.
 */
public class MyCollectFragment extends Fragment {
	@ViewInject(R.id.collect_viewpager)
	private ViewPager viewpager;
	@ViewInject(R.id.collect_store)
	private TextView collect_store;
	@ViewInject(R.id.collect_goods)
	private TextView collect_goods;

	private View view;
	/**
	 * Page shown before the latest change; onPageSelected reads it to reset the tab being left,
	 * then stores the new page.
	 */
	private int currIndex = 0;
	
	private ArrayList<Fragment> fragmentsList1;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.collect_fragment, null);
		ViewUtils.inject(this, view);
		
		initViewPager();
		
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		initTextView();
	}
	/**
	 * Sets the initial tab background and the tab click listeners
	 */
	private void initTextView() {
		// Only the goods tab gets its selected background here, matching page 0 set in
		// initViewPager.
		collect_goods.setBackgroundResource(R.drawable.shenbiandianpuzuo);
		collect_goods.setOnClickListener(new TabClickListener(0));
		collect_store.setOnClickListener(new TabClickListener(1));
	}

	
	/**
	 * Adds the goods and store pages to the ViewPager
	 */
	private void initViewPager() {
		fragmentsList1 = new ArrayList<Fragment>();
		fragmentsList1.clear();
		Collect_goods goods = new Collect_goods();
		Collect_store store = new Collect_store();
		// List order fixes the page indices, goods 0 and store 1, the same indices the tab
		// listeners pass.
		fragmentsList1.add(goods);
		fragmentsList1.add(store);
		// Uses the child fragment manager because the pages live inside this fragment.
		viewpager.setAdapter(new MyFragmentPagerAdapter(getChildFragmentManager(), fragmentsList1));
		viewpager.setCurrentItem(0);//Set the Fragment shown when opening
		viewpager.setOnPageChangeListener(new MyOnPageChangeListener());
	}
	
	/**
	 * Moves the pager to a fixed page; the page-change listener then restyles the tabs.
	 */
	public class TabClickListener implements View.OnClickListener {
		private int tabIndex = 0;

		public TabClickListener(int tabIndex) {
			this.tabIndex = tabIndex;
		}

		@Override
		public void onClick(View v) {
			viewpager.setCurrentItem(tabIndex);
		}
	}

	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {

			// The selected tab's text turns red and the other's white. Example: going from store
			// to goods runs case 0 with currIndex 1, so the store tab's background is reset before
			// goods gets its own.
			switch (position) {
			case 0:
				if (currIndex == 1) {
					collect_store.setBackgroundResource(R.drawable.shenbianshangpinzuo);
				}
				collect_goods.setBackgroundResource(R.drawable.shenbiandianpuzuo);
				collect_goods.setTextColor(Color.parseColor("#ff0000"));
				collect_store.setTextColor(Color.parseColor("#ffffff"));
				break;
			case 1:
				if (currIndex == 0) {
					collect_goods.setBackgroundResource(R.drawable.shenbianshangpin);
				}
				collect_store.setBackgroundResource(R.drawable.shenbianshangpu);
				collect_goods.setTextColor(Color.parseColor("#ffffff"));
				collect_store.setTextColor(Color.parseColor("#ff0000"));
				break;
			
			}
			currIndex = position;
		}

	}
}
