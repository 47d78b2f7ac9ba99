package com.drarivik.kwifi.logic;

import android.os.Parcel;
import android.os.Parcelable;

final class KAPItemCreator implements Parcelable.Creator<KAPItem> {
   @Override
   public KAPItem createFromParcel(Parcel in) {
      return new KAPItem(in);
   }

   @Override
   public KAPItem[] newArray(int size) {
      return new KAPItem[size];
   }
}
