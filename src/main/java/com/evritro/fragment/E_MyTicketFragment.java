/*
 * Shows two ticket pages in a ViewPager, Ticket_notSo at index 0 and Ticket_use at index 1, with
 * two text views acting as tabs. A tab click only moves the pager, and the page change listener
 * then restyles both tabs, so swiping and tapping share one styling path. currIndex keeps the
 * previously selected page so the listener knows which tab's old background to replace.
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
 * 我的票券Fragment
 */
public class E_MyTicketFragment extends Fragment {

	private View                   view;
	/**
	 * Index of the last selected page; it starts at 0 to match the pager's first item.
	 */
	private int                    currIndex = 0;
	@ViewInject(R.id.ticket_use)
	private TextView               ticket_use;
	@ViewInject(R.id.ticket_notso)
	private TextView               ticket_notso;
	@ViewInject(R.id.neargood_viewpager)
	private ViewPager              neargood_viewpager;
	private ArrayList<Fragment>    fragmentsList;

	/*
	 * (non-Javadoc)
	 *
	 * @see android.support.v4.app.Fragment#onCreateView(android.view.LayoutInflater,
	 * android.view.ViewGroup, android.os.Bundle)
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.ticket_fragment, null);
		ViewUtils.inject(this, view);
		// Must follow injection because it uses the injected pager; the child fragment manager is
		// used because the pages live inside this fragment.
		initViewPager();
		return view;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see android.support.v4.app.Fragment#onActivityCreated(android.os.Bundle)
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initTextView();
	}

	/**
	 * 初始化选项卡
	 *
	 */
	private void initTextView() {
		// Gives tab 0 its selected background at start, because the page listener is attached
		// after setCurrentItem(0) and only styles later page changes.
		ticket_notso.setBackgroundResource(R.drawable.shenbiandianpuzuo);
		// Tab positions must match the list order in initViewPager: ticket_notso at 0, ticket_use
		// at 1.
		ticket_notso.setOnClickListener(new TabClickListener(0));
		ticket_use.setOnClickListener(new TabClickListener(1));
	}

	/**
	 * 初始化ViewPager
	 *
	 */
	private void initViewPager() {
		fragmentsList = new ArrayList<Fragment>();
		fragmentsList.clear();
		Fragment notso=new Ticket_notSo();
		Fragment use=new Ticket_use();
		fragmentsList.add(notso);
		fragmentsList.add(use);
		neargood_viewpager.setAdapter(new MyFragmentPagerAdapter(getChildFragmentManager(),fragmentsList));
		neargood_viewpager.setCurrentItem(0);
		neargood_viewpager.setOnPageChangeListener(new MyOnPageChangeListener());
	}

	/**
	 * 选项卡切换事件
	 */
	public class TabClickListener implements View.OnClickListener {
		private int position = 0;

		public TabClickListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			neargood_viewpager.setCurrentItem(position);   // 触发OnPageChangeListener的onPageSelected方法
		}
	}

	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int position) {
			switch (position) {
			case 0:
				// Changes tab 1's background only when leaving it, then gives tab 0 the selected
				// background and text color.
				if (currIndex == 1) {
					ticket_use.setBackgroundResource(R.drawable.shenbianshangpinzuo);
				}
				ticket_notso.setBackgroundResource(R.drawable.shenbiandianpuzuo);
				ticket_notso.setTextColor(Color.parseColor("#ff0000"));
				ticket_use.setTextColor(Color.parseColor("#ffffff"));
				break;
			case 1:
				// Mirrors case 0: changes tab 0's background only when leaving it, then styles tab
				// 1 as selected.
				if (currIndex == 0) {
					ticket_notso.setBackgroundResource(R.drawable.shenbianshangpin);
				}
				ticket_use.setBackgroundResource(R.drawable.shenbianshangpu);
				ticket_notso.setTextColor(Color.parseColor("#ffffff"));
				ticket_use.setTextColor(Color.parseColor("#ff0000"));
				break;
			}
			// Recorded after styling so the next change sees which page was just left.
			currIndex = position;
		}
	}

}
