package com.drarivik.kwifi.provider;

import android.net.Uri;

/** Addresses of the kwifi_main rows that WifiDataProvider serves. */
public final class WifiDataContract {
    public static final String AUTHORITY = "com.drarivik.kwifi.provider";
    /** Every AP row of kwifi_main; an insert answers this URI with the new row id appended. */
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/kwifi_main");
    /** The same rows, read for their max_speed column. */
    public static final Uri SPEED_URI = Uri.parse("content://" + AUTHORITY + "/speed");

    private WifiDataContract() {
    }
}
