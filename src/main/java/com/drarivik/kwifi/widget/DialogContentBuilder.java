package com.drarivik.kwifi.widget;

import android.app.Dialog;
import android.view.View;

/**
 * The content of a DialogBuilder dialog: its view, and the clicks it handles once the dialog
 * exists.
 */
public interface DialogContentBuilder {
	View getView();

	/** Called by DialogBuilder.create() with the new dialog. */
	void bindClickListeners(Dialog dialog);

	/** Sets the content's message text. */
	DialogContentBuilder setText(CharSequence text);

	/** Hides the content's message text. */
	DialogContentBuilder hideText();
}
