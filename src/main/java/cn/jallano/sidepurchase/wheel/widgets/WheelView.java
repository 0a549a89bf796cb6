/*
 * Draws a vertical picker whose middle row is the current item, with neighbouring rows above and
 * below, and lets drags, flings and taps move the selection. Drags and flings feed scrollBy, which
 * adds pixels to offset and moves currentItem whenever the centre row has shifted more than about
 * half a row. currentItem and offset together decide where each row is drawn. Flings run through a
 * Scroller that computeScroll drains frame by frame into scrollBy. Every selection change goes
 * through changeItem, which notifies the registered listeners.
 */
package cn.jallano.sidepurchase.wheel.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import cn.jallano.sidepurchase.wheel.adapters.ArrayWheelAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择控件：显示若干行，中间一行为当前项；拖动、快速滑动或点击某行改变当前项
 */
public class WheelView extends View {
	private ArrayWheelAdapter<?> adapter;
	/**
	 * Rows the view measures for. onDraw also uses it to choose how many rows around the current
	 * one to draw.
	 */
	private int visibleItems = 5;
	private int currentItem;
	private float offset; // 拖动中当前项偏离中线的距离，向下为正
	/**
	 * Scroller Y already applied, so computeScroll passes only the new delta. onFling resets it to
	 * 0 because every fling starts at 0.
	 */
	private int lastFlingY;
	private final int itemHeight;
	private final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
	private final Paint linePaint = new Paint();
	private final Scroller scroller;
	private final GestureDetector gestureDetector;
	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float textSize = 16 * getResources().getDisplayMetrics().scaledDensity;
		textPaint.setTextSize(textSize);
		textPaint.setTextAlign(Paint.Align.CENTER);
		// Row height is 2.2 text sizes. At a scaledDensity of 2 the text is 32 px and a row is
		// (int) 70.4 = 70 px.
		itemHeight = (int) (textSize * 2.2f);
		linePaint.setColor(0xFFE8541E);
		linePaint.setStrokeWidth(Math.max(1, getResources().getDisplayMetrics().density));
		scroller = new Scroller(context);
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Touching down stops a running fling, so the finger takes over from the current
				// position.
				scroller.forceFinished(true);
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// GestureDetector's distanceY is old position minus new, so negating it gives the
				// downward-positive delta that offset uses.
				scrollBy(-distanceY);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				lastFlingY = 0;
				// The Y bounds of ±Integer.MAX_VALUE/2 keep the Scroller from clipping the fling.
				// The list ends are handled by scrollBy returning true.
				scroller.fling(0, 0, 0, (int) velocityY, 0, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
				invalidate();
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				// Example: height 350 and row 70, a tap at y 320 gives (320 − 175) / 70 ≈ 2.07,
				// which rounds to 2. The row two below the current one is chosen, and
				// setCurrentItem clamps it into range.
				setCurrentItem(currentItem + Math.round((e.getY() - getHeight() / 2f) / itemHeight));
				return true;
			}
		});
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void setViewAdapter(ArrayWheelAdapter<?> viewAdapter) {
		adapter = viewAdapter;
		scroller.forceFinished(true);
		offset = 0;
		// The index is clamped straight into the new range without changeItem, so listeners are
		// not told about this adjustment.
		if (currentItem >= getItemsCount()) {
			currentItem = Math.max(0, getItemsCount() - 1);
		}
		invalidate();
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		requestLayout();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		scroller.forceFinished(true);
		offset = 0;
		if (getItemsCount() > 0) {
			// The index is clamped to 0..count−1. changeItem then notifies listeners only if the
			// result differs from the current item.
			changeItem(Math.max(0, Math.min(getItemsCount() - 1, index)));
		}
		invalidate();
	}

	private int getItemsCount() {
		return adapter == null ? 0 : adapter.getItemsCount();
	}

	private void changeItem(int index) {
		if (index == currentItem) {
			return;
		}
		int old = currentItem;
		currentItem = index;
		for (OnWheelChangedListener listener : changingListeners) {
			listener.onChanged(this, old, index);
		}
	}

	/** 移动dy像素，越过半行即换当前项；到两端时停住并返回true */
	private boolean scrollBy(float dy) {
		int count = getItemsCount();
		if (count == 0) {
			return true;
		}
		offset += dy;
		// Example with row 70: current 3, offset 0 and dy +40 give offset 40. round(0.57) = 1, so
		// index becomes 2 and offset becomes 40 − 70 = −30. Row 2 now sits 30 px above the centre
		// line.
		int index = Math.max(0, Math.min(count - 1, currentItem - Math.round(offset / itemHeight)));
		offset -= (currentItem - index) * itemHeight;
		// A downward offset at the first row, or an upward one at the last row, has nothing to
		// reveal. The movement stops there and the row snaps back to centre.
		boolean stopped = (index == 0 && offset > 0) || (index == count - 1 && offset < 0);
		if (stopped) {
			offset = 0;
		}
		changeItem(index);
		invalidate();
		return stopped;
	}

	@Override
	public void computeScroll() {
		if (scroller.isFinished()) {
			return;
		}
		scroller.computeScrollOffset();
		int y = scroller.getCurrY();
		// A fling ends when it reaches either end of the list or the Scroller runs out. Zeroing
		// offset leaves the current row centred.
		if (scrollBy(y - lastFlingY) || scroller.isFinished()) {
			scroller.forceFinished(true);
			offset = 0;
		}
		lastFlingY = y;
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || getItemsCount() == 0) {
			return false;
		}
		if (getParent() != null) {
			// Keeps a scrolling parent from taking over vertical drags meant for the wheel.
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		gestureDetector.onTouchEvent(event);
		int action = event.getActionMasked();
		// A drag that ends without a fling snaps its partial offset back to centre. If a fling is
		// running, computeScroll does that when the fling ends.
		if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && scroller.isFinished()) {
			offset = 0;
			invalidate();
		}
		return true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Height is rows plus padding, e.g. 70 × 5 = 350 px before padding. resolveSize then
		// limits it to the parent's spec.
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(itemHeight * visibleItems + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float center = getHeight() / 2f;
		// The two lines mark the top and bottom edges of the centre row.
		canvas.drawLine(0, center - itemHeight / 2f, getWidth(), center - itemHeight / 2f, linePaint);
		canvas.drawLine(0, center + itemHeight / 2f, getWidth(), center + itemHeight / 2f, linePaint);
		Paint.FontMetrics fm = textPaint.getFontMetrics();
		// This baseline shift puts the text's vertical middle on each row's centre y.
		float baseline = -(fm.ascent + fm.descent) / 2;
		// One extra row beyond the visible half on each side, e.g. 5 visible gives 3. Rows sliding
		// in during a drag are then already drawn.
		int half = visibleItems / 2 + 1;
		int from = Math.max(0, currentItem - half);
		// With no items, to is −1 and the loop draws nothing, so the adapter is never read.
		int to = Math.min(getItemsCount() - 1, currentItem + half);
		for (int i = from; i <= to; i++) {
			textPaint.setColor(i == currentItem ? 0xFF333333 : 0xFFAAAAAA);
			textPaint.setFakeBoldText(i == currentItem);
			CharSequence text = TextUtils.ellipsize(adapter.getItemText(i), textPaint, getWidth(),
					TextUtils.TruncateAt.END);
			canvas.drawText(text.toString(), getWidth() / 2f, center + (i - currentItem) * itemHeight + offset
					+ baseline, textPaint);
		}
	}
}
