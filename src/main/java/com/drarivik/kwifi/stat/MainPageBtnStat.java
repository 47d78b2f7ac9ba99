/*
 * Builds a mwifi_mainpage_btn report for one main-page button press, recording the button id, the
 * stored app usage time, the press time and the current network state.
 */
package com.drarivik.kwifi.stat;

import com.drarivik.kwifi.logic.KWifiApplication;
import com.drarivik.kwifi.utils.PreferenceStore;
import com.drarivik.kwifi.utils.WifiUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public final class MainPageBtnStat extends StatReport {

	public static byte BTN_0 = 0;
	public static byte BTN_1 = 1;
	public static byte BTN_2 = 2;
	public static byte BTN_3 = 3;
	public static byte BTN_4 = 4;

	public static byte NET_ONLINE = 1;
	public static byte NET_MOBILE = 2;
	public static byte NET_OFFLINE = 3;

	public MainPageBtnStat(byte btn_id) {
		super("mwifi_mainpage_btn");
		resetDefaults();
		put("btn_id", btn_id);
		put("use_time", PreferenceStore.getInt("app_used_time"));
		Calendar c = Calendar.getInstance();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmm");
		// up_time is the local time as a 12-digit string to the minute, in yyyyMMddHHmm order.
		put("up_time", sdf.format(c.getTime()));
		put("btn_type", 1);
		boolean wifiConnected = WifiUtils.isWifiConnected(KWifiApplication.getContext());
		boolean mobileConnected = WifiUtils
				.isMobileConnected(KWifiApplication.getContext());
		// Wi-Fi takes precedence: with both Wi-Fi and mobile connected the value is NET_ONLINE, 1;
		// mobile alone gives 2, and neither gives 3.
		put("is_net",
				(wifiConnected ? NET_ONLINE : (mobileConnected ? NET_MOBILE
						: NET_OFFLINE)));

	}

	@Override
	public final void resetDefaults() {
		put("btn_id", BTN_0);
		put("use_time", BTN_0);
		put("up_time", BTN_0);
		put("btn_type", BTN_0);
		put("is_net", BTN_0);
	}

}
