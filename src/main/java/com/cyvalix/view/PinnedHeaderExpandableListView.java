package com.cyvalix.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

/**
 * ExpandableListView that keeps a header view drawn at its top. The header shows the title of the
 * group whose rows are at the top of the list, and is pushed up by the next group's row.
 */
public class PinnedHeaderExpandableListView extends ExpandableListView {

	private View mHeaderView;
	private boolean mHeaderVisible;
	private int mHeaderTop;

	public PinnedHeaderExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// setItemChecked marks the chosen child row, which needs a choice mode.
		if (getChoiceMode() == CHOICE_MODE_NONE) {
			setChoiceMode(CHOICE_MODE_SINGLE);
		}
	}

	public void setHeaderView(View view) {
		mHeaderView = view;
		requestLayout();
	}

	private void updateHeader() {
		mHeaderVisible = false;
		if (mHeaderView == null || getExpandableListAdapter() == null || getChildCount() == 0) {
			return;
		}
		int first = getFirstVisiblePosition();
		int group = getPackedPositionGroup(getExpandableListPosition(first));
		if (group < 0 || group >= getExpandableListAdapter().getGroupCount() || !isGroupExpanded(group)) {
			return;
		}
		if (mHeaderView instanceof TextView) {
			Object title = getExpandableListAdapter().getGroup(group);
			((TextView) mHeaderView).setText(title == null ? "" : title.toString());
		}
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		ViewGroup.LayoutParams lp = mHeaderView.getLayoutParams();
		int heightSpec = lp != null && lp.height > 0
				? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
				: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		mHeaderView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightSpec);
		int headerHeight = mHeaderView.getMeasuredHeight();
		mHeaderView.layout(0, 0, width, headerHeight);

		// The next group's row pushes the header up when it reaches it.
		mHeaderTop = getPaddingTop();
		long next = getExpandableListPosition(first + 1);
		if (getPackedPositionType(next) == PACKED_POSITION_TYPE_GROUP && getChildCount() > 1) {
			int nextTop = getChildAt(1).getTop();
			if (nextTop < mHeaderTop + headerHeight) {
				mHeaderTop = nextTop - headerHeight;
			}
		}
		mHeaderVisible = true;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		updateHeader();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		updateHeader();
		if (mHeaderVisible) {
			canvas.save();
			canvas.translate(getPaddingLeft(), mHeaderTop);
			mHeaderView.draw(canvas);
			canvas.restore();
		}
	}
}
