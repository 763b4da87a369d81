/*
 * Stand-in for the swipe-menu list (com.baoyz.swipemenulistview), which no registry serves: a ListView
 * whose rows show, on a swipe to the left, the items the SwipeMenuCreator adds; a tap on one calls
 * OnMenuItemClickListener(position, menu, index).
 */
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

public class SwipeMenuListView extends ListView {

	public interface OnMenuItemClickListener {
		boolean onMenuItemClick(int position, SwipeMenu menu, int index);
	}

	private SwipeMenuCreator menuCreator;
	private OnMenuItemClickListener menuItemClickListener;
	private float downX, downY;
	private int downPosition = INVALID_POSITION;
	private View openMenu;

	public SwipeMenuListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setMenuCreator(SwipeMenuCreator menuCreator) {
		this.menuCreator = menuCreator;
	}

	public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
		this.menuItemClickListener = listener;
	}

	@Override
	public void setAdapter(final ListAdapter adapter) {
		super.setAdapter(adapter == null ? null : new BaseAdapter() {
			public int getCount() {
				return adapter.getCount();
			}

			public Object getItem(int position) {
				return adapter.getItem(position);
			}

			public long getItemId(int position) {
				return adapter.getItemId(position);
			}

			@Override
			public void registerDataSetObserver(DataSetObserver observer) {
				adapter.registerDataSetObserver(observer);
			}

			@Override
			public void unregisterDataSetObserver(DataSetObserver observer) {
				adapter.unregisterDataSetObserver(observer);
			}

			public View getView(int position, View convertView, ViewGroup parent) {
				// Every row builds a fresh content view with a null convertView, where the library
				// hands back the recycled content view.
				return row(position, adapter.getView(position, null, parent));
			}
		});
	}

	/** The row's content with its menu beside it, hidden until a swipe. */
	private View row(final int position, View content) {
		LinearLayout row = new LinearLayout(getContext());
		row.addView(content, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		LinearLayout menuView = new LinearLayout(getContext());
		menuView.setVisibility(GONE);
		if (menuCreator != null) {
			final SwipeMenu menu = new SwipeMenu();
			menuCreator.create(menu);
			for (int i = 0; i < menu.items.size(); i++) {
				SwipeMenuItem item = menu.items.get(i);
				ImageView button = new ImageView(getContext());
				button.setBackground(item.background);
				button.setImageResource(item.icon);
				final int index = i;
				button.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						if (menuItemClickListener == null || !menuItemClickListener.onMenuItemClick(position, menu, index)) {
							closeMenu();
						}
					}
				});
				menuView.addView(button, new LinearLayout.LayoutParams(item.width, item.height));
			}
		}
		row.addView(menuView);
		return row;
	}

	private void closeMenu() {
		if (openMenu != null) {
			openMenu.setVisibility(GONE);
			openMenu = null;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			downPosition = pointToPosition((int) downX, (int) downY);
			break;
		case MotionEvent.ACTION_UP:
			float dx = ev.getX() - downX;
			// A swipe opens the menu only if it goes left more than three times as far as it moves
			// vertically and past a tenth of the width. For example, 60 px left and 15 px down on
			// a 500 px list opens it. The library instead slides the menu with the finger.
			if (downPosition != INVALID_POSITION && -dx > 3 * Math.abs(ev.getY() - downY) && -dx > getWidth() / 10f) {
				closeMenu();
				View row = getChildAt(downPosition - getFirstVisiblePosition());
				if (row instanceof LinearLayout) {
					openMenu = ((LinearLayout) row).getChildAt(1);
					openMenu.setVisibility(VISIBLE);
				}
				ev.setAction(MotionEvent.ACTION_CANCEL);
			}
			break;
		}
		return super.onTouchEvent(ev);
	}
}
