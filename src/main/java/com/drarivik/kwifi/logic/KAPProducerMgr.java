/*
 * Singleton that matches an access point to a producer, using rule lists loaded from producer.xml.
 * getInstance creates the manager and registers it with ConfigManager under that file name.
 * loadFromStream SAX-parses a stream with a KapConfigParser built around this manager. getProducer
 * turns the first three MAC octets into an int, and findProducer tries the primary, secondary,
 * tertiary and fallback rule groups in that order. The first matching WifiEntry becomes a
 * KProducerInfo, which exclusion rules may mark fake (0x10) and tag rules may mark fishing (0x20).
 * Lookups and loads synchronize on the instance.
 */
package com.drarivik.kwifi.logic;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.drarivik.common.util.log.Logger;
import com.drarivik.kwifi.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;

public final class KAPProducerMgr implements ProducerLoader {
   /**
    * Created lazily by getInstance under the class lock.
    */
   private static KAPProducerMgr instance = null;
   /**
    * Group order matters: findProducer returns from the first group that yields a match, so a rule
    * in an earlier group hides any match in a later one.
    */
   List<WifiEntry> primaryRules = null;
   List<WifiEntry> secondaryRules = null;
   List<WifiEntry> tertiaryRules = null;
   List<WifiEntry> fallbackRules = null;
   /**
    * Consulted for each match in matchRules: exclusionRules can set the fake bit 0x10, and
    * tagRules can set the fishing bit 0x20.
    */
   List<BlackMacRule> exclusionRules = null;
   List<BlackMacRule> tagRules = null;
   /**
    * Returned by getRulesVersion; this class only initializes it to 0.
    */
   int rulesVersion = 0;

   // Maps a router brand id to its localized name, or "" for unknown ids.
   static String getRouteBrandName(int brandId) {
      // Needs the application singleton to exist, since each name is a string resource.
      Context applicationContext = KWifiApplication.getInstance().getApplicationContext();
      String name;
      switch(brandId) {
      case 43:
         name = applicationContext.getString(R.string.route_brand_43);
         break;
      case 44:
         name = applicationContext.getString(R.string.route_brand_44);
         break;
      case 45:
         name = applicationContext.getString(R.string.route_brand_45);
         break;
      case 46:
         name = applicationContext.getString(R.string.route_brand_46);
         break;
      case 47:
         name = applicationContext.getString(R.string.route_brand_47);
         break;
      case 48:
         name = applicationContext.getString(R.string.route_brand_48);
         break;
      case 49:
         name = applicationContext.getString(R.string.route_brand_49);
         break;
      case 50:
         name = applicationContext.getString(R.string.route_brand_50);
         break;
      case 51:
         name = applicationContext.getString(R.string.route_brand_51);
         break;
      case 52:
         name = applicationContext.getString(R.string.route_brand_52);
         break;
      case 53:
         name = applicationContext.getString(R.string.route_brand_53);
         break;
      case 54:
         name = applicationContext.getString(R.string.route_brand_54);
         break;
      case 55:
         name = applicationContext.getString(R.string.route_brand_55);
         break;
      case 56:
         name = applicationContext.getString(R.string.route_brand_56);
         break;
      case 57:
         name = applicationContext.getString(R.string.route_brand_57);
         break;
      case 58:
         name = applicationContext.getString(R.string.route_brand_58);
         break;
      case 59:
         name = applicationContext.getString(R.string.route_brand_59);
         break;
      case 60:
         name = applicationContext.getString(R.string.route_brand_60);
         break;
      case 61:
         name = applicationContext.getString(R.string.route_brand_61);
         break;
      case 62:
         name = applicationContext.getString(R.string.route_brand_62);
         break;
      case 63:
         name = applicationContext.getString(R.string.route_brand_63);
         break;
      case 64:
         name = applicationContext.getString(R.string.route_brand_64);
         break;
      case 65:
         name = applicationContext.getString(R.string.route_brand_65);
         break;
      case 66:
         name = applicationContext.getString(R.string.route_brand_66);
         break;
      case 67:
         name = applicationContext.getString(R.string.route_brand_67);
         break;
      case 68:
         name = applicationContext.getString(R.string.route_brand_68);
         break;
      case 69:
         name = applicationContext.getString(R.string.route_brand_69);
         break;
      case 70:
         name = applicationContext.getString(R.string.route_brand_70);
         break;
      case 73:
         name = applicationContext.getString(R.string.route_brand_73);
         break;
      // Ids 71 and 72, and any id outside 43 to 73, land here.
      default:
         name = "";
         break;
      }

      return name;
   }

   /**
    * Lists start empty, so a lookup before any rules load goes through every group and returns the
    * default KProducerInfo.
    */
   private KAPProducerMgr() {
      this.primaryRules = new ArrayList();
      this.secondaryRules = new ArrayList();
      this.tertiaryRules = new ArrayList();
      this.fallbackRules = new ArrayList();
      this.exclusionRules = new ArrayList();
      this.tagRules = new ArrayList();
   }

