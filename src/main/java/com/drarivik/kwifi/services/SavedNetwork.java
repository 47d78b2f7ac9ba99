/*
 * Holds a saved network's SSID and configuration, copying the configuration's status when it is
 * non-null.
 */
package com.drarivik.kwifi.services;

import android.net.wifi.WifiConfiguration;

public final class SavedNetwork {
  private String ssid;
  private WifiConfiguration config;
  private int status;

  public SavedNetwork(String ssid, WifiConfiguration config) {
    this.ssid = ssid;
    this.config = config;

    if (config != null) {
      this.status = config.status;
    }
  }
}
