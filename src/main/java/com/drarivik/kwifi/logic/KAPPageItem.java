package com.drarivik.kwifi.logic;

import android.os.Parcel;
import android.os.Parcelable;

/** The page a shared AP shows; it carries nothing yet. */
public class KAPPageItem implements Parcelable {
   public static final Creator<KAPPageItem> CREATOR = new Creator<KAPPageItem>() {
      @Override
      public KAPPageItem createFromParcel(Parcel in) {
         return new KAPPageItem();
      }

      @Override
      public KAPPageItem[] newArray(int size) {
         return new KAPPageItem[size];
      }
   };

   @Override
   public int describeContents() {
      return 0;
   }

   @Override
   public void writeToParcel(Parcel dest, int flags) {
   }
}
