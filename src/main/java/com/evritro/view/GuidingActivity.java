/*
 * Runs a three-page onboarding pager and, once the user first reaches the last page, opens
 * HomesActivity and closes itself. Each GuidingFragment receives its page number under the Index
 * argument. The switch is delayed by a background thread that sleeps and then messages a Handler.
 * The Handler's handleMessage does the navigation on the thread that created it.
 */
package com.evritro.view;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;

import cn.jallano.sidepurchase.R;

import com.evritro.adapter.MyFragmentPagerAdapter;
import com.evritro.application.SysApplication;
import com.evritro.fragment.GuidingFragment;

import java.util.ArrayList;
import java.util.List;

public class GuidingActivity extends FragmentActivity{
	private List<Fragment> fragList;
	private MyFragmentPagerAdapter adapter;
	private ViewPager viewPager;
	/**
	 * Pages are indexed 0 to 2, so the switch is triggered by selecting page 2.
	 */
	private final static int PAGE_NUM = 3;
	private boolean welcomeScheduled = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SysApplication.getInstance().addActivity(GuidingActivity.this);
        setContentView(R.layout.activity_guiding);
        viewPager = (ViewPager) findViewById(R.id.viewPager_guide);
        initdata();
        adapter = new MyFragmentPagerAdapter(getSupportFragmentManager(), fragList);
        viewPager.setAdapter(adapter);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}
			@Override
			public void onPageSelected(int position) {
				// This fires on every selection of the last page, but only the first
				// selection schedules the switch.
				if(position==fragList.size()-1 && !welcomeScheduled){
					welcomeScheduled = true;
					welcome();
				}
			}
			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}
	
	public void initdata() {
		fragList = new ArrayList<Fragment>();
		Fragment fragment = null;
		 for(int i=0;i<PAGE_NUM;i++){
			fragment = new GuidingFragment();
    		Bundle bundle=new Bundle();
    		bundle.putInt("Index", i);
    		fragment.setArguments(bundle);
    		fragList.add(fragment);
    	}
	}
	
	/**
	 * The Handler is built during activity construction on the main thread, so handleMessage
	 * starts the next activity there; the message's content is ignored.
	 */
	private Handler logHandler=new Handler(){
	    @Override
	    public void handleMessage(Message msg) {   
	    	Intent intent = new Intent();
	    	intent.setClass(getApplicationContext(), HomesActivity.class);
	    	startActivity(intent);
	    	GuidingActivity.this.finish();
	    }
	};
	
	public void welcome() {
		// Sleeping on a separate thread keeps the pager responsive during the 500 ms pause. If the
		// sleep is interrupted, no message is sent and the screen stays open.
		new Thread(new Runnable(){
			@Override
			public void run() {
				try {
						//睡眠0.5秒
					Thread.sleep(500);
					Message msg = new Message();
					logHandler.sendMessage(msg);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
}
