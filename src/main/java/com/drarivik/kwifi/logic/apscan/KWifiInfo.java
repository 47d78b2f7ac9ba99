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
     * Only hasKey tolerates a null srvInfo; getHost, getDisplayName, getSignal, getVendor and
     * getSpeed read it directly, so it must be set first.
     */
    public SrvAPInfo srvInfo = null;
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
     * Stays -1 unless a saved WifiConfiguration matches this entry in APScanner.applyWifiConfigs.
     */
    public int networkId = -1;

    /**
     * 是否是隐藏网络
     */
    public boolean hiddenSsid = false;

    /**
     * The interface getters map to fields by this class's own pairing: getMac returns ssid, getKey
     * bssid, getIndex flags, getFlags networkId and isShared hiddenSsid.
     */
    @Override
    public final String getMac() {
        return ssid;
    }

    @Override
    public final String getKey() {
        return bssid;
    }

    @Override
    public final int getAuthType() {
        return encType;
    }

    @Override
    public final String getHost() {
        return this.srvInfo.srvId;
    }

    @Override
    public final String getDisplayName() {
        // The user's own password wins; the server password is used only when it is null or empty.
        String pwd = this.srvInfo.password;
        if (null == pwd || pwd.length() == 0) {
            pwd = this.srvInfo.srvPassword;
        }
        return pwd;
    }

    @Override
    public final int getSignal() {
        return this.srvInfo.userCount;
    }

    @Override
    public final String getVendor() {
        return this.srvInfo.providerId;
    }

    @Override
    public final boolean hasKey() {
        return null != this.srvInfo && !StringUtils.isEmpty(this.srvInfo.srvPassword);
    }

    @Override
    public final int getLevel() {
        return this.level;
    }

    @Override
    public final int getIndex() {
        return this.flags;
    }

    @Override
    public final int getSpeed() {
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
    public final boolean isShared() {
        return this.hiddenSsid;
    }

    @Override
    public final int getFlags() {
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
