package com.drarivik.kwifi.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;

/**
 * Base of the app's dialogs. The style picks the window: STYLE_PLAIN has no platform title or
 * frame, so the content view draws its own background.
 */
public class BaseDialog extends Dialog {
	public static final byte STYLE_PLAIN = 0;

	/** Any style other than STYLE_PLAIN keeps the platform's dialog frame and title. */
	public BaseDialog(Context context, byte style) {
		super(context);
		if (style == STYLE_PLAIN) {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		}
	}
}
