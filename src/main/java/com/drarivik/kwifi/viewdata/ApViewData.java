package com.drarivik.kwifi.viewdata;

/** The AP the list shows on top (connecting or connected), with the state of that connection. */
public final class ApViewData {
	public final KWiFiItem item;
	/** Connected by hand (tapped) rather than by the system. */
	public boolean manual;
	/** The user typed a new password. */
	public boolean newPassword;
	/** The connection stopped part way. */
	public boolean paused;
	public boolean connectStarted;
	public boolean userInputPassword;
	public int ipAddress;
	public int linkSpeed;
	public boolean poorLink;
	public boolean retried;
	/** When connecting started (ms). */
	public long startTime = System.currentTimeMillis();
	public boolean stateChanged;
	/** The shown data are out of date and are read again on the next refresh. */
	public boolean stale;

	public ApViewData(KWiFiItem item) {
		this.item = item;
	}
}
