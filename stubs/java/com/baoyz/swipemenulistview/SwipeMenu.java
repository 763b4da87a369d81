/*
 * Stand-in for the swipe-menu list (com.baoyz.swipemenulistview), which no registry serves: a ListView
 * whose rows show, on a swipe to the left, the items the SwipeMenuCreator adds; a tap on one calls
 * OnMenuItemClickListener(position, menu, index).
 */
package com.baoyz.swipemenulistview;

import java.util.ArrayList;
import java.util.List;

public class SwipeMenu {

	final List<SwipeMenuItem> items = new ArrayList<SwipeMenuItem>();

	public void addMenuItem(SwipeMenuItem item) {
		items.add(item);
	}
}
