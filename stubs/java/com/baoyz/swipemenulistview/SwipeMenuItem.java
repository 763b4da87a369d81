/*
 * Stand-in for the swipe-menu list (com.baoyz.swipemenulistview), which no registry serves: a ListView
 * whose rows show, on a swipe to the left, the items the SwipeMenuCreator adds; a tap on one calls
 * OnMenuItemClickListener(position, menu, index).
 */
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class SwipeMenuItem {

	Drawable background;
	int width;
	int height;
	int icon;

	public SwipeMenuItem(Context context) {
	}

	public void setBackground(Drawable background) {
		this.background = background;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public void setIcon(int icon) {
		this.icon = icon;
	}
}
