package com.drarivik.kwifi.viewdata;

import com.drarivik.kwifi.interfaces.IKWiFiInfo;
import com.drarivik.kwifi.utils.TextFormatUtils;

/** One AP as the screens show it, around the scanner's IKWiFiInfo. */
public class KWiFiItem {
	public enum ConnectStatus {
		CONNECTED, CONNECTING, UNCONNECT
	}

	public final IKWiFiInfo info;
	private int networkId;

	public KWiFiItem(IKWiFiInfo info) {
		this.info = info;
		// The scanner keeps the saved network's id under getFlags().
		this.networkId = info.getFlags();
	}

	/** The SSID without quotes (the scanner's getMac() is the SSID). */
	public String getDisplayName() {
		return TextFormatUtils.stripQuotes(info.getMac());
	}

	/** The security type, 0 (open) to 6 (EAP). */
	public int hasKey() {
		return info.getAuthType();
	}

	public int getNetworkId() {
		return networkId;
	}
}
