/*
 * A ListView that puts a pull-to-refresh header at position 0 and a load-more footer after the
 * adapter rows. onTouchEvent grows the header by the finger's travel while the list is at its top.
 * On release, a header pulled past its full height enters the refreshing state and calls
 * onRefresh; a shorter pull snaps back. The footer stays hidden until setPullLoadEnable(true). A
 * footer tap, or with auto load an idle scroll that ends at the last position, goes through
 * startLoadMore. mPullRefreshing and mPullLoading block repeat calls until the caller ends them
 * with stopRefresh or stopLoadMore.
 */
package com.cyvalix.view.pulltoRefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * ListView with a pull-to-refresh header at position 0 and a load-more footer at the end.
 * Rows of the set adapter therefore start at position 1.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

	/**
	 * Callbacks for the owner of the list: onRefresh runs when a pull is released past the full
	 * header height, and onLoadMore runs from startLoadMore; neither runs again until the matching
	 * stop method clears its flag.
	 */
	public interface IXListViewListener {
		public void onRefresh();

		public void onLoadMore();
	}

	// The pull distance is divided by this, so the header follows the finger more slowly.
	private static final float OFFSET_RADIO = 1.8f;

	/**
	 * May stay null; both places that call it check for null first and then only change the tips
	 * and heights.
	 */
	private IXListViewListener mListener;

	// The header row holds a container whose height is the pulled-out part of the header content.
	private LinearLayout mHeaderContainer;
	/**
	 * Always mHeaderHeight tall; the container around it is resized, so only the part the
	 * container leaves open is seen.
	 */
	private LinearLayout mHeaderContent;
	private TextView mHeaderTip;
	private TextView mHeaderTime;
	/**
	 * Full header height in px (60 dp) and the pull threshold: a visible height above it switches
	 * the tip and starts a refresh on release.
	 */
	private int mHeaderHeight;

	private LinearLayout mFooterContent;
	private TextView mFooterTip;

	/**
	 * -1 means no gesture is tracked; it is reset on every event other than down or move, and
	 * re-read from the first event if no down was seen.
	 */
	private float mLastY = -1;
	private boolean mEnablePullRefresh = true;
	private boolean mPullRefreshing = false;
	private boolean mEnablePullLoad = false;
	/**
	 * Only has an effect while mEnablePullLoad is also set, since onScrollStateChanged checks
	 * both.
	 */
	private boolean mEnableAutoLoad = false;
	/**
	 * Set by startLoadMore and cleared only by stopLoadMore or setPullLoadEnable(true), so a
	 * second tap or scroll during a load is ignored.
	 */
	private boolean mPullLoading = false;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initWithContext(context);
	}

	private void initWithContext(Context context) {
		// dp to px; for example density 2.0 gives 60 * 2 + 0.5 = 120.5, truncated to 120 px.
		mHeaderHeight = dp2px(context, 60);

		mHeaderContent = new LinearLayout(context);
		mHeaderContent.setOrientation(LinearLayout.VERTICAL);
		mHeaderContent.setGravity(Gravity.CENTER);
		mHeaderTip = new TextView(context);
		mHeaderTip.setText("下拉刷新");
		mHeaderTip.setTextColor(0xff313331);
		mHeaderTime = new TextView(context);
		mHeaderTime.setTextColor(0xff999999);
		mHeaderTime.setTextSize(12);
		mHeaderContent.addView(mHeaderTip);
		mHeaderContent.addView(mHeaderTime);

		mHeaderContainer = new LinearLayout(context);
		// Bottom gravity keeps the content's lower edge at the container's bottom, so pulling
		// reveals the tip from the bottom up.
		mHeaderContainer.setGravity(Gravity.BOTTOM);
		mHeaderContainer.addView(mHeaderContent, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, mHeaderHeight));

		LinearLayout header = new LinearLayout(context);
		// The container starts 0 px high, so the header takes no room until it is pulled.
		header.addView(mHeaderContainer, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 0));
		// Not selectable and added before any adapter is set, so it is always position 0 and
		// adapter rows begin at 1.
		addHeaderView(header, null, false);

		mFooterTip = new TextView(context);
		mFooterTip.setText("查看更多");
		mFooterTip.setTextColor(0xff313331);
		mFooterContent = new LinearLayout(context);
		mFooterContent.setGravity(Gravity.CENTER);
		int padding = dp2px(context, 15);
		mFooterContent.setPadding(padding, padding, padding, padding);
		mFooterContent.addView(mFooterTip);
		// Hidden and unclickable (see below) until setPullLoadEnable(true) shows the footer and
		// allows taps.
		mFooterContent.setVisibility(View.GONE);
		LinearLayout footer = new LinearLayout(context);
		footer.addView(mFooterContent, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		addFooterView(footer, null, false);
		mFooterContent.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		mFooterContent.setClickable(false);

		// The list registers itself as its own scroll listener for auto load; a later
		// setOnScrollListener call on this list would replace it, and auto load would then stop.
		super.setOnScrollListener(this);
	}

	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		// INVISIBLE only hides the tip; onTouchEvent also checks mEnablePullRefresh, so the header
		// cannot be pulled out while disabled.
		mHeaderContent.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
	}

	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		if (enable) {
			// Re-enabling clears a pending load state and resets the tip, so a load left running
			// is forgotten.
			mPullLoading = false;
			mFooterTip.setText("查看更多");
			mFooterContent.setVisibility(View.VISIBLE);
			mFooterContent.setClickable(true);
		} else {
			mFooterContent.setVisibility(View.GONE);
			mFooterContent.setClickable(false);
		}
	}

	public void setAutoLoadEnable(boolean enable) {
		mEnableAutoLoad = enable;
	}

	public void setXListViewListener(IXListViewListener l) {
		mListener = l;
	}

	public void setRefreshTime(String time) {
		mHeaderTime.setText("上次更新：" + time);
	}

	/**
	 * Shows the header in its refreshing state without calling onRefresh: the caller starts the
	 * request itself and ends it with stopRefresh2.
	 */
	public void autoRefresh2() {
		// The header is opened to its full height directly, without a touch; mPullRefreshing then
		// blocks a pull-triggered refresh until stopRefresh2.
		mPullRefreshing = true;
		mHeaderTip.setText("正在刷新...");
		setVisibleHeight(mHeaderHeight);
	}

	public void stopRefresh2() {
		stopRefresh();
	}

	public void stopRefresh() {
		mPullRefreshing = false;
		mHeaderTip.setText("下拉刷新");
		// Collapses the header to 0 whatever its current height.
		setVisibleHeight(0);
	}

	public void stopLoadMore() {
		mPullLoading = false;
		// The footer stays visible; only the tip and the loading flag are reset.
		mFooterTip.setText("查看更多");
	}

	private void startLoadMore() {
		if (mPullLoading) {
			return;
		}
		mPullLoading = true;
		mFooterTip.setText("正在加载...");
		if (mListener != null) {
			mListener.onLoadMore();
		}
	}

	private int getVisibleHeight() {
		// The visible header height is the container's layout-param height, not its measured
		// height, so it is current right after setVisibleHeight.
		return mHeaderContainer.getLayoutParams().height;
	}

	private void setVisibleHeight(int height) {
		// Clamps at 0, so pushing up on an open header cannot give a negative height.
		if (height < 0) {
			height = 0;
		}
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mHeaderContainer.getLayoutParams();
		lp.height = height;
		// Setting the params again is what makes the list lay the header out at the new height.
		mHeaderContainer.setLayoutParams(lp);
	}

	private void updateHeaderHeight(float delta) {
		// The height changes by the damped finger travel; for example a 90 px drag gives a delta
		// of 50, so a 30 px header becomes 80 px.
		setVisibleHeight((int) delta + getVisibleHeight());
		if (mEnablePullRefresh && !mPullRefreshing) {
			// The tip is switched only while not refreshing, so the refreshing tip stays until
			// stopRefresh.
			mHeaderTip.setText(getVisibleHeight() > mHeaderHeight ? "松开刷新" : "下拉刷新");
		}
		// Keeps the list at its top while the header is pulled out.
		setSelection(0);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			// Positive when the finger moves down; mLastY is updated at once, so each move adds
			// only its own travel.
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// At the top, a downward pull opens the header; an upward move shrinks it only while
			// it is already open, and otherwise the list scrolls normally.
			if (mEnablePullRefresh && getFirstVisiblePosition() == 0
					&& (getVisibleHeight() > 0 || deltaY > 0)) {
				// The travel is divided by OFFSET_RADIO; for example 90 px of travel adds 50 px of
				// header.
				updateHeaderHeight(deltaY / OFFSET_RADIO);
			}
			break;
		default:
			// Up or cancel: a header pulled past its full height starts the refresh.
			mLastY = -1;
			if (getFirstVisiblePosition() == 0) {
				// The refresh starts only when the header is taller than mHeaderHeight, and it is
				// then set back to exactly that height while onRefresh runs.
				if (mEnablePullRefresh && !mPullRefreshing && getVisibleHeight() > mHeaderHeight) {
					mPullRefreshing = true;
					mHeaderTip.setText("正在刷新...");
					setVisibleHeight(mHeaderHeight);
					if (mListener != null) {
						mListener.onRefresh();
					}
				} else if (getVisibleHeight() != (mPullRefreshing ? mHeaderHeight : 0)) {
					setVisibleHeight(mPullRefreshing ? mHeaderHeight : 0);
				}
			}
			break;
		}
		// The event always goes on to ListView, so it also scrolls and handles item clicks.
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// The footer is the last position, so reaching the end of the list loads more.
		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE && mEnableAutoLoad && mEnablePullLoad
				&& !mPullRefreshing && getLastVisiblePosition() == getCount() - 1) {
			startLoadMore();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	/**
	 * The same dp conversion as above, with +0.5 so that truncation rounds to the nearest px.
	 */
	private static int dp2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}
}
