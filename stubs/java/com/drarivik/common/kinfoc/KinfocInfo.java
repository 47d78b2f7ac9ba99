package com.drarivik.common.kinfoc;

import android.content.Context;

/**
 * Stand-in for the maker's statistics info, which is not in the tree: the app version, and the
 * install channel that the app stores in its "propertis" preferences under "channel".
 */
public final class KinfocInfo {
	private KinfocInfo() {
	}

	public static String getAppVersion(Context context) {
		return KInfocUtils.getVersionName(context);
	}

	public static String getChannel(Context context) {
		return context.getSharedPreferences("propertis", Context.MODE_PRIVATE).getString("channel", "");
	}

	/** The install channel, or "" before the reporter has a context. */
	public static String getRefCode() {
		Context context = KinfocReporter.getContext();
		return context == null ? "" : getChannel(context);
	}
}