   /**
    * The class lock ensures only one instance is built. Registration happens once, on the first
    * call, while holding the instance's monitor, the same lock the synchronized instance methods
    * use. A failed registration is only logged, and the instance is still returned.
    */
   public static synchronized KAPProducerMgr getInstance() {
      if (instance == null) {
         instance = new KAPProducerMgr();
         boolean sucess;
         synchronized(instance) {
            sucess = ConfigManager.register("producer.xml", instance);
         }
         if (!sucess) {
            Logger.d("KAPProducerMgr", "regist & parse producer.xml faild!");
         }
      }

      return instance;
   }

   @Override
   public final synchronized boolean loadFromStream(InputStream stream) {
      // Returns false for a null stream or for any configuration, SAX or I/O error, and true only
      // when the parse completes; this method does not clear the rule lists before parsing.
      boolean ret = false;
      if (stream != null) {
         KapConfigParser parser = new KapConfigParser(this);

         try {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            // KapConfigParser reads element and attribute local names, which need namespaces on.
            factory.setNamespaceAware(true);
            SAXParser saxParser = factory.newSAXParser();
            saxParser.parse(stream, parser);
            ret = true;
         } catch (ParserConfigurationException e) {
            e.printStackTrace();
         } catch (SAXException e) {
            e.printStackTrace();
         } catch (IOException e) {
            e.printStackTrace();
         }
      }

      return ret;
   }

   /**
    * Example: "AA:BB:CC:11:22:33" keeps the characters at 0, 1, 3, 4, 6 and 7, giving "AABBCC",
    * which parses to 0xAABBCC = 11189196. An empty or null MAC passes -1 on.
    */
   public final synchronized KProducerInfo getProducer(String mac, String essid, int encrypt) {
      int wifi_mac = -1;
      if (!TextUtils.isEmpty(mac)) {
         // Hex digits of the first three MAC octets, separators skipped.
         StringBuffer stringBuffer = new StringBuffer();

         // Requires mac to have at least 8 characters, because charAt is called for each index
         // below 8 and this loop is outside the try.
         for(int i = 0; i < 8; ++i) {
            if (2 != i && 5 != i) {
               stringBuffer.append(mac.charAt(i));
            }
         }

         // Non-hex characters in the kept positions fail the parse and leave wifi_mac at -1, the
         // same value used for an empty MAC.
         try {
            wifi_mac = Integer.valueOf(stringBuffer.toString(), 16).intValue();
         } catch (Exception e) {
            Logger.log("KAPProducerMgr", "getProducer() mac string: " + stringBuffer.toString() + ", Exception: " + e.getMessage(), new Throwable());
            wifi_mac = -1;
         }
      }

      return this.findProducer(wifi_mac, essid, encrypt);
   }

   @SuppressLint({"DefaultLocale"})
   private synchronized KProducerInfo findProducer(int mac, String wifiSSID, int encrypt) {
      KProducerInfo info = null;
      List<WifiEntry> group = this.primaryRules;
      if ((info = this.matchRules(mac, wifiSSID, encrypt, group)) != null) {
         return info;
      } else {
         group = this.secondaryRules;
         if ((info = this.matchRules(mac, wifiSSID, encrypt, group)) != null) {
            return info;
         } else {
            group = this.tertiaryRules;
            if ((info = this.matchRules(mac, wifiSSID, encrypt, group)) != null) {
               return info;
            } else {
               group = this.fallbackRules;
               return (info = this.matchRules(mac, wifiSSID, encrypt, group)) != null ? info : new KProducerInfo();
            }
         }
      }
   }

   /**
    * Returns the first entry, in list order, that matchesKey accepts, with later entries
    * unexamined. Returns null when none match, so findProducer moves on to the next group.
    */
   private KProducerInfo matchRules(int mac, String wifiSSID, int encrypt, List<WifiEntry> group) {
      Iterator iterator = group.iterator();

      WifiEntry wr;
      while(iterator.hasNext()) {
         wr = (WifiEntry)iterator.next();
         if (wr.matchesKey(mac, wifiSSID, encrypt)) {
            boolean blackMacMatch = false;
            // Flags start as the entry's type, and the fake and fishing bits are ORed on top of
            // it.
            KProducerInfo pi = new KProducerInfo(wr);
            // The entry's own black MAC check is tried first; the global exclusion list is scanned
            // only when that check does not hit.
            if (wr.isBlackMac(mac)) {
               blackMacMatch = true;
            } else {
               Iterator exclusionIterator = this.exclusionRules.iterator();

               while(exclusionIterator.hasNext()) {
                  BlackMacRule bmr = (BlackMacRule)exclusionIterator.next();
                  // A global rule applies when the entry asks for checking or the rule's flags are
                  // 0, and the rule matches this MAC and the entry type.
                  if ((wr.check || bmr.flags == 0) && bmr.matches(mac, wr.type)) {
                     blackMacMatch = true;
                     break;
                  }
               }
            }

            if (blackMacMatch) {
               // fake access point
               pi.flags |= 0x10;
            }

            int type = wr.type;
            boolean needTag = false;
            // Reusing the outer iterator works because the method returns right after this loop,
            // so the outer loop never resumes.
            iterator = this.tagRules.iterator();

            // Tag rules are checked whatever the fake result, so both 0x10 and 0x20 can be set on
            // one result.
            while(iterator.hasNext()) {
               BlackMacRule rule = (BlackMacRule)iterator.next();
               if (rule.matches(mac, type)) {
                  needTag = true;
                  break;
               }
            }

            if (needTag) {
               // fishing access point
               pi.flags |= 0x20;
            }

            return pi;
         }
      }

      return null;
   }

