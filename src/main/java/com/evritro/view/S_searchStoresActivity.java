/*
 * A search results screen with four tabs in a ViewPager, an underline that slides between the
 * tabs, and a static callback that records searched keywords in local goods or shop history,
 * capped at SIZE entries. onCreate reads the intent extras "num" and "TEXT" and measures the
 * screen. It then sizes the underline, wires the tabs, builds the pager and installs the callback,
 * in that order. Tab clicks and swipes both end in onPageSelected, which restyles the labels,
 * moves the underline and stores currIndex. The callback routes each result to the goods or shop
 * save path. If a keyword is new, it is inserted while history is below SIZE, or passed to
 * updateData once history holds exactly SIZE.
 */
package com.evritro.view;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jallano.sidepurchase.R;
import cn.jallano.sidepurchase.database.LocalStore;

import com.evritro.adapter.MyFragmentPagerAdapter;
import com.evritro.bean.Search_Goods;
import com.evritro.bean.Search_Shops;
import com.evritro.fragment.S_AllGoodsFragment;
import com.evritro.fragment.S_NearestFragment;
import com.evritro.fragment.S_StandingFragment;
import com.evritro.fragment.S_VolumeFragment;
import com.evritro.utils.FloatWindowUtils;

import common.util.SearchHistoryHelper;
import common.util.StringIntCallback;
import common.util.ShopActionHelper;
import common.util.CommonUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class S_searchStoresActivity extends FragmentActivity {
	
	/**
	 * Tab labels for pages 0 to 3; the selected one is pink and the others are set back to black
	 * in onPageSelected.
	 */
	private TextView text_searchs_text1, text_searchs_text2, text_searchs_text3,
	text_searchs_text4;//下面的文字
	private RelativeLayout searchs_text2_rl;	
	private ImageView ivBottomLine;//下面的横线
	private ImageView an_searchstore_back;//返回箭头
	private EditText index_searchstore_edit;//上面的搜索栏
	private ViewPager mPager;//滑动页面
	private ArrayList<Fragment> fragmentsList;
	/**
	 * Static, so code without a reference to this activity can reach it; each onCreate replaces it
	 * via callBack.
	 */
	public static StringIntCallback mHandler;//回调监听器
	/**
	 * The callback this instance installed; onDestroy compares against it so it only clears
	 * mHandler if no newer instance has replaced it.
	 */
	private StringIntCallback ownHandler;
	private ImageView up_button, down_button;//价格的上下按钮
	int screenWidth;//屏幕宽度
	int screenHeight;
	/**
	 * Left x offsets of tabs 1, 2 and 3 for the underline, as multiples of a quarter of the screen
	 * width.
	 */
	private int position_one, position_two, position_three;
	/**
	 * Page shown before the current selection; onPageSelected reads it as the underline's start
	 * position before overwriting it.
	 */
	public int currIndex = 0;// 当前页卡编号
	/**
	 * Static copy of the "num" extra, readable through getNumber; 1 keeps the price buttons, any
	 * other value hides them and relabels tabs 1 and 2.
	 */
	private static int number=0;
	/**
	 * Stays 0 until tab 1 is first selected, so the red up image is applied only on that first
	 * visit.
	 */
	private int count;
	private String text;
	private LocalStore dbHelper;//数据库操作类对象
	/**
	 * History cap; the save methods insert below it and rotate through updateData when exactly at
	 * it.
	 */
	private int SIZE = 10;//搜索记录最大条数（搜索关键字）
	WindowManager windowManager; 
	Search_Shops search_shops;
	Search_Goods search_goods;
	List<Search_Goods.Datas> data;
	
	@Override  
	protected void onCreate(Bundle icicle) {  
		super.onCreate(icicle);
		requestWindowFeature(Window.FEATURE_NO_TITLE);//标题在顶部消失
		setContentView(R.layout.a_searchshopsactivity);
		
		dbHelper = new LocalStore(getApplicationContext());
		
		// Assumes the launching intent carries extras, and that "TEXT" is non-null, because
		// InitTextView calls equals on it.
		number= this.getIntent().getExtras().getInt("num");
		text = this.getIntent().getExtras().getString("TEXT");
		windowManager = (WindowManager)getSystemService(Context.WINDOW_SERVICE);  
		screenWidth = windowManager.getDefaultDisplay().getWidth();
		screenHeight = windowManager.getDefaultDisplay().getHeight();
		// Order matters: InitWidth needs screenWidth, InitTextView needs number and text, and
		// ownHandler must be read after callBack has set mHandler.
		InitWidth();//设置游标
		InitTextView();
		InitViewPager();//设置滑动的空间
		callBack();//设置存储搜索记录到数据库的回调
		ownHandler = mHandler;
	}

	
	private void InitWidth()
	{
		ivBottomLine = (ImageView) findViewById(R.id.text_bottom_line);
		// Truncates to whole pixels, e.g. width 1080 gives 270, 540 and 810; width 1081 gives
		// 270.25, cut to 270.
		position_one = (int) (screenWidth / 4.0);
		ViewGroup.LayoutParams params=ivBottomLine.getLayoutParams();
		params.width=position_one;
		// Height is a raw pixel value, not scaled by screen density.
		params.height=13;
		ivBottomLine.setLayoutParams(params);
		position_two = position_one * 2;
		position_three = position_one * 3;
	}
	
	private void InitTextView()
	{
		up_button = (ImageView)findViewById(R.id.up_button);
		down_button = (ImageView)findViewById(R.id.down_button);
		text_searchs_text1 = (TextView)findViewById(R.id.text_searchs_text1);
		text_searchs_text2 = (TextView)findViewById(R.id.text_searchs_text2);
		searchs_text2_rl = (RelativeLayout)findViewById(R.id.searchs_text2_rl);
		text_searchs_text3 = (TextView)findViewById(R.id.text_searchs_text3);
		text_searchs_text4 = (TextView)findViewById(R.id.text_searchs_text4);
		index_searchstore_edit = (EditText) findViewById(R.id.index_searchstore_edit);
		an_searchstore_back = (ImageView)findViewById(R.id.an_searchstore_back);
		up_button.setImageResource(R.drawable.upbutton);
		//number不为1时隐藏价格的上下按钮
		if(number==1){
			if (text.equals("")) {
				index_searchstore_edit.setHint("请输入要搜索的词");
			} else {
				index_searchstore_edit.setText(text);
			}
		}else{
			if (text.equals("")) {
				index_searchstore_edit.setHint("输入要搜索的店铺名称");
				text_searchs_text2.setText("销量最多");
				text_searchs_text3.setText("信用最高");
			} else {
				index_searchstore_edit.setText(text);
				//销量和信用设置显示不同
				text_searchs_text2.setText("销量最多");
				text_searchs_text3.setText("信用最高");
			}
			up_button.setVisibility(View.GONE);
			down_button.setVisibility(View.GONE);
		}
		
		text_searchs_text1.setTextColor(getResources().getColor(R.color.pink));
		// Price buttons start disabled because page 0 is selected first; only page 1 enables them.
		up_button.setClickable(false);
		down_button.setClickable(false);
		// Indices must match the fragment order added in InitViewPager.
		text_searchs_text1.setOnClickListener(new TabClickListener(0));
		searchs_text2_rl.setOnClickListener(new TabClickListener(1));
		text_searchs_text3.setOnClickListener(new TabClickListener(2));
		text_searchs_text4.setOnClickListener(new TabClickListener(3));
		an_searchstore_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Hides the keyboard before leaving so it does not stay on screen over the
				// previous activity.
				CommonUtils.hideKeyboard(S_searchStoresActivity.this, text_searchs_text1);
				onBackPressed();
				S_searchStoresActivity.this.finish();
			}
		});
	}
	
	private void InitViewPager() {
        mPager = (ViewPager) findViewById(R.id.vPager);
        fragmentsList = new ArrayList<Fragment>();
        Fragment allgoods = new S_AllGoodsFragment();//综合，全部商品
        Fragment volume = new S_VolumeFragment();//销量
        Fragment standing = new S_StandingFragment();//信用等级
        Fragment nearest = new S_NearestFragment();//离我最近
        fragmentsList.add(allgoods);
        fragmentsList.add(volume);
        fragmentsList.add(standing);
        fragmentsList.add(nearest);
        // Fragment order here defines the page indices the tab listeners and onPageSelected switch
        // on.
        mPager.setAdapter(new MyFragmentPagerAdapter(getSupportFragmentManager(), fragmentsList));
        mPager.setOnPageChangeListener(new MyOnPageChangeListener());
    }
	
	public static int getNumber(){
		return number;
	}
	
    /**
     * Clicking only changes the pager's page; the restyling and underline move happen in
     * onPageSelected, so clicks and swipes share one path.
     */
    public class TabClickListener implements View.OnClickListener {
		private int pageIndex = 0;
		public TabClickListener(int i) {
			pageIndex = i;
		}
		public void onClick(View v) {
			mPager.setCurrentItem(pageIndex);	
		}
	};

    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		// ViewPager.OnPageChangeListener
		public void onPageScrolled(int arg0, float arg1, int arg2) {}// 滚动
		// ViewPager.OnPageChangeListener
		public void onPageScrollStateChanged(int arg0) {}// 状态改变
		
		// ViewPager.OnPageChangeListener
		public void onPageSelected(int pageIndex) {
			
			Animation animation = null;// 设置动画
			switch (pageIndex) {
			case 0://全部商品
				if (currIndex == 1) {
					animation = new TranslateAnimation(position_one, 0, 0, 0);
					text_searchs_text2.setTextColor(getResources().getColor(R.color.black));
					text_searchs_text2.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
				} else if (currIndex == 2) { 
					animation = new TranslateAnimation(position_two,0, 0, 0);
					text_searchs_text3.setTextColor(getResources().getColor(R.color.black));
					text_searchs_text3.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
				} else if (currIndex == 3) {
					animation = new TranslateAnimation(position_three, 0, 0, 0);
					text_searchs_text4.setTextColor(getResources().getColor(R.color.black));
					text_searchs_text4.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
				}
				text_searchs_text1.setTextColor(getResources().getColor(R.color.pink));
				text_searchs_text1.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
				up_button.setClickable(false);
				down_button.setClickable(false);
				up_button.setImageResource(R.drawable.upbutton);
				down_button.setImageResource(R.drawable.downbutton);
				break;
			case 1:
				if (currIndex == 0) {
					animation = new TranslateAnimation(0, position_one, 0, 0);
					text_searchs_text1.setTextColor(getResources().getColor(R.color.black));
					text_searchs_text1.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
				} else if (currIndex == 2) { 
					animation = new TranslateAnimation(position_two,position_one, 0, 0);
					text_searchs_text3.setTextColor(getResources().getColor(R.color.black));
					text_searchs_text3.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
				} else if (currIndex == 3) {
					animation = new TranslateAnimation(position_three, position_one, 0, 0);
					text_searchs_text4.setTextColor(getResources().getColor(R.color.black));
					text_searchs_text4.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
				}
				text_searchs_text2.setTextColor(getResources().getColor(R.color.pink));
				text_searchs_text2.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
				// Sets the red up image only on the first visit to tab 1; later visits keep
				// whatever image the button has.
				if(count==0){
					up_button.setImageResource(R.drawable.redupbutton);
					count=1;
				}
				// Page 1 is the only page that makes the price buttons clickable.
				up_button.setClickable(true);
				down_button.setClickable(true);
				break;
			case 2:
				if (currIndex == 0) {
					animation = new TranslateAnimation(0, position_two, 0, 0);
					text_searchs_text1.setTextColor(getResources().getColor(R.color.black));
					text_searchs_text1.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
				} else if (currIndex == 1) { 
					animation = new TranslateAnimation(position_one,position_two, 0, 0);
					text_searchs_text2.setTextColor(getResources().getColor(R.color.black));
					text_searchs_text2.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
				} else if (currIndex == 3) {
					animation = new TranslateAnimation(position_three, position_two, 0, 0);
					text_searchs_text4.setTextColor(getResources().getColor(R.color.black));
					text_searchs_text4.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
				}
				text_searchs_text3.setTextColor(getResources().getColor(R.color.pink));
				text_searchs_text3.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
				up_button.setClickable(false);
				down_button.setClickable(false);
				up_button.setImageResource(R.drawable.upbutton);
				down_button.setImageResource(R.drawable.downbutton);
				break;
				//离我最近
			case 3:
				if (currIndex == 0) {
					animation = new TranslateAnimation(0, position_three, 0, 0);
					text_searchs_text1.setTextColor(getResources().getColor(R.color.black));
					text_searchs_text1.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
				} else if (currIndex == 1) { 
					animation = new TranslateAnimation(position_one,position_three, 0, 0);
					text_searchs_text2.setTextColor(getResources().getColor(R.color.black));
				} else if (currIndex == 2) { 
					animation = new TranslateAnimation(position_two, position_three, 0, 0);
					text_searchs_text3.setTextColor(getResources().getColor(R.color.black));
					text_searchs_text3.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
				}
				text_searchs_text4.setTextColor(getResources().getColor(R.color.pink));
				text_searchs_text4.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
				up_button.setClickable(false);
				down_button.setClickable(false);
				up_button.setImageResource(R.drawable.upbutton);
				down_button.setImageResource(R.drawable.downbutton);
				break;
			}
			// Must run after the switch, which reads the previous page from currIndex.
			currIndex = pageIndex;
			if (animation != null) {
				// The animation does not move the view's layout position, which stays at x 0. That
				// is why start and end are absolute offsets, and fill-after keeps the line drawn
				// at the end point.
				animation.setFillAfter(true);
				animation.setDuration(300);
				ivBottomLine.startAnimation(animation);
			}

		}
	}
    
    /**
     * 回调监听器赋值
     */
    private void callBack() {
    	// isShops 1 saves to goods history and 2 to shop history; any other value is ignored.
    	mHandler = new StringIntCallback() {
    		
    		@Override
    		public void onResult(String result, int isShops) {
    			if(isShops == 1){//保存搜索商品记录
    				CommonUtils.logDebug("==============================接口回调：储存商品浏览记录："+result);
    				saveGoodsToDB(result);
    			}else if(isShops == 2){//保存搜索店铺记录
    				CommonUtils.logDebug("==============================接口回调：储存店铺浏览记录："+result);
    				saveShopsToDB(result);
    			}
    		}
		};
    }
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	// Leaves mHandler alone if a later instance has already installed its own callback.
    	if (mHandler == ownHandler) {
    		mHandler = null;
    	}
    }
    
    @Override
    protected void onPause() {
    	super.onPause();
    	// Hides the floating view held in the static ShopActionHelper.pigView and clears it. If a
    	// request is flagged as running, it also closes the loading indicator and resets the flag.
    	if(ShopActionHelper.pigView != null){
			FloatWindowUtils.hideView(ShopActionHelper.pigView);
	    	ShopActionHelper.pigView = null;
	    	if(ShopActionHelper.isRequesting){
	    		CommonUtils.dismissLoading();
	    		ShopActionHelper.isRequesting = false;
	    	}
		}
    }
    
    /**
     * 保存搜索商品记录到数据库
     * @param keyword
     */
    private void saveGoodsToDB(String keyword){
		CommonUtils.logDebug("商品搜索关键字："+keyword);
		int n = 0;//列表大小记录
		// Current goods history; a null result is treated as size 0.
		List<Map<String, Object>> list = SearchHistoryHelper.loadKeywords(getApplicationContext());
		if (list != null) {
			n = list.size();
		}
		// Empty keywords are never stored.
		if(!"".equals(keyword)){
			String str = dbHelper.findKeyword(LocalStore.searchGoodsTable, keyword);//查询传递进来的keyword在数据库中的信息
			CommonUtils.logDebug("查询到："+str);
			// Only keywords not already in the table are saved; a repeated keyword keeps its
			// existing position.
			if(str == null){//该搜索商品关键字并没有存入过数据库
				CommonUtils.logDebug("商品搜索记录列表大小："+n);
				// If n is ever above SIZE, neither branch runs and nothing is saved.
				if(n < SIZE){//数据库搜索表中搜索记录没有满，直接插入
					SearchHistoryHelper.saveKeyword(getApplicationContext(), keyword);
				}else if(n == SIZE){//数据库搜索表中搜索记录满了，删除时间表里面最早的记录，并插入一条最新的记录
					updateData(LocalStore.searchGoodsTable, list, keyword);
				}
			}
		}
	}
    
    /**
     * 保存搜索店铺记录到数据库
     * @param keyword
     */
    private void saveShopsToDB(String keyword){
		CommonUtils.logDebug("店铺搜索关键字："+keyword);
		int n = 0;//列表大小记录
		//搜索店铺关键字
		CommonUtils.logDebug("查询到的店铺搜索记录列表："+SearchHistoryHelper.loadShopKeywords(getApplicationContext()));
		List<Map<String, Object>> list = SearchHistoryHelper.loadShopKeywords(getApplicationContext());
		if (list != null) {
			n = list.size();
			CommonUtils.logDebug("店铺搜索记录列表大小："+n);
		}
		// Same rules as the goods path, using the shop table and shop history helpers.
		if(!"".equals(keyword)){
			String str = dbHelper.findKeyword(LocalStore.searchShopsTable, keyword);//查询传递进来的keyword在数据库中的信息
			if(str == null){//该搜索店铺关键字并没有存入过数据库
				if(n < SIZE){//数据库搜索表中搜索记录没有满，直接插入
					SearchHistoryHelper.saveShopKeyword(getApplicationContext(), keyword);
				}else if(n == SIZE){//数据库搜索表中搜索记录满了，删除时间表里面最早的记录，并插入一条最新的记录
					updateData(LocalStore.searchShopsTable, list, keyword);
				}
			}
		}
	}
    
    /**
     * 数据库记满时添加记录，并更新原记录的顺序
     * @param tableName 数据表名称
     * @param list 数据库记录列表
     * @param keyword 传入关键字
     */
	private void updateData(String tableName, List<Map<String, Object>> list,
			String keyword) {
		CommonUtils.logDebug("要修改浏览记录list："+list);
		//已有记录更改数据时间字段
		for (int i = 1; i < SIZE; i++) {
			CommonUtils.logDebug("要修改浏览记录"+i+"--" + list.get(i).get("KEYWORD").toString());
			dbHelper.updateKeyword(tableName, list.get(i).get("KEYWORD").toString(), i);
		}
		// Order SIZE is one above the highest order the loop assigns.
		dbHelper.updateKeyword(tableName, keyword, SIZE);//新输入关键字设置日期为最新
	}

}
