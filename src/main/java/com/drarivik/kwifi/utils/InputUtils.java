package com.drarivik.kwifi.utils;

import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

public final class InputUtils {
	private InputUtils() {
	}

	/** Shows the password as dots when hidden, as plain text otherwise; the cursor stays at the end. */
	public static void setPasswordHidden(EditText edit, boolean hidden) {
		edit.setTransformationMethod(hidden ? PasswordTransformationMethod.getInstance()
				: HideReturnsTransformationMethod.getInstance());
		edit.setSelection(edit.getText().length());
	}

	/** Prepares a view that is moved and resized while it animates: its drawing is cached. */
	public static void setupView(View view) {
		view.setDrawingCacheEnabled(true);
	}

	/** Places the view at (left, top) in its parent, through its margins, with the given size. */
	public static void setBounds(View view, int left, int top, int width, int height) {
		ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
		lp.leftMargin = left;
		lp.topMargin = top;
		lp.width = width;
		lp.height = height;
		view.setLayoutParams(lp);
	}

	public static void setSize(View view, int width, int height) {
		ViewGroup.LayoutParams lp = view.getLayoutParams();
		lp.width = width;
		lp.height = height;
		view.setLayoutParams(lp);
	}
}
