/*
 * Vertical picker that rebuilds all its rows from the adapter whenever the adapter, row count,
 * shading or current item changes. Drags are turned into item steps through setCurrentItem. Rows
 * cover currentItem - visibleItems/2 to currentItem + visibleItems/2, with blank rows where that
 * range runs past the data. Listeners hear only real changes, after the rows are rebuilt.
 */
package com.zenvotec.passenger.common.province.wheel;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

/**
 * 滚轮选择控件：显示当前项及其上下各几项，上下拖动切换当前项
 */
public class WheelView extends LinearLayout {

	private WheelViewAdapter viewAdapter;
	private int currentItem = 0;
	private int visibleItems = 5;
	private boolean drawShadows = true;
	private float lastY;
	private List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		rebuild();
	}

	public void setDrawShadows(boolean drawShadows) {
		this.drawShadows = drawShadows;
		rebuild();
	}

	public void setViewAdapter(WheelViewAdapter viewAdapter) {
		this.viewAdapter = viewAdapter;
		rebuild();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		if (viewAdapter == null || viewAdapter.getItemsCount() == 0) {
			return;
		}
		// Out-of-range indexes are clamped, e.g. 12 on a 10-item adapter becomes 9. Asking for the
		// current index notifies nobody.
		index = Math.max(0, Math.min(index, viewAdapter.getItemsCount() - 1));
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			rebuild();
			for (OnWheelChangedListener listener : changingListeners) {
				listener.onChanged(this, old, currentItem);
			}
		}
	}

	private void rebuild() {
		removeAllViews();
		if (viewAdapter == null) {
			return;
		}
		// With 5 visible rows and currentItem 0 this builds indexes -2..2, the first two blank. An
		// even count such as 4 still builds 5 rows.
		for (int i = currentItem - visibleItems / 2; i <= currentItem + visibleItems / 2; i++) {
			android.view.View item = i >= 0 && i < viewAdapter.getItemsCount()
					? viewAdapter.getItem(i, null, this) : viewAdapter.getEmptyItem(null, this);
			if (drawShadows && i != currentItem) {
				item.setAlpha(0.4f);
			}
			item.setBackgroundColor(i == currentItem ? Color.LTGRAY : Color.TRANSPARENT);
			// Height 0 with weight 1 makes all rows share the view's height equally.
			addView(item, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The max(1, ...) guards avoid dividing by zero before layout or with 0 visible rows.
		int itemHeight = Math.max(1, getHeight() / Math.max(1, visibleItems));
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = event.getY();
			return true;
		case MotionEvent.ACTION_MOVE:
			// An upward drag gives positive steps, i.e. later items. With 100-pixel rows a
			// 250-pixel drag moves 2 items and keeps 50 pixels toward the next one.
			int steps = (int) ((lastY - event.getY()) / itemHeight);
			if (steps != 0) {
				lastY -= steps * itemHeight;
				setCurrentItem(currentItem + steps);
			}
			return true;
		}
		return super.onTouchEvent(event);
	}
}
