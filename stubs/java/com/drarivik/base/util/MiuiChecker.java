package com.drarivik.base.util;

import java.lang.reflect.Method;

/**
 * Stand-in for the maker's MIUI check, which is not in the tree: reads the MIUI version from
 * the system property ro.miui.ui.version.name.
 */
public final class MiuiChecker {
	private MiuiChecker() {
	}

	public static boolean isMiuiV6() {
		try {
			Class<?> props = Class.forName("android.os.SystemProperties");
			Method get = props.getMethod("get", String.class);
			return "V6".equals(get.invoke(null, "ro.miui.ui.version.name"));
		} catch (Exception e) {
			return false;
		}
	}
}
