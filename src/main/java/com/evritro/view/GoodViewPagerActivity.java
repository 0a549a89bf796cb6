/*
 * Shows a swipeable gallery of the image URLs passed in the launching intent, opening at the page
 * index passed with them. The inner adapter inflates each page on demand, loads its image through
 * the shared ImageLoader and shows a one-based counter against the total. The page-change listener
 * then finds the selected page's counter by its position tag. The static counter field is shared
 * by the adapter and the listener and is cleared in onDestroy. Tapping any page returns that
 * page's position to the caller with RESULT_OK and finishes.
 */
package com.evritro.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jallano.sidepurchase.R;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import common.util.ShopActionHelper;

import java.util.ArrayList;
import java.util.List;

public class GoodViewPagerActivity extends Activity {
	private String[] imageUrls;
	private int startPosition;
	private DisplayImageOptions displayOptions;
	private ImageLoader imageLoader;
	private ViewPager viewPager;
	private List<ImageView> imageViews = new ArrayList<ImageView>();
	public static TextView currentIndexText;
	private TextView totalCountText;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.goodviewpageractivity);
		// Both the IMAGE and PAGER extras must be present: a missing PAGER value is null, and
		// unboxing it to int throws a NullPointerException.
		imageUrls = (String[]) getIntent().getExtras().get("IMAGE");
		startPosition = (Integer)getIntent().getExtras().get("PAGER");
		GoodDerailActivity.IsOnResume = false;
		// With an empty array no adapter is set, so the pager stays blank and the image options
		// and loader are never fetched.
		if(imageUrls.length != 0){
			displayOptions = ShopActionHelper.getGoodsImageOptions();
			imageLoader = ImageLoader.getInstance();
			initPager();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		currentIndexText = null;
	}
	
	private void initPager(){
		viewPager = (ViewPager) findViewById(R.id.vp);
		// One placeholder ImageView is made per URL; the list only supplies the adapter's page
		// count.
		for(int i = 0;i<imageUrls.length;i++){
			ImageView imageView = new ImageView(this);
			imageViews.add(imageView);
		}
		ImagePagerAdapter imageLoaderAdapter = new ImagePagerAdapter();
		viewPager.setAdapter(imageLoaderAdapter);
		// The start page is selected before the listener is attached, so its counter comes from
		// instantiateItem rather than from onPageSelected.
		viewPager.setCurrentItem(startPosition);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Tags are boxed Integers compared with equals, so the page at position 3 is found
				// by tag 3. A page not yet instantiated yields null and is skipped.
				currentIndexText = (TextView) viewPager.findViewWithTag(position);
				if (currentIndexText != null) {
					currentIndexText.setText(""+(position+1));
				}
			}
			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
			}
			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		
	}
	
	/**
	 * The page object returned by instantiateItem is the inflated layout itself. That is why
	 * isViewFromObject compares with equals and destroyItem casts the object back to a View.
	 */
	private class ImagePagerAdapter extends PagerAdapter {
		private LayoutInflater inflater = getLayoutInflater();
		private RelativeLayout goodvp_layout;
		private ImageView item_imageView;
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
		@Override
		public int getCount() {
			return imageViews.size();
		}
		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			System.gc();
			View imageLayout = inflater.inflate(R.layout.goodvp_item, container, false);
			item_imageView = (ImageView) imageLayout.findViewById(R.id.goodvp_imageView);
			goodvp_layout = (RelativeLayout) imageLayout.findViewById(R.id.goodvp_layout);
			// This static field is reassigned by every page inflated. Page changes therefore
			// look up the selected page's counter by its position tag.
			currentIndexText = (TextView) imageLayout.findViewById(R.id.vp_current_iamge);
			currentIndexText.setTag(position);
			totalCountText = (TextView) imageLayout.findViewById(R.id.vp_all_iamge);
			goodvp_layout.setVisibility(View.VISIBLE);
			// Each new page shows its own one-based index.
			currentIndexText.setText((""+(position+1)));
			totalCountText.setText("/" + imageUrls.length);
			imageLoader.displayImage(imageUrls[position], item_imageView,displayOptions);
			imageLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(GoodViewPagerActivity.this, GoodDerailActivity.class);
					// The position sent back is the zero-based page index, e.g. tapping the third
					// image returns 2.
					intent.putExtra("POSITION", position);
					GoodViewPagerActivity.this.setResult(RESULT_OK, intent);
					GoodViewPagerActivity.this.finish();
				}
			});
			((ViewPager) container).addView(imageLayout, 0);
			return imageLayout;
		}
		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view.equals(object);
		}
	}
}
