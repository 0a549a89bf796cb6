/*
 * Shows a product's comments in four fragment pages inside a ViewPager that changes only when one
 * of four tab layouts is tapped, with an underline image that slides under the selected tab.
 * onCreate reads the goods id, starts an asynchronous comment-count request, and measures the
 * screen. It then runs InitWidth, InitTextView and InitViewPager in that order; the tab offsets
 * from InitWidth are later read by the page-change listener. A tab tap goes through
 * TabClickListener to setCurrentItem. The pager then calls MyOnPageChangeListener, which recolours
 * the labels and moves the underline, using currIndex as the page being left.
 */
package com.evritro.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jallano.sidepurchase.R;

import com.alibaba.fastjson.JSON;
import com.evritro.adapter.MyFragmentPagerAdapter;
import com.evritro.bean.CommentNumber;
import com.evritro.fragment.AllSayFragment;
import com.evritro.fragment.FeedbackFragment;
import com.evritro.fragment.GoodSayFragment;
import com.evritro.fragment.MiddleSayFragment;

import common.http.NetworkTaskStarter;
import common.http.RequestParams;
import common.http.ResultCallback;
import common.util.CommonUtils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Handles its own back button through onClick; the four tab layouts get separate TabClickListener
 * instances instead.
 */
public class CommentActivity extends FragmentActivity implements View.OnClickListener {

	/**
	 * Labels 1, 2, 4 and 7 are the tab titles that turn pink or black; 10, 3, 5 and 8 receive the
	 * counts in initMassage.
	 */
	private TextView comment_textView1, comment_textView2, comment_textView3,
			comment_textView4, comment_textView5, comment_textView7,
			comment_textView8, comment_textView10;
	private ImageView comment_imagebutton1, comment_bottom_line;
	private RelativeLayout comment_layout1, comment_layout2, comment_layout3,
			comment_layout4;
	private ViewPager comment_viewpager;

	/**
	 * X offsets in pixels of the underline under tabs 1, 2 and 3; tab 0 sits at 0.
	 */
	private int position_one, position_two, position_three;

	/**
	 * Read by onPageSelected as the previous page before it is overwritten, so it must start at 0
	 * to match the pager's initial item.
	 */
	private int currIndex = 0;// 当前页卡编号
	private ArrayList<Fragment> fragmentsList;

	WindowManager windowManager;
	int screenWidth;
	int screenHeight;

	private String goodsId;// 商品id

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//去掉标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.an_comment);
		
		Intent intent=getIntent();
		goodsId=intent.getStringExtra("GOODSID");
		// Without an id no request is made and the count labels keep whatever text the layout
		// gives them.
		if(goodsId!=null){
			getMassage(goodsId);
		}
		
		windowManager = (WindowManager) getSystemService(Activity.WINDOW_SERVICE);

		screenWidth = windowManager.getDefaultDisplay().getWidth();
		screenHeight = windowManager.getDefaultDisplay().getHeight();
		
		// Must run before InitViewPager so position_one to position_three are set before any page
		// change can animate.
		InitWidth();

		InitTextView();

