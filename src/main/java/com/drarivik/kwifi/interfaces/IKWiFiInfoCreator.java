package com.drarivik.kwifi.interfaces;

import android.os.Parcel;
import android.os.Parcelable;

final class IKWiFiInfoCreator implements Parcelable.Creator<IKWiFiInfo> {
   @Override
   public IKWiFiInfo createFromParcel(Parcel parcel) {
      return new IKWiFiInfoImpl(this, parcel);
   }

   @Override
   public IKWiFiInfo[] newArray(int size) {
      return new IKWiFiInfo[size];
   }
}
