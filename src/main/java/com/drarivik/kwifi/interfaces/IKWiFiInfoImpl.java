/*
 * Rebuilds an access-point description from a Parcel and serves it through getters. The
 * constructor reads fields in exactly the order ParcelWriterImpl writes them, and writeToParcel
 * sends the object back through that same shared writer, so a round trip reads and writes one
 * sequence. The server id, password, user count, provider and router all come from the nested
 * SrvAPInfo. Producer data comes from a separately parcelled KProducerInfo.
 */
package com.drarivik.kwifi.interfaces;

import android.os.Parcel;

import com.drarivik.kwifi.logic.KAPProducerMgr.KProducerInfo;
import com.drarivik.kwifi.logic.apscan.SrvAPInfo;
import com.drarivik.kwifi.utils.StringUtils;

class IKWiFiInfoImpl implements IKWiFiInfo {
   final IKWiFiInfoCreator owner;
   /**
    * Kept after construction, although every field has already been read from it.
    */
   final Parcel parcel;
   private String ssid;
   private String bssid;
   private int authType;
   private SrvAPInfo srvInfo;
   private KProducerInfo producerInfo;
   int level;
   int flags;
   boolean hiddenSsid;
   int networkId;

   IKWiFiInfoImpl(IKWiFiInfoCreator owner, Parcel parcel) {
      this.owner = owner;
      this.parcel = parcel;
      // Read order must mirror the writer: ssid, bssid, auth type, srvInfo, producerInfo, level,
      // flags, hidden flag, network id. Changing one side without the other shifts every later
      // field.
      this.ssid = this.parcel.readString();
      this.bssid = this.parcel.readString();
      this.authType = this.parcel.readInt();
      // If a null SrvAPInfo was written, readParcelable gives null here, and the getters that use
      // srvInfo then need it non-null.
      this.srvInfo = this.parcel.readParcelable(SrvAPInfo.class.getClassLoader());
      this.producerInfo = this.parcel.readParcelable(KProducerInfo.class.getClassLoader());
      this.level = this.parcel.readInt();
      this.flags = this.parcel.readInt();
      // Only 1 counts as hidden, which matches the 1 or 0 the writer emits.
      this.hiddenSsid = this.parcel.readInt() == 1;
      this.networkId = this.parcel.readInt();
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
   public final String getSsid() {
      return this.ssid;
   }

   @Override
   public final String getBssid() {
      return this.bssid;
   }

   @Override
   public final int getAuthType() {
      return this.authType;
   }

   /**
    * Requires srvInfo to be non-null. That holds only when a non-null SrvAPInfo was parcelled. The
    * same applies to getPassword, getUserCount, getProviderId and getRouter.
    */
   @Override
   public final String getServerId() {
      return this.srvInfo.srvId;
   }

   @Override
   public final String getPassword() {
      // Prefers the AP's own password and falls back to srvPassword when that is null or empty.
      // For example, password "" and srvPassword "abc" gives "abc"; the fallback itself may be
      // null.
      return this.srvInfo.password != null && this.srvInfo.password.length() != 0 ? this.srvInfo.password : this.srvInfo.srvPassword;
   }

   @Override
   public final int getUserCount() {
      return this.srvInfo.userCount;
   }

   @Override
   public final String getProviderId() {
      return this.srvInfo.providerId;
   }

   @Override
   public final int getLevel() {
      return this.level;
   }

   @Override
   public final int getFlags() {
      return this.flags;
   }

   @Override
   public final int getRouter() {
      return this.srvInfo.router;
   }

   @Override
   public final boolean isHiddenSsid() {
      return this.hiddenSsid;
   }

   @Override
   public final int getNetworkId() {
      return this.networkId;
   }

   @Override
   public final boolean hasServerPassword() {
      // Checks srvInfo for null first, so it returns false when no SrvAPInfo was parcelled;
      // otherwise the result depends on StringUtils.isEmpty of srvPassword.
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
