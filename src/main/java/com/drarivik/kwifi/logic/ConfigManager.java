package com.drarivik.kwifi.logic;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Hands the app's bundled configuration files (assets) to their loaders, and keeps configuration
 * values by type in the preferences file "configs".
 */
public final class ConfigManager {
   private ConfigManager() {
   }

   /** Loads the asset fileName into the loader; false when it is missing or does not parse. */
   public static boolean register(String fileName, ProducerLoader loader) {
      InputStream in = null;
      try {
         in = KWifiApplication.getInstance().getAssets().open(fileName);
         return loader.loadFromStream(in);
      } catch (IOException e) {
         return false;
      } finally {
         if (in != null) {
            try {
               in.close();
            } catch (IOException e) {
               // nothing left to do
            }
         }
      }
   }

   private static SharedPreferences prefs() {
      return KWifiApplication.getInstance().getSharedPreferences("configs", Context.MODE_PRIVATE);
   }

   public static void save(String type, String value) {
      prefs().edit().putString(type, value).commit();
   }

   public static List<KConfig> load() {
      List<KConfig> configs = new ArrayList<KConfig>();
      for (Map.Entry<String, ?> entry : prefs().getAll().entrySet()) {
         configs.add(new KConfig(entry.getKey(), String.valueOf(entry.getValue())));
      }
      return configs;
   }
}
