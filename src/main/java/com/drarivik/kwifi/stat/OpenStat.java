/*
 * Fills a mwifi_open report from a KWiFiItem and whether it is connected: identity, encoded
 * location, password digest, item kind, security type and signal.
 */
package com.drarivik.kwifi.stat;

import android.text.TextUtils;

import com.drarivik.kwifi.logic.apscan.ApDao;
import com.drarivik.kwifi.utils.EncodedLocation;
import com.drarivik.kwifi.utils.Md5Util;
import com.drarivik.kwifi.utils.StringUtils;
import com.drarivik.kwifi.utils.WifiUtils;
import com.drarivik.kwifi.viewdata.KWiFiItem;

public final class OpenStat extends StatReport
{
    public OpenStat()
    {
        super("mwifi_open");
    }

    /**
     * Returns this so the call can be chained, as in new OpenStat().fill(item, true).
     */
    public final OpenStat fill(KWiFiItem item, boolean connected)
    {
        String password = item.getPassword();
        // An empty password on an item whose security type is not 0 falls back to the stored
        // password for that SSID and type.
        if (StringUtils.isEmpty(password) && (item.getSecurityType() != 0))
            password = ApDao.queryPassword(item.getSsid(), item.getSecurityType());
        put("ssid", item.getSsid());
        put("macid", item.getBssid());

        EncodedLocation location = WifiUtils.getEncodedLocation();
        put("x", location.longitude);
        put("y", location.latitude);

        put("pwd", TextUtils.isEmpty(password) ? "": Md5Util.stringMd5(password));
        put("free_type", WifiUtils.getItemKind(item));

        put("connect", connected);
        put("auth", item.getSecurityType());
        put("rssi", item.getSignalPercent(100, 1));

        return this;
    }

    @Override
    public final void resetDefaults()
    {
        put("ssid", "");
        put("macid", "");
        put("x", 0);
        put("y", 0);
        put("pwd", "");
        put("free_type", 0);
        put("connect", false);
        put("auth", 0);
        put("rssi", 0);
        // speed only receives a default here, because fill does not set it.
        put("speed", 0);
        super.resetDefaults();
    }
}
