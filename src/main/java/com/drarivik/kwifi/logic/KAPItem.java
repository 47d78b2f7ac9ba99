/*
 * Holds one listed item plus the fields of a shared access point (id, MAC, SSID, password,
 * counters, status), and carries all of them across a Parcel. writeToParcel and the Parcel
 * constructor list the same fields in the same order with the same types; the two must change
 * together, or every field after the change is misread. Booleans travel as single bytes, and the
 * nested page travels as its own parcelable. The no-argument constructor gives list defaults,
 * while the share fields keep Java's zero values.
 */
package com.drarivik.kwifi.logic;

import android.os.Parcel;
import android.os.Parcelable;

public class KAPItem implements Parcelable {
   public static final Creator<KAPItem> CREATOR = new KAPItemCreator();
   public String title;
   public String url;
   public String iconUrl;
   public int type;
   public String summary;
   public int position;
   public int index;
   public float score;
   public boolean selected;
   public boolean enabled;
   public int count;
   public long createTime;
   public long updateTime;
   public int flags;
   public KAPPageItem page;
   /** A shared AP from the share server: its id, MAC, SSID, password and counters. */
   public String wid;
   public String mac;
   public String ssid;
   public String password;
   public boolean shared;
   public int auth;
   public long approveCount;
   public long connectCount;
   public int tcc;
   public int status;

   /**
    * Sets position and index to -1 rather than 0 and always creates an empty page. The share
    * fields from wid onward keep Java defaults: null strings, zero counters, shared false.
    */
   public KAPItem() {
      this.title = null;
      this.url = null;
      this.iconUrl = null;
      this.type = 0;
      this.summary = null;
      this.position = -1;
      this.index = -1;
      this.score = 0.0F;
      this.selected = false;
      this.enabled = false;
      this.count = 0;
      this.createTime = 0L;
      this.updateTime = 0L;
      this.flags = 0;
      this.page = new KAPPageItem();
   }

   @Override
   public int describeContents() {
      return 0;
   }

   @Override
   public void writeToParcel(Parcel dest, int flags) {
      dest.writeString(this.title);
      dest.writeString(this.url);
      dest.writeString(this.iconUrl);
      dest.writeInt(this.type);
      dest.writeString(this.summary);
      dest.writeInt(this.position);
      dest.writeInt(this.index);
      dest.writeFloat(this.score);
      // Each boolean is one byte, 1 or 0; the reader treats any nonzero byte as true.
      dest.writeByte((byte)(this.selected ? 1 : 0));
      dest.writeByte((byte)(this.enabled ? 1 : 0));
      dest.writeInt(this.count);
      dest.writeLong(this.createTime);
      dest.writeLong(this.updateTime);
      dest.writeInt(this.flags);
      // The nested page is written with flags 0, so the caller's flags argument is not passed
      // down.
      dest.writeParcelable(this.page, 0);
      dest.writeString(this.wid);
      dest.writeString(this.mac);
      dest.writeString(this.ssid);
      dest.writeString(this.password);
      dest.writeByte((byte)(this.shared ? 1 : 0));
      dest.writeInt(this.auth);
      dest.writeLong(this.approveCount);
      dest.writeLong(this.connectCount);
      dest.writeInt(this.tcc);
      dest.writeInt(this.status);
   }

   /**
    * Package-private; reads in the same order and with the same types that writeToParcel writes.
    */
   KAPItem(Parcel in) {
      this.title = in.readString();
      this.url = in.readString();
      this.iconUrl = in.readString();
      this.type = in.readInt();
      this.summary = in.readString();
      this.position = in.readInt();
      this.index = in.readInt();
      this.score = in.readFloat();
      this.selected = in.readByte() != 0;
      this.enabled = in.readByte() != 0;
      this.count = in.readInt();
      this.createTime = in.readLong();
      this.updateTime = in.readLong();
      this.flags = in.readInt();
      // Resolves the nested page with KAPPageItem's class loader; a page written as null comes
      // back null.
      this.page = in.readParcelable(KAPPageItem.class.getClassLoader());
      this.wid = in.readString();
      this.mac = in.readString();
      this.ssid = in.readString();
      this.password = in.readString();
      this.shared = in.readByte() != 0;
      this.auth = in.readInt();
      this.approveCount = in.readLong();
      this.connectCount = in.readLong();
      this.tcc = in.readInt();
      this.status = in.readInt();
   }
}
