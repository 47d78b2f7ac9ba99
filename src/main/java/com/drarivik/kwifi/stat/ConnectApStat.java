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
        String password = item.wifiItem.getPassword();
        if (StringUtils.isEmpty(password) && (item.wifiItem.getAuthType() != 0))
            password = ApDao.queryPassword(item.wifiItem.getSsid(), item.wifiItem.getAuthType());
        put("manual", item.manual);
        put("newpwd", item.newPassword);
        put("macid", item.wifiItem.getMacId());
        put("ssid", item.wifiItem.getSsid());
        put("auth", item.wifiItem.getAuthType());
        put("rssi", item.wifiItem.getSignalLevel(100, 1));
        put("paused", item.paused);
        put("pwd", TextUtils.isEmpty(password) ? "": Md5Util.stringMd5(password));
        put("free_type", WifiUtils.getItemKind(item.wifiItem));

        EncodedLocation builder = WifiUtils.getEncodedLocation();
        put("x", builder.longitude);
        put("y", builder.latitude);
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
