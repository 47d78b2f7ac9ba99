package com.drarivik.kwifi.interfaces;

import android.os.Parcelable;

import com.drarivik.kwifi.logic.KAPProducerMgr.KProducerInfo;
import com.drarivik.kwifi.logic.apscan.SrvAPInfo;

public interface IKWiFiInfo extends Parcelable {
   /**
    * Every implementation serializes through this shared writer, so its field order must match the
    * IKWiFiInfoImpl parcel constructor.
    */
   ParcelWriter parcelWriter = new ParcelWriterImpl();
   Creator<IKWiFiInfo> CREATOR = new IKWiFiInfoCreator();

   String getMac();

   String getKey();

   int getAuthType();

   String getHost();

   String getDisplayName();

   int getSignal();

   String getVendor();

   int getLevel();

   int getIndex();

   int getSpeed();

   boolean isShared();

   int getFlags();

   boolean hasKey();

   SrvAPInfo getSrvInfo();

   KProducerInfo getProducerInfo();
}
