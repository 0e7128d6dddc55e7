/*
 * Draws a pill-shaped switch and keeps its on/off state in opened. A click only calls the
 * listener's toggleToOff or toggleToOn for the current state. The state and drawing change only
 * through toggleSwitch or setOpened.
 */
package com.cyvalix.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * On/off switch. A tap does not flip it: it asks the listener to turn it on or off, and the
 * listener sets the new state with toggleSwitch.
 */
public class SwitchView extends View {

	public interface OnStateChangedListener {
		void toggleToOn(View view);

		void toggleToOff(View view);
	}

	private boolean opened = false;
	private OnStateChangedListener listener;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF rect = new RectF();

	public SwitchView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClickable(true);
	}

	public void setOnStateChangedListener(OnStateChangedListener listener) {
		this.listener = listener;
	}

	/**
	 * Like toggleSwitch, this never calls the listener.
	 */
	public void setOpened(boolean opened) {
		toggleSwitch(opened);
	}

	public boolean isOpened() {
		return opened;
	}

	public void toggleSwitch(boolean open) {
		opened = open;
		invalidate();
	}

	@Override
	public boolean performClick() {
		// Without a listener, a tap leaves the state as it is.
		if (listener != null) {
			if (opened) {
				listener.toggleToOff(this);
			} else {
				listener.toggleToOn(this);
			}
		}
		// The super call still runs any OnClickListener and click feedback.
		return super.performClick();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		// Asks for 50x30dp, and resolveSize lets an exact or smaller parent size win.
		setMeasuredDimension(resolveSize((int) (50 * density + 0.5f), widthMeasureSpec),
				resolveSize((int) (30 * density + 0.5f), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float width = getWidth();
		float height = getHeight();
		// A corner radius of half the height makes round ends.
		float radius = height / 2;
		rect.set(0, 0, width, height);
		paint.setColor(opened ? 0xff4ebb7f : 0xffdddddd);
		canvas.drawRoundRect(rect, radius, radius, paint);
		// The knob is a little smaller than the ends. For example, a height of 30 gives radius 15
		// and knob 13, so there is a 2px rim.
		float knob = radius - height / 15;
		paint.setColor(0xffffffff);
		// The knob sits one radius in from the right end when on and from the left end when off.
		canvas.drawCircle(opened ? width - radius : radius, radius, knob, paint);
	}
}
