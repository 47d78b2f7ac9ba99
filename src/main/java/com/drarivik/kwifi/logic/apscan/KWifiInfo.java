/*
 * One scanned access point as exposed to clients through IKWiFiInfo. It combines scan-side fields
 * (level, flags, hiddenSsid, networkId, producerInfo) with a SrvAPInfo holding stored and server
 * data. APScanner fills it in stages, and most getters read straight through to srvInfo.
 */
package com.drarivik.kwifi.logic.apscan;

import android.os.Parcel;

import com.drarivik.kwifi.interfaces.IKWiFiInfo;
import com.drarivik.kwifi.logic.KAPProducerMgr;
import com.drarivik.kwifi.utils.StringUtils;

/**
 * AP的名字，MAC地址，加密方式等信息
 */
public class KWifiInfo extends BaseApInfo implements IKWiFiInfo {

    /**
     * Only hasServerPassword tolerates a null srvInfo; getServerId, getPassword, getUserCount,
     * getProviderId and getRouter read it directly, so it must be set first.
     */
    public SrvAPInfo srvInfo = null;
    /**
     * Null until reportRiskAps looks it up; it stays null when no producer matches.
     */
    public KAPProducerMgr.KProducerInfo producerInfo = null;

    /**
     * 信号强度
     */
    public int level = -9999;
    /**
     * 客户端自己定义的一些标记
     */
    public int flags = 0;

    /**
     * Stays -1 unless applyWifiConfigs finds a saved configuration for this AP.
     */
    public int networkId = -1;

    /**
     * 是否是隐藏网络
     */
    public boolean hiddenSsid = false;

    @Override
    public final String getSsid() {
        return ssid;
    }

    @Override
    public final String getBssid() {
        return bssid;
    }

    @Override
    public final int getAuthType() {
        return encType;
    }

    @Override
    public final String getServerId() {
        return this.srvInfo.srvId;
    }

    @Override
    public final String getPassword() {
        // The user's own password wins. The server password is used when the user's password is
        // null or empty, and the result is null if both are absent.
        String pwd = this.srvInfo.password;
        if (null == pwd || pwd.length() == 0) {
            pwd = this.srvInfo.srvPassword;
        }
        return pwd;
    }

    @Override
    public final int getUserCount() {
        return this.srvInfo.userCount;
    }

    @Override
    public final String getProviderId() {
        return this.srvInfo.providerId;
    }

    @Override
    public final boolean hasServerPassword() {
        // False both when srvInfo is null and when srvPassword is empty.
        return null != this.srvInfo && !StringUtils.isEmpty(this.srvInfo.srvPassword);
    }

    @Override
    public final int getLevel() {
        return this.level;
    }

    @Override
    public final int getFlags() {
        return this.flags;
    }

    @Override
    public final int getRouter() {
        return this.srvInfo.router;
    }

    @Override
    public final KAPProducerMgr.KProducerInfo getProducerInfo() {
        return this.producerInfo;
    }

    @Override
    public final SrvAPInfo getSrvInfo() {
        return this.srvInfo;
    }

    @Override
    public final boolean isHiddenSsid() {
        return this.hiddenSsid;
    }

    @Override
    public final int getNetworkId() {
        return this.networkId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        parcelWriter.write(dest, flags, this);
    }
}