   @Override
   public final int getRulesVersion() {
      return this.rulesVersion;
   }

   @Override
   public final boolean copyFile(String oldPath, String newPath) {
      boolean ret;
      synchronized(this) {
         File oldPathFile = new File(oldPath);
         File newPathFile = new File(newPath);
         if (newPathFile.exists()) {
            newPathFile.delete();
         }

         FileInputStream inStream = null;
         FileOutputStream outStream = null;

         try {
            inStream = new FileInputStream(oldPathFile);
            outStream = new FileOutputStream(newPathFile);
            byte[] buffer = new byte[4096];

            int bytesum;
            // read returns -1 at the end of the stream, and the > 0 test ends the loop there.
            while((bytesum = inStream.read(buffer)) > 0) {
               outStream.write(buffer, 0, bytesum);
            }

            outStream.flush();
            ret = true;
         } catch (IOException e) {
            e.printStackTrace();
            ret = false;
         } finally {
            try {
               if (inStream != null) {
                  inStream.close();
               }

               if (outStream != null) {
                  outStream.close();
               }
            } catch (IOException e) {
               e.printStackTrace();
            }
         }
      }

      return ret;
   }

   /**
    * Result of a lookup. flags holds the rule type bits, which toString names 1 public, 2 custom,
    * 4 share and 8 router, plus 0x10 for fake and 0x20 for fishing.
    */
   public static class KProducerInfo implements Parcelable {
      private String name;
      private boolean needLogin;
      private int id;
      int flags;
      public static final Creator<KProducerInfo> CREATOR = new KProducerInfoCreator();

      /**
       * Default when nothing matches: id 0 makes isCarded false, and flags 8 makes isRouter true.
       */
      public KProducerInfo() {
         this.name = "";
         this.id = 0;
         this.flags = 8;
         this.needLogin = false;
      }

      public KProducerInfo(WifiEntry wr) {
         // A null rule name becomes "", so getDisplayName can call equals on it safely.
         this.name = wr.name == null ? "" : wr.name;
         this.id = wr.wifiId;
         this.flags = wr.type;
         this.needLogin = wr.needLogin;
      }

      public final String getName() {
         return this.name;
      }

      /**
       * Fishing takes precedence over fake; for example, flags 0x30 shows only the fishing text,
       * without the name. Needs the application singleton for the string resources.
       */
      public final String getDisplayName() {
         Context context = KWifiApplication.getInstance();
         String name = this.name;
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
         // Comparing with 16 tests the same single bit as comparing with 0x10.
         return (this.flags & 0x10) == 16;
      }

      public final boolean isFishing() {
         return (this.flags & 0x20) == 32;
      }

      public final boolean isRouter() {
         return (this.flags & 8) == 8;
      }

      /** Matched a producer rule: the default producer (id 0) has no card. */
      public final boolean isCarded() {
         return this.id != 0;
      }

      /** A matched producer that is neither fake nor fishing. */
      public final boolean isVerified() {
         return this.isCarded() && !this.isFake() && !this.isFishing();
      }

      /** A merchant's own AP: the rule type "custom" (2). */
      public final boolean isMerchant() {
         return (this.flags & 2) == 2;
      }

      /** An AP shared by a person: the rule type "share" (4). */
      public final boolean isPersonal() {
         return (this.flags & 4) == 4;
      }

      @Override
      public String toString() {
         StringBuilder sb = new StringBuilder();
         sb.append("<KProducerInfo>\r\n");
         sb.append("name:" + this.name + "\r\n");
         sb.append("id:" + this.id + "\r\n");
         sb.append("needLogin:" + (this.needLogin ? "true" : "false") + "\r\n");
         sb.append("type:");
         // Switches on the whole flags value, so a result carrying fake or fishing bits or several
         // type bits, such as 0x12, prints "type:" with nothing after it.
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
       * Reads name, id, needLogin as an int (nonzero means true) and then flags, in the order
       * writeToParcel writes them.
       */
      public KProducerInfo(Parcel in) {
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

      private static final class KProducerInfoCreator implements Creator<KProducerInfo> {
         @Override
         public KProducerInfo createFromParcel(Parcel in) {
            return new KProducerInfo(in);
         }

         @Override
         public KProducerInfo[] newArray(int size) {
            return new KProducerInfo[size];
         }
      }
   }
}
