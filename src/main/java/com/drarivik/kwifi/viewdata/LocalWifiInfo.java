package com.drarivik.kwifi.viewdata;

import android.os.Parcel;

import com.drarivik.kwifi.interfaces.IKWiFiInfo;
import com.drarivik.kwifi.logic.KAPProducerMgr;
import com.drarivik.kwifi.logic.apscan.SrvAPInfo;

/**
 * A network the user entered by hand (AddWiFiNetwork). It pairs the IKWiFiInfo getters with its
 * fields as the scanner's KWifiInfo does: getMac is the SSID, getKey the BSSID (none here),
 * getAuthType the security type, getDisplayName the password and getFlags the network id (-1,
 * not saved). It is written with IKWiFiInfo.parcelWriter and so read back by IKWiFiInfo.CREATOR,
 * which the class inherits.
 */
public class LocalWifiInfo implements IKWiFiInfo {
	/** The producer; the caller sets it, null until then. */
	public KAPProducerMgr.KProducerInfo c;
	private final SrvAPInfo srvInfo = new SrvAPInfo();

	/** type is the security type (0 open, 1 WEP, 5 WPA/WPA2). */
	public LocalWifiInfo(String ssid, String pwd, int type) {
		srvInfo.ssid = ssid;
		srvInfo.encType = type;
		// The password travels in the server record, where getDisplayName reads it back.
		srvInfo.password = pwd;
	}

	@Override
	public String getMac() {
		return srvInfo.ssid;
	}

	@Override
	public String getKey() {
		return null;
	}

	@Override
	public int getAuthType() {
		return srvInfo.encType;
	}

	@Override
	public String getHost() {
		return srvInfo.srvId;
	}

	/** The password, or the server password when it is empty, as IKWiFiInfoImpl reads it back. */
	@Override
	public String getDisplayName() {
		String pwd = srvInfo.password;
		return pwd != null && pwd.length() != 0 ? pwd : srvInfo.srvPassword;
	}

	@Override
	public int getSignal() {
		return srvInfo.userCount;
	}

	@Override
	public String getVendor() {
		return srvInfo.providerId;
	}

	/** Not seen in a scan, so no signal: the scanner's "unknown" level. */
	@Override
	public int getLevel() {
		return -9999;
	}

	@Override
	public int getIndex() {
		return 0;
	}

	@Override
	public int getSpeed() {
		return srvInfo.router;
	}

	/**
	 * The scanner's hidden-SSID flag. A network typed in by hand may not broadcast its name, so
	 * it is connected to as hidden.
	 */
	@Override
	public boolean isShared() {
		return true;
	}

	@Override
	public int getFlags() {
		return -1;
	}

	/** Only a server password counts, as in KWifiInfo; a typed password does not. */
	@Override
	public boolean hasKey() {
		return false;
	}

	@Override
	public SrvAPInfo getSrvInfo() {
		return srvInfo;
	}

	@Override
	public KAPProducerMgr.KProducerInfo getProducerInfo() {
		return c;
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
