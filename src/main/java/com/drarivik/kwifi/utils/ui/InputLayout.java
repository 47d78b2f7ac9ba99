/*
 * Inflates the password dialog's layout into itself and reads or sets the password field's text;
 * setItem fills only the prompt line.
 */
package com.drarivik.kwifi.utils.ui;

import android.content.Context;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarivik.kwifi.R;
import com.drarivik.kwifi.viewdata.KWiFiItem;

/** The password dialog's content: the AP's security, a password field, cancel and connect. */
public final class InputLayout extends LinearLayout {
	public InputLayout(Context context) {
		super(context);
		setOrientation(VERTICAL);
		inflate(context, R.layout.layout_input, this);
	}

	/**
	 * Uses only the SSID, as the argument of the input_password_for string.
	 */
	public void setItem(KWiFiItem item) {
		((TextView) findViewById(R.id.text_info)).setText(getContext().getString(
				R.string.input_password_for, item.getSsid()));
	}

	/**
	 * Reads the field each time it is called, so it returns whatever was typed last.
	 */
	public String getPassword() {
		return ((EditText) findViewById(R.id.edit_password)).getText().toString();
	}

	public void setPassword(String password) {
		((EditText) findViewById(R.id.edit_password)).setText(password);
	}
}
