/*
 * Static helpers that read device facts through Android system services: the screen size, a
 * numeric code for the active network, the Wi-Fi gateway as dotted text, and the Android ID, plain
 * or zero-padded. The screen size is cached in two static fields. initScreenSize must run with a
 * Context before getScreenWidth or getScreenHeight return nonzero values. The other methods keep
 * no state, and the Android ID methods read through the KWifiApplication instance instead of a
 * passed Context.
 */
package com.drarivik.kwifi.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import com.drarivik.kwifi.logic.KWifiApplication;

import java.lang.reflect.Method;
import java.util.Locale;

public final class PhoneInfo {

    /**
     * Screen size in the display's natural orientation (rotation 0), filled by initScreenSize and
     * 0 until then.
     */
    private static int screenWidth;
    private static int screenHeight;

    public static void initScreenSize(Context context) {
        // Measures only while the cached height is unset, so later calls keep the first result
        // even after the device rotates.
        if (screenHeight <= 0 || screenHeight <= 0) {
            Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            try {
                // getRotation is looked up by reflection. If the lookup or the call fails, the
                // catch falls back to getOrientation.
                Method getRotation = Display.class.getMethod("getRotation");
                int r = Integer.parseInt((getRotation.invoke(display)).toString());
                // At 0 or 180 degrees the reported width and height already match the natural
                // orientation. At 90 or 270 they are swapped back, e.g. a 1920x1080 reading at
                // ROTATION_90 is stored as width 1080 and height 1920.
                if (Surface.ROTATION_0 == r || Surface.ROTATION_180 == r) {
                    screenWidth = display.getWidth();
                    screenHeight = display.getHeight();
                } else {
                    screenWidth = display.getHeight();
                    screenHeight = display.getWidth();
                }
            } catch (Exception e) {

                // In the fallback, a getOrientation() result equal to
                // Configuration.ORIENTATION_PORTRAIT (1) is treated as rotated, and the dimensions
                // are swapped.
                if (display.getOrientation() == Configuration.ORIENTATION_PORTRAIT) {
                    screenWidth = display.getHeight();
                    screenHeight = display.getWidth();
                } else {
                    screenWidth = display.getWidth();
                    screenHeight = display.getHeight();
                }

            }
        }
    }

    public static int getScreenWidth() {
        // Logs an error but still returns 0 when initScreenSize has not filled the cache.
        if (screenWidth == 0) {
            Log.e("PhoneInfoUtils", "您需要调用 parseScreenInfo()后才能获得宽度");
        }
        return screenWidth;
    }

    public static int getScreenHeight() {
        if (screenHeight == 0) {
            Log.e("PhoneInfoUtils", "您需要调用 parseScreenInfo()后才能获得高度");
        }
        return screenHeight;
    }

    /**
     * Returns -1 when there is no active network. Returns 0 for Wi-Fi, when there is no
     * TelephonyManager, or for a non-Wi-Fi network without extra info. Otherwise it returns 3 when
     * the lowercased extra info contains "wap", 2 when it equals "cmnet", and 1 for anything else.
     */
    public static int getNetworkType(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkinfo = connectivityManager.getActiveNetworkInfo();
        TelephonyManager telephonyManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);

        // Checked before the network, so a device without telephony reports 0 even when it is
        // offline.
        if (telephonyManager == null) {
            return 0;
        }

        if (networkinfo == null) {
            return -1;
        }

        int type = networkinfo.getType();
        if (type == ConnectivityManager.TYPE_WIFI) {
            return 0;
        } else {
            if (networkinfo.getExtraInfo() == null) {
                return 0;
            }

            // "wap" is tested first, so "x.wap" gives 3. "CMNET" lowercases to "cmnet" and gives
            // 2, while "3gnet" falls through to 1.
            if (networkinfo.getExtraInfo() != null
                    && networkinfo.getExtraInfo().toLowerCase(Locale.getDefault()).contains("wap")) {
                return 3;
            }

            if (networkinfo.getExtraInfo() != null
                    && networkinfo.getExtraInfo().toLowerCase(Locale.getDefault()).equals("cmnet")) {
                return 2;
            } else {
                return 1;
            }
        }
    }

    public static String getGatewayIp(Context context) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if (wifiManager != null) {
            DhcpInfo dhcpInfo = wifiManager.getDhcpInfo();
            if (dhcpInfo != null) {
                int gateway = dhcpInfo.gateway;
                return new StringBuilder().append(gateway & 0xFF).append(".")
                        .append((gateway >> 8) & 0xFF).append(".")
                        .append((gateway >> 16) & 0xFF).append(".")
                        .append((gateway >> 24) & 0xFF).toString();
            }
        }
        // Returns null only when the Wi-Fi service or its DhcpInfo is unavailable.
        return null;
    }

    public static String getAndroidId() {
        String androidId;
        // Any Throwable, including a missing application instance, yields an empty string; the
        // setting itself can still come back null.
        try {
            androidId = Settings.System.getString(KWifiApplication.getInstance().getContentResolver(),
                    Settings.Secure.ANDROID_ID);
        } catch (Throwable e) {
            androidId = "";
        }
        return androidId;
    }

    public static String getPaddedAndroidId() {
        String androidId = getAndroidId();
        int oldLen = androidId != null ? androidId.length() : 0;
        StringBuilder sb = new StringBuilder();
        // Left-pads with '0' up to 32 characters. A 16-character id gets 16 zeros in front, a null
        // id becomes 32 zeros, and an id of 32 or more characters is returned unchanged.
        for (int i = 0; i < 32 - oldLen; i++) {
            sb.append('0');
        }
        if (androidId != null) {
            sb.append(androidId);
        }
        return sb.toString();
    }

}
