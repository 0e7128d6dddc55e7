/*
 * Builds the two-button confirm dialog from the widget resources. Builder holds the title,
 * message, button texts and listeners. createB2 inflates custom_dailog_02, fills it in and sets it
 * as the content of a CustomDialog with the Dialog style.
 */
package com.dalmevo.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dalmevo.R;

/**
 * Dialog of the widget resources; Builder.createB2 makes the two-button confirm dialog.
 */
public class CustomDialog extends Dialog {

	public CustomDialog(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * Each setter returns the builder, so calls chain; nothing is read until createB2, so setters
	 * must come before it.
	 */
	public static class Builder {
		private Context context;
		private String title;
		private String message;
		private String positiveButtonText;
		private String negativeButtonText;
		private DialogInterface.OnClickListener positiveButtonClickListener;
		private DialogInterface.OnClickListener negativeButtonClickListener;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		public Builder setPositiveButton(String positiveButtonText, DialogInterface.OnClickListener listener) {
			this.positiveButtonText = positiveButtonText;
			this.positiveButtonClickListener = listener;
			return this;
		}

		public Builder setNegativeButton(String negativeButtonText, DialogInterface.OnClickListener listener) {
			this.negativeButtonText = negativeButtonText;
			this.negativeButtonClickListener = listener;
			return this;
		}

		/**
		 * Title, message and the two buttons of custom_dailog_02; each button hands the dialog to
		 * its listener.
		 */
		public CustomDialog createB2() {
			// Final, so the click handlers can pass this same dialog to the listeners.
			final CustomDialog dialog = new CustomDialog(context, R.style.Dialog);
			// Inflated with no parent, so the root's layout attributes do not apply until
			// setContentView places the layout.
			View layout = LayoutInflater.from(context).inflate(R.layout.custom_dailog_02, null);
			((TextView) layout.findViewById(R.id.title)).setText(title);
			((TextView) layout.findViewById(R.id.message)).setText(message);
			Button determine = (Button) layout.findViewById(R.id.determine);
			determine.setText(positiveButtonText);
			determine.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The listener gets the dialog and BUTTON_POSITIVE; the handler itself does
					// not dismiss the dialog, so closing is up to the listener.
					positiveButtonClickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
				}
			});
			Button cancel = (Button) layout.findViewById(R.id.cancel);
			cancel.setText(negativeButtonText);
			cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The same for the cancel button, with BUTTON_NEGATIVE.
					negativeButtonClickListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
				}
			});
			dialog.setContentView(layout);
			return dialog;
		}
	}
}
