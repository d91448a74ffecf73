/*
 * A Dialog that calls its View.OnClickListener with a null view after every dismiss, and cancels
 * reach this too because Dialog.cancel ends in dismiss.
 */
package com.welvezo.cvp.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

class DismissCallbackDialog extends Dialog {
	private View.OnClickListener dismissListener;

	public DismissCallbackDialog(Context context, int theme, View.OnClickListener dismissListener) {
		super(context, theme);
		this.dismissListener = dismissListener;
	}

	@Override
	public void dismiss() {
		super.dismiss();
		// The listener must be non-null; otherwise this throws after the window is already gone.
		this.dismissListener.onClick(null);
	}
}
