package com.drarivik.kwifi.logic.internet;

import android.os.Parcel;
import android.os.Parcelable;

/** What the security check found on the connected network. */
public final class KSecurityInfo implements Parcelable {
	/** The internet check's result: 1 online, 2 failed, 3 login needed, 4 portal, -1 none. */
	public int result = -1;
	/** The network's security type, 0 (open) to 6 (EAP). */
	public int securityType;
	/** No other device answers for the gateway's address (no ARP spoofing). */
	public boolean arpSafe = true;
	/** The first DNS server is in a private address range. */
	public boolean privateDns;
	public boolean fake;
	public boolean fishing;
	public boolean knownProducer;
	public boolean trustedProducer;
	/** Which DNS server is blacklisted: 1 the first, 2 the second, 0 unsafe DNS, -1 none found. */
	public int dnsState = -1;
	public boolean hijacked;
	public boolean sslSafe = true;
	public boolean gatewaySafe = true;
	public boolean pageSafe = true;
	public boolean wpsSafe = true;
	public boolean autoDns;
	public boolean autoProxy;
	public boolean hiddenSsid;
	/** An operator network that authenticates its users. */
	public boolean authWifi;

	public KSecurityInfo() {
	}

	public KSecurityInfo(KSecurityInfo from) {
		Parcel parcel = Parcel.obtain();
		from.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		readFrom(parcel);
		parcel.recycle();
	}

	/**
	 * 1 safe, 2 common (a producer that is known but not trusted), 3 warning (open network,
	 * unsafe DNS or page), 4 danger (fake or phishing AP, ARP spoofing, hijacked).
	 */
	public int getType() {
		if (fake || fishing || !arpSafe || hijacked) {
			return 4;
		}
		if ((securityType == 0 && !trustedProducer) || getDetailCount() > 0) {
			return 3;
		}
		return knownProducer && !trustedProducer ? 2 : 1;
	}

	/**
	 * How many items of the security report (SecurityDialogHelper) fail: internet access, device,
	 * WPS, DNS, proxy, and for a network that is not an operator's, hidden SSID and encryption.
	 */
	public int getLevel() {
		int count = result == 1 ? 0 : 1;
		count += (arpSafe ? 0 : 1) + (wpsSafe ? 0 : 1) + (autoDns ? 1 : 0) + (autoProxy ? 1 : 0);
		if (!authWifi) {
			count += (hiddenSsid ? 1 : 0) + (securityType > 0 ? 0 : 1);
		}
		return count;
	}

	/** How many of the DNS, hijack, SSL, gateway and page checks failed. */
	public int getDetailCount() {
		int count = dnsState == 0 ? 1 : 0;
		count += hijacked ? 1 : 0;
		count += sslSafe ? 0 : 1;
		count += gatewaySafe ? 0 : 1;
		return count + (pageSafe ? 0 : 1);
	}

	public static final Creator<KSecurityInfo> CREATOR = new Creator<KSecurityInfo>() {
		@Override
		public KSecurityInfo createFromParcel(Parcel in) {
			KSecurityInfo info = new KSecurityInfo();
			info.readFrom(in);
			return info;
		}

		@Override
		public KSecurityInfo[] newArray(int size) {
			return new KSecurityInfo[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(result);
		out.writeInt(securityType);
		out.writeInt(dnsState);
		out.writeBooleanArray(new boolean[] {arpSafe, privateDns, fake, fishing, knownProducer,
				trustedProducer, hijacked, sslSafe, gatewaySafe, pageSafe, wpsSafe, autoDns,
				autoProxy, hiddenSsid, authWifi});
	}

	private void readFrom(Parcel in) {
		result = in.readInt();
		securityType = in.readInt();
		dnsState = in.readInt();
		boolean[] flags = in.createBooleanArray();
		arpSafe = flags[0];
		privateDns = flags[1];
		fake = flags[2];
		fishing = flags[3];
		knownProducer = flags[4];
		trustedProducer = flags[5];
		hijacked = flags[6];
		sslSafe = flags[7];
		gatewaySafe = flags[8];
		pageSafe = flags[9];
		wpsSafe = flags[10];
		autoDns = flags[11];
		autoProxy = flags[12];
		hiddenSsid = flags[13];
		authWifi = flags[14];
	}
}
