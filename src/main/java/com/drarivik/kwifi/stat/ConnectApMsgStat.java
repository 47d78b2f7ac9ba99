package com.drarivik.kwifi.stat;

public final class ConnectApMsgStat extends StatReport
{
    public static byte DEFAULT_VALUE = 0;
    public static byte FLAG_ON       = 1;
    public static byte FLAG_ALT      = 2;

	public ConnectApMsgStat(String ssid, String bssid, String capabilities, int speedtest, int signal, short appRunning, byte isNewConnect, byte memSize, int pingTime, byte connect_type)
    {
        super("mwifi_connect_apmsg");
        resetDefaults();
        put("ssid",         ssid);
        put("bssid",        bssid);
        put("capabilities", capabilities);
        put("speedtest",    speedtest);
        put("signal",       signal);
        put("app_run",      appRunning);
        put("isnewconnect", (short) isNewConnect);
        put("mensize",      (short) memSize);
        put("pingtime",     pingTime);
        put("connect_type", (short) connect_type);
    }

    @Override
    public final void resetDefaults()
    {
        put("ssid",         (short) DEFAULT_VALUE);
        put("bssid",        (short) DEFAULT_VALUE);
        put("capabilities", (short) DEFAULT_VALUE);
        put("speedtest",    (short) DEFAULT_VALUE);
        put("signal",       (short) DEFAULT_VALUE);
        put("app_run",      (short) DEFAULT_VALUE);
        put("isnewconnect", (short) DEFAULT_VALUE);
        put("mensize",      (short) DEFAULT_VALUE);
        put("pingtime",     (short) DEFAULT_VALUE);
        put("connect_type", (short) DEFAULT_VALUE);
        
    }
}
