/*
 * Builds a mwifi_notification report for one notification operation and type. For TYPE_1 the
 * ab_test group comes from WifiUtils.isLowNibble, group A when it is true and group B otherwise.
 * The four-argument constructor also takes an explicit group for other types, along with a push
 * id.
 */
package com.drarivik.kwifi.stat;

import com.drarivik.kwifi.utils.WifiUtils;

public final class NotificationStat extends StatReport {
	public static byte VALUE_0 = 0;
	public static byte VALUE_1 = 1;
	public static byte VALUE_2 = 2;
	public static byte VALUE_3 = 3;
	public static byte VALUE_4 = 4;
	public static byte VALUE_5 = 5;

	public static byte TYPE_1 = 1;
	public static byte TYPE_2 = 2;
	public static byte TYPE_3 = 3;

	public static byte AB_GROUP_A = 1;
	public static byte AB_GROUP_B = 2;

	public NotificationStat(byte operation, byte notifytype) {
		super("mwifi_notification");
		resetDefaults();
		put("operation", operation);
		put("noti_type", notifytype);
		// For other types, ab_test keeps the 0 written by resetDefaults.
		if (notifytype == TYPE_1) {
			if (WifiUtils.isLowNibble())
				put("ab_test", AB_GROUP_A);
			else
				put("ab_test", AB_GROUP_B);
		}

	}

	public NotificationStat(byte operation, byte notifytype, byte abtest,
			int id) {
		super("mwifi_notification");
		put("operation", operation);
		put("noti_type", notifytype);
		if (notifytype == TYPE_1) {
			if (WifiUtils.isLowNibble())
				put("ab_test", AB_GROUP_A);
			else
				put("ab_test", AB_GROUP_B);
		} else {
			// Notifications other than TYPE_1 report the caller's group unchanged.
			put("ab_test", abtest);
		}
		put("push_id", id);

	}

	@Override
	public final void resetDefaults() {
		put("operation", VALUE_0);
		put("noti_type", VALUE_0);
		put("ab_test", VALUE_0);
		put("push_id", VALUE_0);
	}

}
