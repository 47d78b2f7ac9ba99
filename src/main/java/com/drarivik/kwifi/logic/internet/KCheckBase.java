package com.drarivik.kwifi.logic.internet;

import android.net.DhcpInfo;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * One internet check of one network. state: 1 checking, 2/5/6/7 online (safe, common, warning,
 * danger), 3 no internet, 4/8 login needed (8 for a local portal), -1 unknown.
 */
public final class KCheckBase implements Parcelable {
	public String ssid;
	public String bssid;
	public int authType;
	public int state = -1;
	public boolean portal;
	public boolean pingOk;
	public KSecurityInfo securityInfo;
	public DhcpInfo dhcpInfo;
	private long startTime;

	public KCheckBase(String ssid, String bssid, int authType, DhcpInfo dhcpInfo) {
		this.ssid = ssid;
		this.bssid = bssid;
		this.authType = authType;
		this.dhcpInfo = dhcpInfo;
		this.startTime = System.currentTimeMillis();
	}

	/** A copy for the check threads; isSame tells it from a later check of the same network. */
	public KCheckBase(KCheckBase from) {
		this(from.ssid, from.bssid, from.authType, from.dhcpInfo);
		this.state = from.state;
		this.portal = from.portal;
		this.pingOk = from.pingOk;
		this.securityInfo = from.securityInfo;
		this.startTime = from.startTime;
	}

	private KCheckBase(Parcel in) {
		this(in.readString(), in.readString(), in.readInt(),
				in.readParcelable(DhcpInfo.class.getClassLoader()));
		this.state = in.readInt();
		this.portal = in.readInt() != 0;
		this.pingOk = in.readInt() != 0;
		this.securityInfo = in.readParcelable(KSecurityInfo.class.getClassLoader());
		this.startTime = in.readLong();
	}

	public static final Creator<KCheckBase> CREATOR = new Creator<KCheckBase>() {
		@Override
		public KCheckBase createFromParcel(Parcel in) {
			return new KCheckBase(in);
		}

		@Override
		public KCheckBase[] newArray(int size) {
			return new KCheckBase[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(ssid);
		out.writeString(bssid);
		out.writeInt(authType);
		out.writeParcelable(dhcpInfo, flags);
		out.writeInt(state);
		out.writeInt(portal ? 1 : 0);
		out.writeInt(pingOk ? 1 : 0);
		out.writeParcelable(securityInfo, flags);
		out.writeLong(startTime);
	}

	/** Same network: SSID, BSSID and security type. */
	public boolean isSameNetwork(KCheckBase other) {
		return other != null && authType == other.authType && equal(ssid, other.ssid)
				&& equal(bssid, other.bssid);
	}

	/** The same check: same network, started at the same time. */
	public boolean isSame(KCheckBase other) {
		return isSameNetwork(other) && startTime == other.startTime;
	}

	private static boolean equal(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public String getSsid() {
		return ssid;
	}

	public String getBssid() {
		return bssid;
	}

	public int getAuthType() {
		return authType;
	}

	public long getStartTime() {
		return startTime;
	}
}
