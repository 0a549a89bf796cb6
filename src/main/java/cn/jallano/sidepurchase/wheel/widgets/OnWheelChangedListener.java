/*
 * WheelView calls this with the old and new index after its current item changes.
 */
package cn.jallano.sidepurchase.wheel.widgets;

/**
 * 滚轮当前项改变的监听
 */
public interface OnWheelChangedListener {
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
