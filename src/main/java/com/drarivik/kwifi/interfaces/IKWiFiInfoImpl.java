package com.drarivik.kwifi.interfaces;

import android.os.Parcel;

import com.drarivik.kwifi.logic.KAPProducerMgr.KProducerInfo;
import com.drarivik.kwifi.logic.apscan.SrvAPInfo;
import com.drarivik.kwifi.utils.StringUtils;

class IKWiFiInfoImpl implements IKWiFiInfo {
   final IKWiFiInfoCreator owner;
   final Parcel parcel;
   private String mac;
   private String key;
   private int authType;
   private SrvAPInfo srvInfo;
   private KProducerInfo producerInfo;
   int level;
   int index;
   boolean shared;
   int flags;

   /**
    * Reads fields in exactly the order ParcelWriterImpl writes them. A mismatch shifts every later
    * value.
    */
   IKWiFiInfoImpl(IKWiFiInfoCreator owner, Parcel parcel) {
      this.owner = owner;
      this.parcel = parcel;
      this.mac = this.parcel.readString();
      this.key = this.parcel.readString();
      this.authType = this.parcel.readInt();
      this.srvInfo = (SrvAPInfo)this.parcel.readParcelable(SrvAPInfo.class.getClassLoader());
      this.producerInfo = (KProducerInfo)this.parcel.readParcelable(KProducerInfo.class.getClassLoader());
      this.level = this.parcel.readInt();
      this.index = this.parcel.readInt();
      // Only 1 counts as shared, which matches the 1 or 0 the writer emits.
      this.shared = this.parcel.readInt() == 1;
      this.flags = this.parcel.readInt();
   }

   @Override
   public int describeContents() {
      return 0;
   }

   @Override
   public void writeToParcel(Parcel dest, int flags) {
      parcelWriter.write(dest, flags, this);
   }

   @Override
   public final String getMac() {
      return this.mac;
   }

   @Override
   public final String getKey() {
      return this.key;
   }

   @Override
   public final int getAuthType() {
      return this.authType;
   }

   /**
    * Requires srvInfo to be non-null. That holds only when a non-null SrvAPInfo was parcelled. The
    * same applies to getDisplayName, getSignal, getVendor and getSpeed.
    */
   @Override
   public final String getHost() {
      return this.srvInfo.srvId;
   }

   @Override
   public final String getDisplayName() {
      // Prefers password when it is non-empty, and otherwise falls back to srvPassword, which may
      // itself be null.
      return this.srvInfo.password != null && this.srvInfo.password.length() != 0 ? this.srvInfo.password : this.srvInfo.srvPassword;
   }

   @Override
   public final int getSignal() {
      return this.srvInfo.userCount;
   }

   @Override
   public final String getVendor() {
      return this.srvInfo.providerId;
   }

   @Override
   public final int getLevel() {
      return this.level;
   }

   @Override
   public final int getIndex() {
      return this.index;
   }

   @Override
   public final int getSpeed() {
      return this.srvInfo.router;
   }

   @Override
   public final boolean isShared() {
      return this.shared;
   }

   @Override
   public final int getFlags() {
      return this.flags;
   }

   @Override
   public final boolean hasKey() {
      // Checks srvPassword only. A non-empty password field alone does not count as having a key.
      return this.srvInfo != null && !StringUtils.isEmpty(this.srvInfo.srvPassword);
   }

   @Override
   public final KProducerInfo getProducerInfo() {
      return this.producerInfo;
   }

   @Override
   public final SrvAPInfo getSrvInfo() {
      return this.srvInfo;
   }
}
