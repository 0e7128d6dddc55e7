package com.cyvalix.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical picker: the items stacked in a scroll view, with offset empty rows above and below so
 * that every item can stop in the middle slot. The reported index counts those leading empty rows,
 * so the first item is reported as offset.
 */
public class WheelView extends ScrollView {

	public interface OnWheelViewListener {
		public void onSelected(int selectedIndex, String item);
	}

	private LinearLayout views;
	private List<String> items = new ArrayList<String>();
	private int offset = 1;
	private int selectedIndex = 1;
	private int itemHeight;
	private int initialY;
	private Paint linePaint;
	private OnWheelViewListener onWheelViewListener;

	// Checks every 50 ms whether the scroll has come to rest, then snaps to the nearest item.
	private Runnable scrollerTask = new Runnable() {
		@Override
		public void run() {
			int newY = getScrollY();
			if (initialY != newY) {
				initialY = newY;
				postDelayed(scrollerTask, 50);
				return;
			}
			int divided = newY / itemHeight;
			int remainder = newY % itemHeight;
			if (remainder > itemHeight / 2) {
				divided++;
			}
			if (remainder != 0) {
				smoothScrollTo(0, divided * itemHeight);
			}
			select(divided + offset);
		}
	};

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		itemHeight = (int) (40 * context.getResources().getDisplayMetrics().density + 0.5f);
		setVerticalScrollBarEnabled(false);
		views = new LinearLayout(context);
		views.setOrientation(LinearLayout.VERTICAL);
		addView(views);
		linePaint = new Paint();
		linePaint.setColor(0xff83cde6);
		linePaint.setStrokeWidth(2);
	}

	public void setOffset(int offset) {
		this.offset = offset;
	}

	public void setItems(List<String> list) {
		items = new ArrayList<String>();
		for (int i = 0; i < offset; i++) {
			items.add("");
		}
		items.addAll(list);
		for (int i = 0; i < offset; i++) {
			items.add("");
		}
		views.removeAllViews();
		for (int i = 0; i < items.size(); i++) {
			views.addView(createView(i));
		}
		selectedIndex = offset;
		scrollTo(0, 0);
		refreshItemView(0);
		requestLayout();
	}

	public void setOnWheelViewListener(OnWheelViewListener onWheelViewListener) {
		this.onWheelViewListener = onWheelViewListener;
	}

	private TextView createView(final int index) {
		TextView tv = new TextView(getContext());
		tv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, itemHeight));
		tv.setSingleLine(true);
		tv.setTextSize(18);
		tv.setGravity(Gravity.CENTER);
		tv.setText(items.get(index));
		// A tap on an item scrolls it into the middle slot and selects it; the empty rows are not items.
		tv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (index < offset || index >= items.size() - offset) {
					return;
				}
				smoothScrollTo(0, (index - offset) * itemHeight);
				select(index);
			}
		});
		return tv;
	}

	private void select(int index) {
		selectedIndex = index;
		refreshItemView((index - offset) * itemHeight);
		if (onWheelViewListener != null) {
			onWheelViewListener.onSelected(selectedIndex, items.get(selectedIndex));
		}
	}

	private void refreshItemView(int y) {
		int position = (y + itemHeight / 2) / itemHeight + offset;
		for (int i = 0; i < views.getChildCount(); i++) {
			TextView itemView = (TextView) views.getChildAt(i);
			itemView.setTextColor(i == position ? 0xff0288ce : 0xffbbbbbb);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Shows exactly the middle slot and offset rows above and below it.
		super.onMeasure(widthMeasureSpec,
				MeasureSpec.makeMeasureSpec(itemHeight * (offset * 2 + 1), MeasureSpec.EXACTLY));
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		refreshItemView(t);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_UP) {
			initialY = getScrollY();
			removeCallbacks(scrollerTask);
			postDelayed(scrollerTask, 50);
		}
		return super.onTouchEvent(ev);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		// Lines above and below the middle slot; the canvas is in scrolled coordinates.
		int top = getScrollY() + offset * itemHeight;
		int bottom = top + itemHeight;
		canvas.drawLine(0, top, getWidth(), top, linePaint);
		canvas.drawLine(0, bottom, getWidth(), bottom, linePaint);
	}
}
