/*
 * Measures and places its children in wrapping rows, 10dp apart both across and down. onMeasure
 * and onLayout apply the same wrapping test, so a layout fills exactly the size that was measured.
 * Children must carry MarginLayoutParams, which the four layout-params overrides make sure of.
 */
package com.cyvalix.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.cyvalix.activity.fragment.ChartFragment;

/**
 * Lays its children out left to right and starts a new row when the next child does not fit.
 * Children keep their margins, with a gap between neighbours and between rows.
 */
public class BGAFlowLayout extends ViewGroup {
	private int mChildGap;

	public BGAFlowLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mChildGap = dp2px(context, 10);
	}

	public static int dp2px(Context context, float dpValue) {
		return ChartFragment.dip2px(context, dpValue);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		// With no width limit, every child stays on a single row.
		int maxWidth = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
				: MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
		int lineWidth = 0;
		int lineHeight = 0;
		int usedWidth = 0;
		int totalHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == View.GONE) {
				continue;
			}
			measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
			MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
			int childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
			int childHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
			// The lineWidth > 0 test puts a child that is wider than maxWidth alone on its own row
			// rather than leaving an empty row before it. For example, with maxWidth 300, a 10px
			// gap and children 120px wide, the row grows 120, 250, then 380 > 300, so the third
			// child starts a new row.
			if (lineWidth > 0 && lineWidth + mChildGap + childWidth > maxWidth) {
				usedWidth = Math.max(usedWidth, lineWidth);
				totalHeight += lineHeight + mChildGap;
				lineWidth = childWidth;
				lineHeight = childHeight;
			} else {
				lineWidth += (lineWidth > 0 ? mChildGap : 0) + childWidth;
				lineHeight = Math.max(lineHeight, childHeight);
			}
		}
		// The last row never hits the wrap branch, so its width and height are added after the
		// loop.
		usedWidth = Math.max(usedWidth, lineWidth);
		totalHeight += lineHeight;
		setMeasuredDimension(
				resolveSize(usedWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
				resolveSize(totalHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Wraps with the same test as onMeasure. If the two differ, rows fall outside the measured
		// height.
		int maxWidth = r - l - getPaddingLeft() - getPaddingRight();
		int lineWidth = 0;
		int lineHeight = 0;
		int top = getPaddingTop();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == View.GONE) {
				continue;
			}
			MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
			int childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
			int childHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
			if (lineWidth > 0 && lineWidth + mChildGap + childWidth > maxWidth) {
				top += lineHeight + mChildGap;
				lineWidth = 0;
				lineHeight = 0;
			}
			// The left margin is added after the gap, and the child's right margin is counted only
			// in lineWidth.
			int left = getPaddingLeft() + lineWidth + (lineWidth > 0 ? mChildGap : 0) + lp.leftMargin;
			child.layout(left, top + lp.topMargin, left + child.getMeasuredWidth(),
					top + lp.topMargin + child.getMeasuredHeight());
			lineWidth += (lineWidth > 0 ? mChildGap : 0) + childWidth;
			lineHeight = Math.max(lineHeight, childHeight);
		}
	}

	@Override
	public LayoutParams generateLayoutParams(AttributeSet attrs) {
		return new MarginLayoutParams(getContext(), attrs);
	}

	@Override
	protected LayoutParams generateLayoutParams(LayoutParams p) {
		return new MarginLayoutParams(p);
	}

	@Override
	protected LayoutParams generateDefaultLayoutParams() {
		return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	}

	@Override
	protected boolean checkLayoutParams(LayoutParams p) {
		// Any other params are converted by generateLayoutParams(p), so the MarginLayoutParams
		// casts in measure and layout hold.
		return p instanceof MarginLayoutParams;
	}
}