		InitViewPager();
	}

	private void InitViewPager() {
		comment_viewpager = (ViewPager) findViewById(R.id.comment_viewpager);
		fragmentsList = new ArrayList<Fragment>();
		AllSayFragment allsayfragment = new AllSayFragment();
		GoodSayFragment goodsayfragment = new GoodSayFragment();
		MiddleSayFragment middlesayfragment = new MiddleSayFragment();
		FeedbackFragment baddsayfragment = new FeedbackFragment();
		fragmentsList.add(allsayfragment);
		fragmentsList.add(goodsayfragment);
		fragmentsList.add(middlesayfragment);
		fragmentsList.add(baddsayfragment);
		
		//给ViewPager设置适配器
		comment_viewpager.setAdapter(new MyFragmentPagerAdapter(getSupportFragmentManager(), fragmentsList));
		// Page 0 matches currIndex = 0 and the pink label set in InitTextView, so all three start
		// in agreement.
		comment_viewpager.setCurrentItem(0);// 设置当前要显示的页面
		comment_viewpager.setOnPageChangeListener(new MyOnPageChangeListener());
		
		// 禁止viewpager滑动
		comment_viewpager.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}

		});
	}

	private void InitWidth() {
		comment_bottom_line = (ImageView) findViewById(R.id.comment_bottom_line);
		// A quarter of the screen per tab, e.g. width 1080 gives 270, so position_two = 540 and
		// position_three = 810.
		position_one = (int) (screenWidth / 4.0);
		ViewGroup.LayoutParams layoutParams = comment_bottom_line.getLayoutParams();
		layoutParams.width = position_one;
		// LayoutParams sizes are raw pixels, so the underline is 13 px tall on every density.
		layoutParams.height = 13;
		comment_bottom_line.setLayoutParams(layoutParams);
		position_two = position_one * 2;
		position_three = position_one * 3;
	}

	private void InitTextView() {

		comment_textView10 = (TextView) findViewById(R.id.comment_textView10);
		comment_textView1 = (TextView) findViewById(R.id.comment_textView1);
		comment_textView2 = (TextView) findViewById(R.id.comment_textView2);
		comment_textView3 = (TextView) findViewById(R.id.comment_textView3);
		comment_textView4 = (TextView) findViewById(R.id.comment_textView4);
		comment_textView5 = (TextView) findViewById(R.id.comment_textView5);
		comment_textView7 = (TextView) findViewById(R.id.comment_textView7);
		comment_textView8 = (TextView) findViewById(R.id.comment_textView8);

		comment_layout1 = (RelativeLayout) findViewById(R.id.comment_layout1);
		comment_layout2 = (RelativeLayout) findViewById(R.id.comment_layout2);
		comment_layout3 = (RelativeLayout) findViewById(R.id.comment_layout3);
		comment_layout4 = (RelativeLayout) findViewById(R.id.comment_layout4);

		comment_imagebutton1 = (ImageView) findViewById(R.id.comment_imagebutton1);

		comment_imagebutton1.setOnClickListener(this);

		//全部默认选中
		comment_textView1.setTextColor(this.getResources().getColor(R.color.pink));
		
		//为几个按钮添加监听
		comment_layout1.setOnClickListener(new TabClickListener(0));// 为控件添加监听
		// The index passed here is the pager item selected, so layout order must match the
		// fragment order in InitViewPager.
		comment_layout2.setOnClickListener(new TabClickListener(1));// 为控件添加监听
		comment_layout3.setOnClickListener(new TabClickListener(2));// 为控件添加监听
		comment_layout4.setOnClickListener(new TabClickListener(3));// 为控件添加监听

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.comment_imagebutton1:// 点击返回
			onBackPressed();
			break;
		}
	}
		
	//评论数目的网络请求
	private void getMassage(String goodsId) {

		RequestParams rp = new RequestParams();
		rp.url = "http://www.shop.example/webapi/goods/getCommentCount";
		rp.useEncryption = false;
		rp.params = new HashMap<String, String>();
		rp.params.put("goodsId", goodsId);
		// Counts update only when the body is non-empty and parses with code 200; any other
		// response leaves the labels unchanged.
		NetworkTaskStarter.execute(this, rp, new ResultCallback() {

			@Override
			public void onResult(String response) {
				CommonUtils.logDebug("response = " + "评论数据" + response);

				if (!CommonUtils.isEmptyValue(response)) {
					CommentNumber commentnumber = JSON.parseObject(response,CommentNumber.class);
					if (commentnumber.code == 200) {
						
						initMassage(commentnumber);
					}
				}
			}
		}, 1);
	}

	/**
	 * 初始化评论数目
	 */
	private void initMassage(CommentNumber commentnumber) {
		// Each count is wrapped in parentheses, e.g. totalNum 12 shows "(12)".
		comment_textView10.setText("("+commentnumber.totalNum+")");
		comment_textView3.setText("("+commentnumber.goodNum+")");	
		comment_textView5.setText("("+commentnumber.middleNum+")");
		comment_textView8.setText("("+commentnumber.badNum+")");
	}
	
	/**
	 * Holds a fixed page index per tab and forwards taps to the pager, which then fires
	 * onPageSelected.
	 */
	public class TabClickListener implements View.OnClickListener {
		private int position = 0;

		public TabClickListener(int i) {
			position = i;
		}

		public void onClick(View v) {
			comment_viewpager.setCurrentItem(position);// 当点击button的时候，设置当前要显示哪一个页面
		}
	}

	/**
	 * 页卡切换监听
	 */
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		// 切换到某一个页面时调用
		public void onPageSelected(int position) {
			// Stays null when the selected page equals currIndex, which skips the underline
			// animation below.
			Animation animation = null;
			switch (position) {
			// Each case picks a slide from the previous tab's offset to the new one; e.g. with a
			// 1080 px screen, going from page 2 to 0 slides from 540 to 0.
			case 0:
				if (currIndex == 1) {
					animation = new TranslateAnimation(position_one, 0, 0, 0);
					// 从第二个页面切换到第一个页面时，当前的button设置成了黑色
					comment_textView2.setTextColor(CommentActivity.this.getResources().getColor(R.color.black));
					comment_textView2.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
				} else if (currIndex == 2) {
					animation = new TranslateAnimation(position_two, 0, 0, 0);
					// 从第三个页面切换到第一个页面时，当前的button设置成了黑色
					comment_textView4.setTextColor(CommentActivity.this.getResources().getColor(R.color.black));
					comment_textView4.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
				} else if (currIndex == 3) {
					animation = new TranslateAnimation(position_three, 0, 0, 0);
					// 从第四个页面切换到第一个页面时，当前的button设置成了黑色
					comment_textView7.setTextColor(CommentActivity.this.getResources().getColor(R.color.black));
					comment_textView7.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
				}

				// 不论是从哪个页面切换到第一个页面是必须要设置的button的颜色
				comment_textView1.setTextColor(CommentActivity.this.getResources().getColor(R.color.pink));
				comment_textView1.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

				break;
			case 1:
				if (currIndex == 0) {
					animation = new TranslateAnimation(0, position_one, 0, 0);
					// 从第一个页面切换到第二个页面时，当前的button设置成了黑色
					comment_textView1.setTextColor(CommentActivity.this.getResources().getColor(R.color.black));
					comment_textView1.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
				} else if (currIndex == 2) {
					animation = new TranslateAnimation(position_two, position_one, 0, 0);
					// 从第三个页面切换到第二个页面时，当前的button设置成了黑色
					comment_textView4.setTextColor(CommentActivity.this.getResources().getColor(R.color.black));
					comment_textView4.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
				} else if (currIndex == 3) {
					animation = new TranslateAnimation(position_three, position_one, 0, 0);
					// 从第四个页面切换到第二个页面时，当前的button设置成了黑色
					comment_textView7.setTextColor(CommentActivity.this.getResources().getColor(R.color.black));
					comment_textView7.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
				}

				// 不论是从哪个页面切换到第二个页面是必须要设置的button的颜色
				comment_textView2.setTextColor(CommentActivity.this.getResources().getColor(R.color.pink));
				comment_textView2.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

				break;
			case 2:
				if (currIndex == 0) {
					animation = new TranslateAnimation(0, position_two, 0, 0);
					// 从第一个页面切换到第三个页面时，当前的button设置成了黑色
					comment_textView1.setTextColor(CommentActivity.this.getResources().getColor(R.color.black));
					comment_textView1.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
				} else if (currIndex == 1) {
					animation = new TranslateAnimation(position_one, position_two, 0, 0);
					// 从第二个页面切换到第三个页面时，当前的button设置成了黑色
					comment_textView2.setTextColor(CommentActivity.this.getResources().getColor(R.color.black));
					comment_textView2.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
				} else if (currIndex == 3) {
					animation = new TranslateAnimation(position_three, position_two, 0, 0);
					// 从第四个页面切换到第三个页面时，当前的button设置成了黑色
					comment_textView7.setTextColor(CommentActivity.this.getResources().getColor(R.color.black));
					comment_textView7.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
				}

				// 不论是从哪个页面切换到第三个页面是必须要设置的button的颜色
				comment_textView4.setTextColor(CommentActivity.this.getResources().getColor(R.color.pink));
				comment_textView4.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

				break;
			case 3:
				if (currIndex == 0) {
					animation = new TranslateAnimation(0, position_three, 0, 0);
					// 从第一个页面切换到第四个页面时，当前的button设置成了黑色
					comment_textView1.setTextColor(CommentActivity.this.getResources().getColor(R.color.black));
					comment_textView1.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
				} else if (currIndex == 1) {
					animation = new TranslateAnimation(position_one, position_three, 0, 0);
					// 从第二个页面切换到第四个页面时，当前的button设置成了黑色
					comment_textView2.setTextColor(CommentActivity.this.getResources().getColor(R.color.black));
				} else if (currIndex == 2) {
					animation = new TranslateAnimation(position_two, position_three, 0, 0);
					// 从第三个页面切换到第四个页面时，当前的button设置成了黑色
					comment_textView4.setTextColor(CommentActivity.this.getResources().getColor(R.color.black));
					comment_textView4.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
				}

				// 不论是从哪个页面切换到第四个页面是必须要设置的button的颜色
				comment_textView7.setTextColor(CommentActivity.this.getResources().getColor(R.color.pink));
				comment_textView7.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

				break;

			}

			// Updated only after the switch, so the branches above saw the page being left.
			currIndex = position;
			if (animation != null) {
				// Fill-after keeps the underline at the end position, because the view's real
				// layout position is never moved and would snap back otherwise.
				animation.setFillAfter(true);
				animation.setDuration(300);
				comment_bottom_line.startAnimation(animation);
			}
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

	}
}
