package com.drarivik.kwifi.interfaces;

import android.os.Parcel;

public interface ParcelWriter {
   void write(Parcel parcel, int flags, IKWiFiInfo kWiFiInfo);
}
