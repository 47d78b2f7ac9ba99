package com.drarivik.kwifi.utils.ui;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarivik.kwifi.R;
import com.drarivik.kwifi.viewdata.KWiFiItem;

/** The AP info dialog's content: signal and security, details, password and connect buttons. */
public final class WiFiInfoLayout extends LinearLayout {
	public WiFiInfoLayout(Context context) {
		super(context);
		setOrientation(VERTICAL);
		inflate(context, R.layout.layout_wifi_info, this);
	}

	/** Shows the AP; the connect button says disconnect while it is connected or connecting. */
	public View bind(KWiFiItem item) {
		((TextView) findViewById(R.id.text_info)).setText(getContext().getString(
				R.string.wifi_info_text, item.getSignalPercent(100, 1), item.getSecurityType() == 0
						? getContext().getString(R.string.none) : getContext().getString(R.string.encrypted)));
		Button connect = findViewById(R.id.button_disconnected);
		connect.setText(item.getConnectStatus() == KWiFiItem.ConnectStatus.UNCONNECT
				? R.string.connect : R.string.disconnect);
		findViewById(R.id.button_get_password).setVisibility(item.getSecurityType() != 0 ? VISIBLE : GONE);
		return this;
	}
}
