/*
 * Stored and server-side data for one AP, mirroring the columns that ApDao and LocalScanner read
 * and write. It is parcelable so it can cross process boundaries. The no-argument and BaseApInfo
 * constructors start from defaults with id -1, meaning not yet stored. The copy constructor
 * duplicates every field, and the Parcel constructor reads fields in the order writeToParcel
 * writes them.
 */
package com.drarivik.kwifi.logic.apscan;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 保存AP信息，AP是否被分享，共享率，速度等的信息
 */
public class SrvAPInfo extends BaseApInfo implements Parcelable {
    /**
     * id
     */
    public long id;
    /**
     * 服务器上的id
     */
    public String srvId;
    /**
     * 用户密码
     */
    public String password;
    /**
     * 服务器的创建者密码
     */
    public String srvPassword;
    /**
     * AP 服务端标记
     */
    public int serverFlags;
    /**
     * AP的热度
     */
    public int userCount;
    /**
     * 连接状态
     */
    public int status;
    /**
     * 是不是用户自己分享的网络
     */
    public boolean mySharing;
    /**
     * AP创建者的id
     */
    public String providerId;
    /**
     * 备注
     */
    public String remark;
    /**
     * 连接次数
     */
    public int connectTimes;
    /**
     * 最大速度
     */
    public int maxSpeed;

    /**
     * Stored in the tips_times and cloud_sync columns; cloudSync is stored as 1 or 0.
     */
    public int tipsTimes;
    public boolean cloudSync;

    /**
     * 路由信息
     */
    public int router;

    /**
     * 状态信息
     */
    public int state;

    /**
     * Leaves ssid, bssid, encType and location at Java defaults (null and 0).
     */
    public SrvAPInfo() {
        this.resetDefaults();
    }

    /**
     * Copies identity and location from any BaseApInfo, such as a KWifiInfo. Server fields stay at
     * their defaults, so id is -1 until the AP is stored.
     */
    public SrvAPInfo(BaseApInfo from) {
        this.resetDefaults();
        this.ssid = from.ssid;
        this.bssid = from.bssid;
        this.encType = from.encType;
        this.state = 1;
        this.locationX = from.locationX;
        this.locationY = from.locationY;
        this.accuracy = from.accuracy;
    }

    /**
     * id -1 is the not-stored marker that saveNewAps and ApDao.saveServerInfo check; maxSpeed
     * starts at -1 rather than 0.
     */
    private void resetDefaults() {
        this.id = -1;
        this.srvId = null;
        this.password = null;
        this.srvPassword = null;
        this.serverFlags = 0;
        this.userCount = 0;
        this.status = 0;
        this.mySharing = false;
        this.providerId = null;
        this.remark = null;
        this.connectTimes = 0;
        this.maxSpeed = -1;
        this.tipsTimes = 0;
        this.cloudSync = false;
        this.router = 0;
        this.state = 1;
    }

    /**
     * With a null argument no field is set, so every field keeps its Java default and id is 0
     * rather than -1.
     */
    public SrvAPInfo(SrvAPInfo from) {
        if (null != from) {
            this.id = from.id;
            this.ssid = from.ssid;
            this.bssid = from.bssid;
            this.encType = from.encType;
            this.srvId = from.srvId;
            this.password = from.password;
            this.srvPassword = from.srvPassword;
            this.serverFlags = from.serverFlags;
            this.userCount = from.userCount;
            this.status = from.status;
            this.mySharing = from.mySharing;
            this.providerId = from.providerId;
            this.remark = from.remark;
            this.connectTimes = from.connectTimes;
            this.maxSpeed = from.maxSpeed;
            this.tipsTimes = from.tipsTimes;
            this.cloudSync = from.cloudSync;
            this.router = from.router;
            this.state = from.state;
            this.locationX = from.locationX;
            this.locationY = from.locationY;
            this.accuracy = from.accuracy;
        }
    }

    /**
     * Reads must follow writeToParcel's order exactly. ssid, bssid and encType are not in the
     * parcel, so they come back as null and 0. Booleans travel as ints, where 1 means true.
     */
    public SrvAPInfo(Parcel in) {
        this.id = in.readLong();
        this.srvId = in.readString();
        this.password = in.readString();
        this.srvPassword = in.readString();
        this.serverFlags = in.readInt();
        this.userCount = in.readInt();
        this.status = in.readInt();
        this.mySharing = in.readInt() == 1;
        this.providerId = in.readString();
        this.remark = in.readString();
        this.connectTimes = in.readInt();
        this.maxSpeed = in.readInt();
        this.tipsTimes = in.readInt();
        this.cloudSync = in.readInt() == 1;
        this.router = in.readInt();
        this.state = in.readInt();
        this.locationX = in.readInt();
        this.locationY = in.readInt();
        this.accuracy = in.readFloat();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * This order defines the parcel layout; a new field must be written and read at the same
     * position in both places.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(srvId);
        dest.writeString(password);
        dest.writeString(srvPassword);
        dest.writeInt(serverFlags);
        dest.writeInt(userCount);
        dest.writeInt(status);
        dest.writeInt(mySharing ? 1 : 0);
        dest.writeString(providerId);
        dest.writeString(remark);
        dest.writeInt(connectTimes);
        dest.writeInt(maxSpeed);
        dest.writeInt(tipsTimes);
        dest.writeInt(cloudSync ? 1 : 0);
        dest.writeInt(router);
        dest.writeInt(state);
        dest.writeInt(locationX);
        dest.writeInt(locationY);
        dest.writeFloat(accuracy);
    }

    /**
     * Parcelable needs this CREATOR to rebuild instances and arrays on the receiving side.
     */
    public static final Parcelable.Creator<SrvAPInfo> CREATOR = new Parcelable.Creator<SrvAPInfo>() {
        @Override
        public SrvAPInfo createFromParcel(Parcel in) {
            return new SrvAPInfo(in);
        }

        @Override
        public SrvAPInfo[] newArray(int size) {
            return new SrvAPInfo[size];
        }
    };
}
