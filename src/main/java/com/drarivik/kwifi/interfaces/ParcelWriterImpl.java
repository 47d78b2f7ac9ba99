/*
 * Writes an IKWiFiInfo to a Parcel field by field through its getters. IKWiFiInfoImpl reads back
 * in exactly this order.
 */
package com.drarivik.kwifi.interfaces;

import android.os.Parcel;

final class ParcelWriterImpl implements ParcelWriter {
   @Override
   public final void write(Parcel parcel, int flags, IKWiFiInfo kWiFiInfo) {
      parcel.writeString(kWiFiInfo.getSsid());
      parcel.writeString(kWiFiInfo.getBssid());
      parcel.writeInt(kWiFiInfo.getAuthType());
      // A null SrvAPInfo or KProducerInfo is written as a null parcelable, and the reader gets
      // null back.
      parcel.writeParcelable(kWiFiInfo.getSrvInfo(), flags);
      parcel.writeParcelable(kWiFiInfo.getProducerInfo(), flags);
      parcel.writeInt(kWiFiInfo.getLevel());
      parcel.writeInt(kWiFiInfo.getFlags());
      // Encoded as 1 or 0, and the reader accepts only 1 as hidden.
      parcel.writeInt(kWiFiInfo.isHiddenSsid() ? 1 : 0);
      parcel.writeInt(kWiFiInfo.getNetworkId());
   }
}
