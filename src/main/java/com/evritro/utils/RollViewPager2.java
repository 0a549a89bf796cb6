/*
 * Image carousel for a product's pictures. setImageUrlLists installs a new ImageAdapter over the
 * URLs and shows the page number. start schedules rollTask, which advances one page every three
 * seconds and wraps from the last page to the first. Touches hold the timer until the finger
 * lifts, and detaching from the window cancels it. Each selected page writes its one-based number
 * into GoodDerailActivity.current_iamge when that view exists.
 */
package com.evritro.utils;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.evritro.view.GoodDerailActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 商品图片轮播：start()后自动翻页，点击图片回调页码，翻页时更新商品详情的当前页码
 */
public class RollViewPager2 extends ViewPager {
	private static final long ROLL_DELAY = 3000;
	private List<String> imageUrls = new ArrayList<String>();
	private OnPagerClickListener onPagerClickListener;
	private boolean rolling;

	public interface OnPagerClickListener {
		void onPageClick(int page);
	}

	private final Runnable rollTask = new Runnable() {
		@Override
		public void run() {
			if (imageUrls.size() > 1) {
				// Wraps around: with 4 images, page 3 goes to (3 + 1) % 4 = 0.
				setCurrentItem((getCurrentItem() + 1) % imageUrls.size());
			}
			// Reposts even with one image or none, so rolling starts once more URLs are set.
			postDelayed(this, ROLL_DELAY);
		}
	};

	public RollViewPager2(Context context, OnPagerClickListener listener) {
		super(context);
		onPagerClickListener = listener;
		setOnPageChangeListener(new SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showPageNumber(position);
			}
		});
	}

	public void setImageUrlLists(List<String> urls) {
		imageUrls = urls;
		setAdapter(new ImageAdapter());
		showPageNumber(getCurrentItem());
	}

	/** 开始自动翻页 */
	public void start() {
		rolling = true;
		// Removing first stops repeated start calls from running two timers side by side.
		removeCallbacks(rollTask);
		postDelayed(rollTask, ROLL_DELAY);
	}

	private void showPageNumber(int position) {
		if (GoodDerailActivity.current_iamge != null) {
			GoodDerailActivity.current_iamge.setText(String.valueOf(position + 1));
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// 手指按住时暂停翻页，松开后重新计时
		if (rolling) {
			// Each event cancels the pending task first, so the full delay restarts from the
			// finger lifting rather than from an earlier post.
			removeCallbacks(rollTask);
			int action = ev.getActionMasked();
			if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
				postDelayed(rollTask, ROLL_DELAY);
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onDetachedFromWindow() {
		// Stops the self-reposting task once the view leaves the window.
		removeCallbacks(rollTask);
		super.onDetachedFromWindow();
	}

	private class ImageAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return imageUrls.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the ImageView itself, so an identity check is enough.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			ImageView imageView = new ImageView(getContext());
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (onPagerClickListener != null) {
						// position is fixed when the page is created, so the callback always gets
						// that page's index.
						onPagerClickListener.onPageClick(position);
					}
				}
			});
			ImageLoader.getInstance().displayImage(imageUrls.get(position), imageView);
			container.addView(imageView);
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
