/*
 * Describes one Wi-Fi access point as a Parcelable: its SSID, BSSID, auth type, level, flags,
 * hidden state, network id, server-side data and matched producer. The shared parcelWriter fixes
 * the field order used when writing.
 */
package com.drarivik.kwifi.interfaces;

import android.os.Parcelable;

import com.drarivik.kwifi.logic.KAPProducerMgr.KProducerInfo;
import com.drarivik.kwifi.logic.apscan.SrvAPInfo;

public interface IKWiFiInfo extends Parcelable {
   ParcelWriter parcelWriter = new ParcelWriterImpl();
   Creator<IKWiFiInfo> CREATOR = new IKWiFiInfoCreator();

   String getSsid();

   String getBssid();

   int getAuthType();

   String getServerId();

   String getPassword();

   int getUserCount();

   String getProviderId();

   int getLevel();

   int getFlags();

   int getRouter();

   boolean isHiddenSsid();

   int getNetworkId();

   boolean hasServerPassword();

   SrvAPInfo getSrvInfo();

   KProducerInfo getProducerInfo();
}
