/*
 * Stand-in for SwipeMenuListView (com.baoyz.swipemenulistview.SwipeMenuListView), the generation whose
 * onMenuItemClick returns void, only what the project calls. The adapter is wrapped so that each row
 * carries the menu items its creator built, hidden at the row's right end. A horizontal drag on a row
 * (past the touch slop, before any vertical one) reports onSwipeStart and, when the finger lifts,
 * onSwipeEnd with the row's position; a drag to the left opens the row's menu (the row's view moves
 * left by the menu's width, and an open menu of another row closes), a drag to the right closes it.
 * A tap on a menu item calls the listener with the row's position and the item's index, then closes
 * the menu.
 */
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

import java.util.List;

public class SwipeMenuListView extends ListView {

	public static interface OnMenuItemClickListener {
		void onMenuItemClick(int position, SwipeMenu menu, int index);
	}

	public static interface OnSwipeListener {
		void onSwipeStart(int position);

		void onSwipeEnd(int position);
	}

	private SwipeMenuCreator menuCreator;
	private OnMenuItemClickListener onMenuItemClickListener;
	private OnSwipeListener onSwipeListener;

	private final int touchSlop;
	private float downX;
	private float downY;
	/** The row the drag began on; null when it began elsewhere or turned into a vertical drag. */
	private MenuRow touchedRow;
	private boolean swiping;

	public SwipeMenuListView(Context context) {
		this(context, null);
	}

	public SwipeMenuListView(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.listViewStyle);
	}

	public SwipeMenuListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setMenuCreator(SwipeMenuCreator menuCreator) {
		this.menuCreator = menuCreator;
	}

	public void setOnMenuItemClickListener(OnMenuItemClickListener onMenuItemClickListener) {
		this.onMenuItemClickListener = onMenuItemClickListener;
	}

	public void setOnSwipeListener(OnSwipeListener onSwipeListener) {
		this.onSwipeListener = onSwipeListener;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(new MenuAdapter(adapter));
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return trackSwipe(ev) || super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return trackSwipe(ev) || super.onTouchEvent(ev);
	}

	/** Follows a drag across a row; true while it is a swipe, so that the list neither scrolls nor clicks. */
	private boolean trackSwipe(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			swiping = false;
			touchedRow = rowAt((int) downX, (int) downY);
			return false;
		case MotionEvent.ACTION_MOVE:
			if (!swiping && touchedRow != null) {
				float dx = Math.abs(ev.getX() - downX);
				float dy = Math.abs(ev.getY() - downY);
				if (dx > touchSlop && dx > dy) {
					swiping = true;
					// the list drops the press or scroll it began
					MotionEvent cancel = MotionEvent.obtain(ev);
					cancel.setAction(MotionEvent.ACTION_CANCEL);
					super.onTouchEvent(cancel);
					cancel.recycle();
					if (onSwipeListener != null) {
						onSwipeListener.onSwipeStart(touchedRow.position);
					}
				} else if (dy > touchSlop) {
					touchedRow = null;
				}
			}
			return swiping;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (!swiping) {
				return false;
			}
			swiping = false;
			if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
				if (ev.getX() < downX) {
					openMenu(touchedRow);
				} else {
					touchedRow.setMenuOpen(false);
				}
			}
			if (onSwipeListener != null) {
				onSwipeListener.onSwipeEnd(touchedRow.position);
			}
			return true;
		}
		return swiping;
	}

	private MenuRow rowAt(int x, int y) {
		int position = pointToPosition(x, y);
		if (position == INVALID_POSITION) {
			return null;
		}
		View child = getChildAt(position - getFirstVisiblePosition());
		return child instanceof MenuRow ? (MenuRow) child : null;
	}

	private void openMenu(MenuRow row) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child instanceof MenuRow && child != row) {
				((MenuRow) child).setMenuOpen(false);
			}
		}
		row.setMenuOpen(true);
	}

	/** A row: the adapter's own row view, with the menu items at its right end. */
	private class MenuRow extends FrameLayout {

		final View content;
		final SwipeMenu menu = new SwipeMenu();
		final LinearLayout menuView;
		int menuWidth;
		int position;

		MenuRow(View content) {
			super(SwipeMenuListView.this.getContext());
			this.content = content;
			ViewGroup.LayoutParams contentParams = content.getLayoutParams();
			addView(content, new LayoutParams(LayoutParams.MATCH_PARENT,
					contentParams != null ? contentParams.height : LayoutParams.WRAP_CONTENT));

			if (menuCreator != null) {
				menuCreator.create(menu);
			}
			menuView = new LinearLayout(getContext());
			menuView.setOrientation(LinearLayout.HORIZONTAL);
			List<SwipeMenuItem> items = menu.getMenuItems();
			for (int i = 0; i < items.size(); i++) {
				SwipeMenuItem item = items.get(i);
				menuView.addView(createItemView(item, i),
						new LinearLayout.LayoutParams(item.getWidth(), LayoutParams.MATCH_PARENT));
				menuWidth += item.getWidth();
			}
			menuView.setVisibility(GONE);
			addView(menuView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT,
					Gravity.RIGHT));
		}

		private View createItemView(SwipeMenuItem item, final int index) {
			TextView itemView = new TextView(getContext());
			itemView.setGravity(Gravity.CENTER);
			itemView.setBackground(item.getBackground());
			itemView.setText(item.getTitle());
			if (item.getTitleSize() > 0) {
				itemView.setTextSize(item.getTitleSize());
			}
			itemView.setTextColor(item.getTitleColor());
			itemView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (onMenuItemClickListener != null) {
						onMenuItemClickListener.onMenuItemClick(position, menu, index);
					}
					setMenuOpen(false);
				}
			});
			return itemView;
		}

		void setMenuOpen(boolean open) {
			menuView.setVisibility(open ? VISIBLE : GONE);
			content.setTranslationX(open ? -menuWidth : 0);
		}
	}

	/** Hands the rows of the given adapter out as MenuRows; everything else is the given adapter's. */
	private class MenuAdapter implements WrapperListAdapter {

		private final ListAdapter adapter;

		MenuAdapter(ListAdapter adapter) {
			this.adapter = adapter;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			MenuRow row = (MenuRow) convertView;
			View content = adapter.getView(position, row == null ? null : row.content, parent);
			if (row == null || content != row.content) {
				row = new MenuRow(content);
			} else {
				row.setMenuOpen(false);
			}
			row.position = position;
			return row;
		}

		@Override
		public ListAdapter getWrappedAdapter() {
			return adapter;
		}

		@Override
		public int getCount() {
			return adapter.getCount();
		}

		@Override
		public Object getItem(int position) {
			return adapter.getItem(position);
		}

		@Override
		public long getItemId(int position) {
			return adapter.getItemId(position);
		}

		@Override
		public boolean hasStableIds() {
			return adapter.hasStableIds();
		}

		@Override
		public int getItemViewType(int position) {
			return adapter.getItemViewType(position);
		}

		@Override
		public int getViewTypeCount() {
			return adapter.getViewTypeCount();
		}

		@Override
		public boolean isEmpty() {
			return adapter.isEmpty();
		}

		@Override
		public boolean areAllItemsEnabled() {
			return adapter.areAllItemsEnabled();
		}

		@Override
		public boolean isEnabled(int position) {
			return adapter.isEnabled(position);
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
			adapter.registerDataSetObserver(observer);
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			adapter.unregisterDataSetObserver(observer);
		}
	}
}
