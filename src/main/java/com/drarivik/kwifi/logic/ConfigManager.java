package com.drarivik.kwifi.logic;

import java.io.IOException;
import java.io.InputStream;

/** Hands the app's bundled configuration files (assets) to their loaders. */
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
}
