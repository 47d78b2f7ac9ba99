/*
 * Typed read and write wrappers over one SharedPreferences file named "propertis", opened from the
 * KWifiApplication instance on every call. Every accessor is static synchronized, so within one
 * process these calls run one at a time on the class lock. Writes use commit, which blocks until
 * the value is saved and reports whether it succeeded. Readers fall back to fixed defaults when a
 * key is absent, and two helpers build on them for the notified access point and a counter.
 */
package com.drarivik.kwifi.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.drarivik.kwifi.logic.KWifiApplication;

public final class PreferenceStore {

    /**
     * Writes synchronously, and a false return means the value was not persisted; every put method
     * follows this pattern.
     */
    public static synchronized boolean putString(String key, String value) {
        SharedPreferences sp = KWifiApplication.getInstance().getSharedPreferences("propertis", Context.MODE_PRIVATE |
                Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(key, value);
        return editor.commit();
    }

    public static synchronized boolean putInt(String key, int value) {
        SharedPreferences sp = KWifiApplication.getInstance().getSharedPreferences("propertis", Context.MODE_PRIVATE |
                Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(key, value);
        return editor.commit();
    }

    public static synchronized boolean putBoolean(String key, boolean value) {
        SharedPreferences sp = KWifiApplication.getInstance().getSharedPreferences("propertis", Context.MODE_PRIVATE |
                Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(key, value);
        return editor.commit();
    }

    public static synchronized boolean putLong(String key, long value) {
        SharedPreferences sp = KWifiApplication.getInstance().getSharedPreferences("propertis", Context.MODE_PRIVATE |
                Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = sp.edit();
        editor.putLong(key, value);
        return editor.commit();
    }

    public static synchronized String getString(String key) {
        SharedPreferences sp = KWifiApplication.getInstance().getSharedPreferences("propertis", Context.MODE_PRIVATE |
                Context.MODE_MULTI_PROCESS);
        // A missing key returns the four-character string "null", not a Java null. Callers must
        // compare with that text or use getStringOrDefault.
        return sp.getString(key, "null");
    }

    public static synchronized String getStringOrDefault(String key, String defValue) {
        SharedPreferences sp = KWifiApplication.getInstance().getSharedPreferences("propertis", Context.MODE_PRIVATE |
                Context.MODE_MULTI_PROCESS);
        return sp.getString(key, defValue);
    }

    /**
     * An absent key reads as 0. Like every typed getter here, reading a key stored under another
     * type makes SharedPreferences throw ClassCastException.
     */
    public static synchronized int getInt(String key) {
        SharedPreferences sp = KWifiApplication.getInstance().getSharedPreferences("propertis", Context.MODE_PRIVATE |
                Context.MODE_MULTI_PROCESS);
        return sp.getInt(key, 0);
    }

    public static synchronized boolean getBoolean(String key) {
        SharedPreferences sp = KWifiApplication.getInstance().getSharedPreferences("propertis", Context.MODE_PRIVATE |
                Context.MODE_MULTI_PROCESS);
        return sp.getBoolean(key, false);
    }

    /**
     * Same lookup and the same false default as getBoolean.
     */
    public static synchronized boolean getBooleanFlag(String key) {
        SharedPreferences sp = KWifiApplication.getInstance().getSharedPreferences("propertis", Context.MODE_PRIVATE |
                Context.MODE_MULTI_PROCESS);
        return sp.getBoolean(key, false);
    }

    public static synchronized long getLong(String key) {
        SharedPreferences sp = KWifiApplication.getInstance().getSharedPreferences("propertis", Context.MODE_PRIVATE |
                Context.MODE_MULTI_PROCESS);
        return sp.getLong(key, 0L);
    }

    public static synchronized long getLongOrDefault(String key, long defaultVal) {
        SharedPreferences sp = KWifiApplication.getInstance().getSharedPreferences("propertis", Context.MODE_PRIVATE |
                Context.MODE_MULTI_PROCESS);
        return sp.getLong(key, defaultVal);
    }


    /**
     * Builds the ApInfo from two separate keys. If they were never stored, the result has ssid
     * "null" and authType 0.
     */
    public static ApInfo loadNotifiedAp() {
        return new ApInfo(getString("APSpeedTestedFromNoti_ssid"),
                getInt("APSpeedTestedFromNoti_auth"));
    }

    public static void incrementApMsgCheckedCount() {
        // The read and the write are two separate locked calls. Starting from an absent key, the
        // stored value becomes 1.
        putInt("apmsg_checked_count", getInt("apmsg_checked_count") + 1);
    }

}
