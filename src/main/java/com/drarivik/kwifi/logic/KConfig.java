package com.drarivik.kwifi.logic;

import android.os.Parcel;
import android.os.Parcelable;

/** One configuration value, by type, as ConfigManager keeps it. */
public final class KConfig implements Parcelable {
   public final String type;
   public final String value;

   public KConfig(String type, String value) {
      this.type = type;
      this.value = value;
   }

   public static final Creator<KConfig> CREATOR = new Creator<KConfig>() {
      @Override
      public KConfig createFromParcel(Parcel in) {
         return new KConfig(in.readString(), in.readString());
      }

      @Override
      public KConfig[] newArray(int size) {
         return new KConfig[size];
      }
   };

   @Override
   public int describeContents() {
      return 0;
   }

   @Override
   public void writeToParcel(Parcel out, int flags) {
      out.writeString(type);
      out.writeString(value);
   }
}
