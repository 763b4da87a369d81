/*
 * Stand-in for the swipe-menu list (com.baoyz.swipemenulistview), which no registry serves: a ListView
 * whose rows show, on a swipe to the left, the items the SwipeMenuCreator adds; a tap on one calls
 * OnMenuItemClickListener(position, menu, index).
 */
package com.baoyz.swipemenulistview;

public interface SwipeMenuCreator {
	void create(SwipeMenu menu);
}
