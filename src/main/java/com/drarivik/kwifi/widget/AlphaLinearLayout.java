package com.drarivik.kwifi.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/** A LinearLayout whose opacity is set as an alpha value from 0 (hidden) to 255 (opaque). */
public class AlphaLinearLayout extends LinearLayout {
	private int alphaValue = 255;

	public AlphaLinearLayout(Context context) {
		super(context);
	}

	public AlphaLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AlphaLinearLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setAlphaValue(int alpha) {
		alphaValue = alpha;
		setAlpha(alpha / 255f);
	}

	public int getAlphaValue() {
		return alphaValue;
	}
}
