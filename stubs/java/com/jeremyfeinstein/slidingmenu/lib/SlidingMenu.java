/*
 * Stand-in for the SlidingMenu library (com.jeremyfeinstein.slidingmenu.lib.SlidingMenu), only what the
 * project calls. The activity's content with a left (behind) menu and a right (secondary) menu under it:
 * showing a menu moves the content aside so that only the behind offset of it stays in view, and a tap
 * on that strip closes the menu again. A hidden menu is GONE. Menus open only through the calls (no
 * dragging), which is what TOUCHMODE_NONE asks for, and move without animation.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

	public static final int LEFT_RIGHT = 2;
	public static final int TOUCHMODE_NONE = 2;

	private static final int SHOWING_CONTENT = 0;
	private static final int SHOWING_MENU = 1;
	private static final int SHOWING_SECONDARY = 2;

	private final FrameLayout behind;
	private final FrameLayout secondary;
	private final FrameLayout above;
	/** Lies over the moved content while a menu shows; a tap on it closes the menu. */
	private final View aboveCover;
	private int showing = SHOWING_CONTENT;

	public SlidingMenu(Context context) {
		super(context);
		behind = new FrameLayout(context);
		behind.setClickable(true);
		behind.setVisibility(GONE);
		addView(behind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.LEFT));
		secondary = new FrameLayout(context);
		secondary.setClickable(true);
		secondary.setVisibility(GONE);
		addView(secondary, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.RIGHT));
		above = new FrameLayout(context);
		addView(above, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		aboveCover = new View(context);
		aboveCover.setVisibility(GONE);
		aboveCover.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showContent();
			}
		});
		addView(aboveCover, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setContent(View view, ViewGroup.LayoutParams params) {
		above.removeAllViews();
		above.addView(view, params);
	}

	public void setMenu(View view) {
		behind.removeAllViews();
		behind.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setSecondaryMenu(View view) {
		secondary.removeAllViews();
		secondary.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/** Both menus are always there; LEFT_RIGHT is the only mode the project uses. */
	public void setMode(int mode) {
	}

	/** The content never opens a menu by dragging here, as TOUCHMODE_NONE asks. */
	public void setTouchModeAbove(int touchMode) {
	}

	/** How much of the content stays in view beside an open menu. */
	public void setBehindOffsetRes(int resId) {
		int offset = getResources().getDimensionPixelSize(resId);
		((LayoutParams) behind.getLayoutParams()).rightMargin = offset;
		((LayoutParams) secondary.getLayoutParams()).leftMargin = offset;
		requestLayout();
	}

	/** The fade darkens a menu while it slides in; menus here show at once, fully open. */
	public void setFadeDegree(float degree) {
	}

	/** The shadow is as wide as the shadow width, which the project never sets (0), so it is not drawn. */
	public void setSecondaryShadowDrawable(int resId) {
	}

	public void showMenu() {
		show(SHOWING_MENU);
	}

	public void showSecondaryMenu() {
		show(SHOWING_SECONDARY);
	}

	/** Closes the open menu, or opens the left one when none is open. */
	public void toggle() {
		show(showing == SHOWING_CONTENT ? SHOWING_MENU : SHOWING_CONTENT);
	}

	private void showContent() {
		show(SHOWING_CONTENT);
	}

	private void show(int which) {
		showing = which;
		behind.setVisibility(which == SHOWING_MENU ? VISIBLE : GONE);
		secondary.setVisibility(which == SHOWING_SECONDARY ? VISIBLE : GONE);
		aboveCover.setVisibility(which == SHOWING_CONTENT ? GONE : VISIBLE);
		moveContent();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		moveContent();
	}

	private void moveContent() {
		float x = 0;
		if (showing == SHOWING_MENU) {
			x = getWidth() - ((LayoutParams) behind.getLayoutParams()).rightMargin;
		} else if (showing == SHOWING_SECONDARY) {
			x = -(getWidth() - ((LayoutParams) secondary.getLayoutParams()).leftMargin);
		}
		above.setTranslationX(x);
		aboveCover.setTranslationX(x);
	}
}
