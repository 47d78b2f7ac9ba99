/*
 * Records one connection attempt for the mwifi_connect_ap report. fill copies from an ApViewData
 * the access point's identity, security type, signal, state flags, password digest, item kind and
 * encoded location. setError and setConnectTime add the outcome afterwards.
 */
package com.drarivik.kwifi.stat;

import android.text.TextUtils;

import com.drarivik.kwifi.logic.apscan.ApDao;
import com.drarivik.kwifi.utils.EncodedLocation;
import com.drarivik.kwifi.utils.Md5Util;
import com.drarivik.kwifi.utils.StringUtils;
import com.drarivik.kwifi.utils.WifiUtils;
import com.drarivik.kwifi.viewdata.ApViewData;

public final class ConnectApStat extends StatReport
{
    public ConnectApStat()
    {
        super("mwifi_connect_ap");
    }

    public final void fill(ApViewData item)
    {
        String password = item.item.getPassword();
        // When the item carries no password and its security type is not 0, the stored password
        // for that SSID and type is looked up instead.
        if (StringUtils.isEmpty(password) && (item.item.getSecurityType() != 0))
            password = ApDao.queryPassword(item.item.getSsid(), item.item.getSecurityType());
        put("manual", item.connectStarted);
        put("newpwd", item.userInputPassword);
        put("macid", item.item.getBssid());
        put("ssid", item.item.getSsid());
        put("auth", item.item.getSecurityType());
        put("rssi", item.item.getSignalPercent(100, 1));
        put("paused", item.paused);
        // Only an MD5 digest of the password is reported, or an empty string when no password was
        // found.
        put("pwd", TextUtils.isEmpty(password) ? "": Md5Util.stringMd5(password));
        put("free_type", WifiUtils.getItemKind(item.item));

        EncodedLocation location = WifiUtils.getEncodedLocation();
        // Longitude goes to x and latitude goes to y.
        put("x", location.longitude);
        put("y", location.latitude);
    }

    @Override
    public final void resetDefaults()
    {
        put("manual", false);
        put("newpwd", false);
        put("err", 0);
        put("macid", "");
        put("ssid", "");
        put("auth", 0);
        put("ctime", 0L);
        put("rssi", 0);
        put("paused", false);
        put("pwd", "");
        put("free_type", 0);
        put("x", 0);
        put("y", 0);
        super.resetDefaults();
    }

    public final void setError(int error)
    {
        put("err", error);
    }

    public final void setConnectTime(long time)
    {
        put("ctime", time);
    }
}
