package com.drarivik.kwifi.viewdata;

import android.os.Parcel;

import com.drarivik.kwifi.interfaces.IKWiFiInfo;
import com.drarivik.kwifi.logic.KAPProducerMgr;
import com.drarivik.kwifi.logic.apscan.SrvAPInfo;

/**
 * A network the user entered by hand (AddWiFiNetwork): no BSSID, and the network id -1 (not
 * saved). It is written with IKWiFiInfo.parcelWriter and so read back by IKWiFiInfo.CREATOR,
 * which the class inherits.
 */
public class LocalWifiInfo implements IKWiFiInfo {
	/** The producer; the caller sets it, null until then. */
	public KAPProducerMgr.KProducerInfo producerInfo;
	private final SrvAPInfo srvInfo = new SrvAPInfo();

	/** type is the security type (0 open, 1 WEP, 5 WPA/WPA2). */
	public LocalWifiInfo(String ssid, String pwd, int type) {
		srvInfo.ssid = ssid;
		srvInfo.encType = type;
		// The password travels in the server record, where getPassword reads it back.
		srvInfo.password = pwd;
	}

	@Override
	public String getSsid() {
		return srvInfo.ssid;
	}

	@Override
	public String getBssid() {
		return null;
	}

	@Override
	public int getAuthType() {
		return srvInfo.encType;
	}

	@Override
	public String getServerId() {
		return srvInfo.srvId;
	}

	/** The password, or the server password when it is empty, as IKWiFiInfoImpl reads it back. */
	@Override
	public String getPassword() {
		String pwd = srvInfo.password;
		return pwd != null && pwd.length() != 0 ? pwd : srvInfo.srvPassword;
	}

	@Override
	public int getUserCount() {
		return srvInfo.userCount;
	}

	@Override
	public String getProviderId() {
		return srvInfo.providerId;
	}

	/** Not seen in a scan, so no signal: the scanner's "unknown" level. */
	@Override
	public int getLevel() {
		return -9999;
	}

	@Override
	public int getFlags() {
		return 0;
	}

	@Override
	public int getRouter() {
		return srvInfo.router;
	}

	/**
	 * The scanner's hidden-SSID flag. A network typed in by hand may not broadcast its name, so
	 * it is connected to as hidden.
	 */
	@Override
	public boolean isHiddenSsid() {
		return true;
	}

	@Override
	public int getNetworkId() {
		return -1;
	}

	/** Only a server password counts, as in KWifiInfo; a typed password does not. */
	@Override
	public boolean hasServerPassword() {
		return false;
	}

	@Override
	public SrvAPInfo getSrvInfo() {
		return srvInfo;
	}

	@Override
	public KAPProducerMgr.KProducerInfo getProducerInfo() {
		return producerInfo;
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
