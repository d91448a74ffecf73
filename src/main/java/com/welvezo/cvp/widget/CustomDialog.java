/*
 * Builds a dialog from the my_dialog layout. The Builder collects texts and click listeners
 * through chained setters, and create() inflates the layout, fills or hides each part depending on
 * whether its value is set, then wires the buttons. Only the title and the two buttons have
 * setters here, so message, customTitle and customView stay null unless assigned elsewhere, and
 * create() then hides their views. Each create() call builds a new dialog, so one Builder can
 * produce several.
 */
package com.welvezo.cvp.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvezo.cvp.R;

public class CustomDialog extends Dialog {
	/**
	 * Only hands the theme style to Dialog; all content is attached later by Builder.create().
	 */
	public CustomDialog(Context context, int theme) {
		super(context, theme);
		
	}

	public static class Builder {
		private Context context;
		private String title;
		private String positiveText;
		private String negativeText;
		private String message;
		private String customTitle;
		private DialogInterface.OnClickListener positiveListener;
		private DialogInterface.OnClickListener negativeListener;
		private Boolean showLine;
		private View customView;
		/**
		 * Static, so one reference is shared by every Builder; each create() overwrites it with
		 * its newly inflated layout.
		 */
		private static View contentView;
		private TextView lineView;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setPositiveButton(String positiveText,DialogInterface.OnClickListener listener) {
			this.positiveText = positiveText;
			this.positiveListener = listener;
			return this;
		}

		public Builder setNegativeButton(String negativeText,DialogInterface.OnClickListener listener) {
			this.negativeText = negativeText;
			this.negativeListener = listener;
			return this;
		}


		/**
		 * Texts and visibility are read from the builder fields once, here, so setters called
		 * after create() do not change them on an existing dialog.
		 */
		public CustomDialog create() {
			final LayoutInflater inflater = LayoutInflater.from(context);
			// instantiate the dialog with the custom Theme
			final CustomDialog dialog = new CustomDialog(context,R.style.myDialog);
			contentView = inflater.inflate(R.layout.my_dialog, null);
			dialog.addContentView(contentView, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

			// A null title removes the title view with GONE instead of leaving an empty line, and
			// a set title is also forced to black.
			if (title != null) {
				((TextView) contentView.findViewById(R.id.title)).setText(title);
				((TextView) contentView.findViewById(R.id.title)).setTextColor(context.getResources().getColor(R.color.black));
			} else {
				contentView.findViewById(R.id.title).setVisibility(View.GONE);
			}
			if (message != null) {
				((TextView) contentView.findViewById(R.id.message)).setText(message);
			} else {
				((TextView) contentView.findViewById(R.id.message)).setVisibility(View.GONE);
			}
			if (customTitle != null) {
				((TextView) contentView.findViewById(R.id.custom_title)).setText(customTitle);
			} else {
				((TextView) contentView.findViewById(R.id.custom_title)).setVisibility(View.GONE);
			}
			// A custom view replaces the top panel: the custom container loses its background and
			// any children before customView is added to fill it.
			if (customView != null) {
				contentView.findViewById(R.id.topPanel).setVisibility(View.GONE);
				contentView.findViewById(R.id.customPanel).setVisibility(View.VISIBLE);
				contentView.findViewById(R.id.custom).setBackgroundDrawable(null);
			    ((LinearLayout) contentView.findViewById(R.id.custom)).removeAllViews();
			    lineView = ((TextView) contentView.findViewById(R.id.showline));
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
				((LinearLayout) contentView.findViewById(R.id.custom)).addView(customView, params);
				if(!showLine){
					lineView.setVisibility(View.GONE);
				}
			} else {
				contentView.findViewById(R.id.customPanel).setVisibility(View.GONE);
			}
			// set the PositiveButton
			if (positiveText != null) {
				((Button) contentView.findViewById(R.id.positiveButton))
						.setText(positiveText);
				// With text but no listener the button is shown but has nothing attached, so
				// tapping it neither calls back nor closes the dialog; even with a listener,
				// closing is left to that listener.
				if (positiveListener != null) {
					((Button) contentView.findViewById(R.id.positiveButton))
							.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {
									// The Builder's positiveListener field is read when the click
									// happens, not when create() ran, so a later setPositiveButton
									// on the same Builder changes what this dialog calls.
									positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
								}
							});
				}
			} else {
				// GONE rather than INVISIBLE, so an unset button takes no room in the layout.
				contentView.findViewById(R.id.positiveButton).setVisibility(
						View.GONE);
			}

			// set the NegativeButton
			if (negativeText != null) {
				((Button) contentView.findViewById(R.id.negativeButton))
						.setText(negativeText);
				if (negativeListener != null) {
					((Button) contentView.findViewById(R.id.negativeButton))
							.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {

									// Like the positive button, this reads the Builder's current
									// negativeListener at click time and passes BUTTON_NEGATIVE.
									negativeListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
								}
							});
				}
			} else {
				contentView.findViewById(R.id.negativeButton).setVisibility(
						View.GONE);
			}

			dialog.setContentView(contentView);
			// An outside touch closes the dialog without calling either button listener.
			dialog.setCanceledOnTouchOutside(true);
			return dialog;
		}
	}
}
