/*
 * Stand-in for SwipeMenuListView (com.baoyz.swipemenulistview.SwipeMenuCreator), the generation whose
 * onMenuItemClick returns void: builds the swipe menu of a list row.
 */
package com.baoyz.swipemenulistview;

public interface SwipeMenuCreator {

	void create(SwipeMenu menu);
}
