/*
 * Fills and toggles the item_connected row for the current AP. bindData writes the SSID,
 * connection-state text and dBm signal into the row, show and isShowing set and read its
 * visibility, and reset hides it and clears the texts and signal. The row and the SignalIndicator
 * both come from the root given once.
 */
package com.drarivik.kwifi.widget;

import android.view.View;
import android.widget.TextView;

import com.drarivik.kwifi.R;
import com.drarivik.kwifi.utils.WifiUtils;
import com.drarivik.kwifi.viewdata.ApViewData;

/** Fills the row of the current AP (item_connected): its name, state and signal. */
public final class ConnectController {
	private final View row;
	private final SignalIndicator signal;

	public ConnectController(View root) {
		this.row = root.findViewById(R.id.item_connected);
		this.signal = new SignalIndicator(root);
	}

	public SignalIndicator getSignal() {
		return signal;
	}

	/**
	 * Leaves visibility as it is, so call show() for a hidden row to appear.
	 */
	public void bindData(ApViewData data) {
		((TextView) row.findViewById(R.id.text_ssid)).setText(data.item.getSsid());
		((TextView) row.findViewById(R.id.text_state)).setText(
				WifiUtils.getConnectStatusText(data.item.getConnectStatus()));
		signal.setSignalLevel(data.item.getSignalLevel());
	}

	public boolean isShowing() {
		return row.getVisibility() == View.VISIBLE;
	}

	public void show() {
		row.setVisibility(View.VISIBLE);
	}

	/** Hides the row and clears what it showed. */
	public void reset() {
		// GONE rather than INVISIBLE, so isShowing turns false.
		row.setVisibility(View.GONE);
		((TextView) row.findViewById(R.id.text_ssid)).setText(null);
		((TextView) row.findViewById(R.id.text_state)).setText(null);
		signal.setLevel(0);
	}
}
