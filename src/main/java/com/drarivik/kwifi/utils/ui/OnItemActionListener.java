package com.drarivik.kwifi.utils.ui;

import android.view.View;

import com.drarivik.kwifi.viewdata.KWiFiItem;

/** Taps on a row of the Wi-Fi list. */
public interface OnItemActionListener {
	/** A row's button (R.id.button_option, R.id.button_more) was tapped. */
	void onItemAction(View view, KWiFiItem item);

	void onItemMore(KWiFiItem item);
}
