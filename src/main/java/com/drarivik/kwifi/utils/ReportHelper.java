/*
 * Builds string maps of event fields and hands them to KinfocReporter under fixed event names. The
 * UI and service activity reports are throttled through timestamps kept in PreferenceStore: each
 * reads its last send time and writes the current time only after reporting, so a skipped call
 * leaves the stored time unchanged. Both map the caller's network code through netType.
 */
package com.drarivik.kwifi.utils;

import com.drarivik.common.kinfoc.KinfocReporter;
import com.drarivik.kwifi.viewdata.ApViewData;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public final class ReportHelper {
	/**
	 * Sends one speed-test record. auth, the security type, goes out under the key "auth".
	 */
	public static void reportSpeedTest(int aspeed, int auth, int tstate, String ssid,
            String macid, int freeType) {
        Map<String, String> values = new HashMap<String, String>();
        values.put("avgspeed", Integer.toString(aspeed));
        values.put("tstate", Integer.toString(tstate));
        values.put("ssid", ssid);
        values.put("macid", macid);
        // Each coordinate calls getScaledLocation again, so x and y come from two separate
        // location reads.
        values.put("x", Integer.toString(LocationHelper.getScaledLocation().longitude));
        values.put("y", Integer.toString(LocationHelper.getScaledLocation().latitude));
        values.put("auth", Integer.toString(auth));
        values.put("free_type", Integer.toString(freeType));
        KinfocReporter.report(values, "mwifi_speed_test", false);
    }
	
	public static void reportWifiItem(ApViewData apViewData) {
        if (apViewData == null)
            return;
    }
	
    public static void reportFunctionView(int view) {
        Map<String, String> values = new HashMap<String, String>();
        values.put("view", Integer.toString(view));
        KinfocReporter.report(values, "mwifi_function_view", false);
    }
    
    public static void reportUiActive(int net, int from) {
    	// At most one report per 300000 ms (five minutes). Example: last send at 10:00, a call at
    	// 10:04 is dropped, a call at 10:06 is sent and stores 10:06.
    	long lastReportTime = PreferenceStore.getLong("last_report_UI_active"); 
    	long timeNow = System.currentTimeMillis();
    	long deltaReport = timeNow - lastReportTime;
    	if (deltaReport > 300000) {
    		int net_type = netType(net);
            Map<String, String> values = new HashMap<String, String>();
            values.put("net", Integer.toString(net_type));
            values.put("source", String.valueOf(from));

            KinfocReporter.report(values, "mwifi_ui_active", true);
    		
    		PreferenceStore.putLong("last_report_UI_active", timeNow);
    	}
    }
    
    public static void reportServiceActive(int net, int from) {
    	long lastReportTime = PreferenceStore.getLong("last_report_service_active"); 
    	long timeNow = System.currentTimeMillis();
    	long deltaReport = timeNow - lastReportTime;
    	
    	// The calendar starts at the current time, so day1 is today's day of year; it is then
    	// moved to the last send time to read day2.
    	Calendar cal = Calendar.getInstance();   
    	int day1 = cal.get(Calendar.DAY_OF_YEAR);
    	cal.setTimeInMillis(lastReportTime);
    	int day2 = cal.get(Calendar.DAY_OF_YEAR);
    	
    	// Sends when the day changed or more than 14400000 ms (four hours) have passed. Example:
    	// last send 23:30, call at 00:10 the next day is only 40 minutes later but sends because
    	// the day differs.
    	if (day2 != day1 || deltaReport > (3600000 * 4)) {
    		int net_type = netType(net);
            Map<String, String> values = new HashMap<String, String>();
            values.put("net", Integer.toString(net_type));
            values.put("source", String.valueOf(from));

            KinfocReporter.report(values, "mwifi_service_active", true);
    		
    		PreferenceStore.putLong("last_report_service_active", timeNow);
    	}
    }
    
    /**
     * Maps -1 to 1, 0 to 3 and any other value to 2.
     */
    private static int netType(int net) {
    	if (net == -1)
    		return 1;
    	else if (net == 0)
    		return 3;
    	else
    		return 2;
    }
    
    public static void reportInstall(int reInstall) {
        Map<String, String> values = new HashMap<String, String>();
        values.put("reinstall", Integer.toString(reInstall));
        KinfocReporter.report(values, "mwifi_install", true);
    }
}
