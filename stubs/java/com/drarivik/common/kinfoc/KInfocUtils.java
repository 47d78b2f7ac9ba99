package com.drarivik.common.kinfoc;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Stand-in for the maker's statistics helpers, which are not in the tree: the app's version name
 * from the package manager.
 */
public final class KInfocUtils {
	private KInfocUtils() {
	}

	public static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}
}
