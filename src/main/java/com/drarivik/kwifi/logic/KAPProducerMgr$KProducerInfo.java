package com.drarivik.kwifi.logic;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.drarivik.kwifi.R;

/**
 * flags holds the matched entry's type. KAPProducerMgr ORs in 0x10 for fake and 0x20 for fishing.
 */
public class KAPProducerMgr$KProducerInfo implements Parcelable {
   private String name;
   private boolean needLogin;
   private int id;
   int flags;
   public static final Creator<KAPProducerMgr$KProducerInfo> CREATOR = new KProducerInfoCreator();

   public KAPProducerMgr$KProducerInfo() {
      this.name = "";
      this.id = 0;
      // The default producer used when nothing matches counts as a router (8).
      this.flags = 8;
      this.needLogin = false;
   }

   public KAPProducerMgr$KProducerInfo(WifiEntry wr) {
      this.name = wr.name == null ? "" : wr.name;
      this.id = wr.wifiId;
      this.flags = wr.type;
      this.needLogin = wr.needLogin;
   }

   public final String getName() {
      return this.name;
   }

   public final String getDisplayName() {
      Context context = KWifiApplication.getInstance();
      String name = this.name;
      // Fishing wins over fake. The fake label is prefixed to the stored name rather than
      // replacing it.
      if (this.isFishing()) {
         name = context.getString(R.string.wifi_fishing);
      } else if (this.isFake()) {
         name = context.getString(R.string.wifi_unreal) + this.name;
      } else if (name.equals("免费中国电信")) {
         name = "中国电信";
      }

      return name;
   }

   public final int getId() {
      return this.id;
   }

   public final boolean isNeedLogin() {
      return this.needLogin;
   }

   public final int getFlags() {
      return this.flags;
   }

   public final boolean isFake() {
      return (this.flags & 0x10) == 16;
   }

   public final boolean isFishing() {
      return (this.flags & 0x20) == 32;
   }

   public final boolean isRouter() {
      return (this.flags & 8) == 8;
   }

   @Override
   public String toString() {
      StringBuilder sb = new StringBuilder();
      sb.append("<KProducerInfo>\r\n");
      sb.append("name:" + this.name + "\r\n");
      sb.append("id:" + this.id + "\r\n");
      sb.append("needLogin:" + (this.needLogin ? "true" : "false") + "\r\n");
      sb.append("type:");
      // Switches on the whole flags value, so a type is printed only when flags is exactly 1, 2, 4
      // or 8. For example, 8 | 0x10 = 24 prints no type.
      switch(this.flags) {
      case 1:
         sb.append("public\r\n");
         break;
      case 2:
         sb.append("custom\r\n");
         break;
      case 4:
         sb.append("share\r\n");
         break;
      case 8:
         sb.append("router\r\n");
      }

      return sb.toString();
   }

   @Override
   public int describeContents() {
      return 0;
   }

   /**
    * Reads in writeToParcel's order: name, id, needLogin, flags.
    */
   public KAPProducerMgr$KProducerInfo(Parcel in) {
      this.name = in.readString();
      this.id = in.readInt();
      this.needLogin = in.readInt() != 0;
      this.flags = in.readInt();
   }

   @Override
   public void writeToParcel(Parcel out, int flags) {
      out.writeString(this.name);
      out.writeInt(this.id);
      out.writeInt(this.needLogin ? 1 : 0);
      out.writeInt(this.flags);
   }
}
