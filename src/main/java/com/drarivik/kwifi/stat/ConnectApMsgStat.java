/*
 * Builds one mwifi_connect_apmsg report in its constructor. Every field is first reset to the byte
 * default and then overwritten with the given connection details, such as SSID, BSSID, speed test,
 * signal and ping time.
 */
package com.drarivik.kwifi.stat;

public final class ConnectApMsgStat extends StatReport
{
    public static byte DEFAULT_VALUE = 0;
    public static byte FLAG_ON       = 1;
    public static byte FLAG_ALT      = 2;

	public ConnectApMsgStat(String ssid, String bssid, String capabilities, int speedtest, int signal, short appRunning, byte isNewConnect, byte memSize, int pingTime, byte connect_type)
    {
        super("mwifi_connect_apmsg");
        // The reset comes first so the puts below replace its defaults; all ten keys it sets are
        // written again here.
        resetDefaults();
        put("ssid",         ssid);
        put("bssid",        bssid);
        put("capabilities", capabilities);
        put("speedtest",    speedtest);
        put("signal",       signal);
        put("app_run",      appRunning);
        put("isnewconnect", isNewConnect);
        put("mensize",      memSize);
        put("pingtime",     pingTime);
        put("connect_type", connect_type);
    }

    @Override
    public final void resetDefaults()
    {
        // Every field, including SSID and BSSID, defaults to the byte value DEFAULT_VALUE rather
        // than an empty string.
        put("ssid",         DEFAULT_VALUE);
        put("bssid",        DEFAULT_VALUE);
        put("capabilities", DEFAULT_VALUE);
        put("speedtest",    DEFAULT_VALUE);
        put("signal",       DEFAULT_VALUE);
        put("app_run",      DEFAULT_VALUE);
        put("isnewconnect", DEFAULT_VALUE);
        put("mensize",      DEFAULT_VALUE);
        put("pingtime",     DEFAULT_VALUE);
        put("connect_type", DEFAULT_VALUE);
        
    }
}
