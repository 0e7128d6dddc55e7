package com.cyvalix.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Container of three children in this order: left menu, content, right menu. The content fills
 * the container; an open menu shows beside it and pushes it aside, leaving a strip of the
 * content visible. Closed menus are gone.
 */
public class SlidingMenu extends ViewGroup {

	private boolean leftOpened = false;
	private boolean rightOpened = false;
	// Width of the content strip that stays visible next to an open menu.
	private int contentStrip;

	public SlidingMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		contentStrip = (int) (60 * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		getChildAt(0).setVisibility(View.GONE);
		getChildAt(2).setVisibility(View.GONE);
	}

	/**
	 * Opens the left menu, or closes it when it is open.
	 */
	public void toggle() {
		leftOpened = !leftOpened;
		rightOpened = false;
		showMenus();
	}

	/**
	 * Opens the right menu, or closes it when it is open.
	 */
	public void toggleRight() {
		rightOpened = !rightOpened;
		leftOpened = false;
		showMenus();
	}

	private void showMenus() {
		getChildAt(0).setVisibility(leftOpened ? View.VISIBLE : View.GONE);
		getChildAt(2).setVisibility(rightOpened ? View.VISIBLE : View.GONE);
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		int menuWidth = Math.max(width - contentStrip, 0);
		int heightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		int menuSpec = MeasureSpec.makeMeasureSpec(menuWidth, MeasureSpec.EXACTLY);
		getChildAt(0).measure(menuSpec, heightSpec);
		getChildAt(1).measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightSpec);
		getChildAt(2).measure(menuSpec, heightSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		int height = b - t;
		int menuWidth = Math.max(width - contentStrip, 0);
		int contentLeft = 0;
		if (leftOpened) {
			contentLeft = menuWidth;
		} else if (rightOpened) {
			contentLeft = -menuWidth;
		}
		getChildAt(0).layout(0, 0, menuWidth, height);
		getChildAt(1).layout(contentLeft, 0, contentLeft + width, height);
		getChildAt(2).layout(width - menuWidth, 0, width, height);
	}
}
