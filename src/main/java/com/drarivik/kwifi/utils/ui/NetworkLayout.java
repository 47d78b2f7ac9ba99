package com.drarivik.kwifi.utils.ui;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarivik.kwifi.R;

/** The connection alert: why the network is not usable, with login and disconnect buttons. */
public final class NetworkLayout extends LinearLayout {
	public NetworkLayout(Context context) {
		super(context);
		setOrientation(VERTICAL);
		inflate(context, R.layout.layout_network, this);
	}

	/** The check state (3 no internet, 4/8 login, 6/7 unsafe) of the network ssid. */
	public void setStatus(int status, String ssid) {
		int text;
		if (status == 4 || status == 8) {
			text = R.string.network_login_needed;
		} else if (status == 6 || status == 7) {
			text = R.string.network_unsafe;
		} else {
			text = R.string.can_not_access_internet;
		}
		((TextView) findViewById(R.id.text_info)).setText(ssid + ": " + getContext().getString(text));
		((TextView) findViewById(R.id.button_login)).setText(status == 6 || status == 7
				? R.string.detail : R.string.button_login);
	}
}
