/*
 * Shows a clear mark as the right compound drawable only while there is text, and a touch released
 * over that mark sets the text to empty.
 */
package com.cyvalix.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * EditText with a clear mark on its right while it holds text; touching the mark empties it.
 */
public class CleanableEditText extends EditText {
	private Drawable mClearDrawable;

	public CleanableEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Index 2 is the right drawable, so one set in the layout is used as the mark, and the
		// platform icon is used only when none was set.
		mClearDrawable = getCompoundDrawables()[2];
		if (mClearDrawable == null) {
			mClearDrawable = context.getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
		}
		// Rounds 20dp to whole px, so it is 40px at density 2.
		int size = (int) (20 * context.getResources().getDisplayMetrics().density + 0.5f);
		mClearDrawable.setBounds(0, 0, size, size);
		// The text may already come from the layout before the watcher is added, so the first
		// state is set here.
		setClearIconVisible(length() > 0);
		addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				setClearIconVisible(s.length() > 0);
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	private void setClearIconVisible(boolean visible) {
		Drawable[] drawables = getCompoundDrawables();
		// Only the right slot changes, and the left, top and bottom drawables are kept.
		setCompoundDrawables(drawables[0], drawables[1], visible ? mClearDrawable : null, drawables[3]);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null) {
			// The mark lies between the right padding and the start of the right compound area.
			boolean onMark = event.getX() > getWidth() - getTotalPaddingRight()
					&& event.getX() < getWidth() - getPaddingRight();
			if (onMark) {
				setText("");
			}
		}
		// The event still goes to EditText, so focus and cursor handling go on after a clear.
		return super.onTouchEvent(event);
	}
}
