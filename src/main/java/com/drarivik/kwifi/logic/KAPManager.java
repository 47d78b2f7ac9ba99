package com.drarivik.kwifi.logic;

/** The app side of the AP-manager service (KapManagerService, in this process). */
public final class KAPManager {
	private static final KAPManager INSTANCE = new KAPManager();

	private KAPManager() {
	}

	public static KAPManager getInstance() {
		return INSTANCE;
	}

	/** Stops sharing the AP whose wid is item.summary; 0 when done, else the server's error code. */
	public Integer forbidShare(KAPItem item) {
		return KapManagerService.getInstance().forbidShare(item);
	}
}
