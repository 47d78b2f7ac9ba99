package com.drarivik.kwifi.widget;

import android.content.Context;
import android.content.DialogInterface;

/**
 * The dialog DialogBuilder makes: a plain window whose content draws its own frame.
 */
public class FloatingWindow extends BaseDialog {

	/** Told when the window has been dismissed. */
	public interface KDialogInterfaceOnDismissListener {
		void onDismiss();
	}

	public FloatingWindow(Context context) {
		super(context, STYLE_PLAIN);
	}

	/**
	 * Like setOnDismissListener(DialogInterface.OnDismissListener): the dialog keeps one dismiss
	 * listener, so either call replaces the listener set before.
	 */
	public void setOnDismissListener(final KDialogInterfaceOnDismissListener listener) {
		if (listener == null) {
			super.setOnDismissListener((DialogInterface.OnDismissListener) null);
			return;
		}
		super.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				listener.onDismiss();
			}
		});
	}
}
