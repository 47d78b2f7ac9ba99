package com.drarivik.kwifi.viewdata;

import android.os.Parcel;
import android.os.Parcelable;

import com.drarivik.kwifi.interfaces.IKWiFiInfo;
import com.drarivik.kwifi.logic.apscan.SrvAPInfo;
import com.drarivik.kwifi.utils.TextFormatUtils;
import com.drarivik.kwifi.utils.WifiUtils;

/**
 * One AP as the screens show it: the scanner's IKWiFiInfo (getAuthType is the security type),
 * plus its connection state.
 */
public class KWiFiItem implements Parcelable {
	public enum ConnectStatus {
		CONNECTED, CONNECTING, UNCONNECT
	}

	/** getMarkState() of an AP the scanner marked as saved on this device. */
	public static final int MARKED = 0x10;

	public IKWiFiInfo info;
	/** The AP's record from the app's database (server id, password, sharing), or null. */
	public SrvAPInfo cloudInfo;
	private int networkId;
	private ConnectStatus connectStatus = ConnectStatus.UNCONNECT;

	public KWiFiItem(IKWiFiInfo info) {
		this.info = info;
		this.cloudInfo = info.getSrvInfo();
		this.networkId = info.getNetworkId();
	}

	/** Takes the newer scan data of the same AP; the connection state stays. */
	public void updateFrom(KWiFiItem item) {
		this.info = item.info;
		this.cloudInfo = item.cloudInfo;
		this.networkId = item.networkId;
	}

	public String getSsid() {
		return TextFormatUtils.stripQuotes(info.getSsid());
	}

	public String getBssid() {
		return info.getBssid();
	}

	/** 0 open, 1 WEP, 2 WPA/WPA2 (saved), 3 WPA, 4 WPA2, 5 WPA/WPA2, 6 EAP. */
	public int getSecurityType() {
		return info.getAuthType();
	}

	/** The signal in dBm. */
	public int getSignalLevel() {
		return info.getLevel();
	}

	/** The signal on a scale of numLevels steps from base, as WifiUtils.rssiToLevel gives it. */
	public int getSignalPercent(int numLevels, int base) {
		return WifiUtils.rssiToLevel(info.getLevel(), numLevels, base);
	}

	/** The password stored for this AP, or null. */
	public String getPassword() {
		return cloudInfo == null ? null : info.getPassword();
	}

	public boolean hasPassword() {
		String password = getPassword();
		return password != null && password.length() != 0;
	}

	public int getNetworkId() {
		return networkId;
	}

	public void setNetworkId(int networkId) {
		this.networkId = networkId;
	}

	/** A network saved on this device. */
	public boolean isSavedNetwork() {
		return networkId != -1;
	}

	/** Something to delete: a saved network or a stored password. */
	public boolean isDeletable() {
		return isSavedNetwork() || hasPassword();
	}

	/** The same AP: same SSID and security type. */
	public boolean isSameAp(KWiFiItem other) {
		return other != null && getSsid().equals(other.getSsid())
				&& getSecurityType() == other.getSecurityType();
	}

	public ConnectStatus getConnectStatus() {
		return connectStatus;
	}

	public void setConnectStatus(ConnectStatus connectStatus) {
		this.connectStatus = connectStatus;
	}

	public boolean isConnected() {
		return connectStatus == ConnectStatus.CONNECTED;
	}

	public boolean isConnecting() {
		return connectStatus == ConnectStatus.CONNECTING;
	}

	public int getMarkState() {
		return info.getFlags() & MARKED;
	}

	/** 1 when the AP is a cloud router (the database's router column). */
	public int getRouterState() {
		return cloudInfo == null ? 0 : cloudInfo.router;
	}

	/** The AP is known to the share server (it has a server id). */
	public boolean hasServerId() {
		return cloudInfo != null && cloudInfo.srvId != null && cloudInfo.srvId.length() != 0;
	}

	/** The AP's id on the share server, or null. */
	public String getServerId() {
		return cloudInfo == null ? null : cloudInfo.srvId;
	}

	/** This user shares the AP. */
	public boolean isShared() {
		return cloudInfo != null && cloudInfo.mySharing;
	}

	/** Another user's AP on the share server, whose use can be reported to it. */
	public boolean isShareable() {
		return hasServerId() && !isShared();
	}

	protected KWiFiItem(Parcel in) {
		this((IKWiFiInfo) in.readParcelable(KWiFiItem.class.getClassLoader()));
		this.networkId = in.readInt();
		this.connectStatus = ConnectStatus.values()[in.readInt()];
	}

	public static final Creator<KWiFiItem> CREATOR = new Creator<KWiFiItem>() {
		@Override
		public KWiFiItem createFromParcel(Parcel in) {
			return new KWiFiItem(in);
		}

		@Override
		public KWiFiItem[] newArray(int size) {
			return new KWiFiItem[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeParcelable(info, flags);
		dest.writeInt(networkId);
		dest.writeInt(connectStatus.ordinal());
	}
}
