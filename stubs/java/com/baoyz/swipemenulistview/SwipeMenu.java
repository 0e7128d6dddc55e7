/*
 * Stand-in for SwipeMenuListView (com.baoyz.swipemenulistview.SwipeMenu): the menu items of one list row,
 * in the order they were added (the index onMenuItemClick reports).
 */
package com.baoyz.swipemenulistview;

import java.util.ArrayList;
import java.util.List;

public class SwipeMenu {

	private final List<SwipeMenuItem> menuItems = new ArrayList<SwipeMenuItem>();

	public void addMenuItem(SwipeMenuItem item) {
		menuItems.add(item);
	}

	List<SwipeMenuItem> getMenuItems() {
		return menuItems;
	}
}
