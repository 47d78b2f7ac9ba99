/*
 * Handles Wi-Fi network-state broadcasts. When a Wi-Fi network is connected and the supplicant
 * state is COMPLETED, it looks up the saved configuration whose network id matches the connection.
 * It then passes that configuration's SSID, the current BSSID and the string from a_2.a to g.a.
 * Any other action is passed to a.c.
 */
package com.drarivik.kwifi.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.drarivik.a.a.a.a;
import com.drarivik.kwifi.logic.apscan.g;
import com.drarivik.kwifi.utils.a_2;

import java.util.List;

public class KWifiMonitor extends BroadcastReceiver {

    private static final String TAG = "KWifiMonitor";

    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();
        // Only network-state changes are examined; every other action goes to a.c with an "other"
        // prefix.
        if (action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
            NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
            a.c(TAG, info.toString());
            if (info.isConnected()) {
                if (ConnectivityManager.TYPE_WIFI == info.getType()) {
                    WifiInfo wInfo = intent.getParcelableExtra(WifiManager.EXTRA_WIFI_INFO);
                    // A connected Wi-Fi network that has not reached COMPLETED is logged as a
                    // wrong state and reported nowhere.
                    if (SupplicantState.COMPLETED == wInfo.getSupplicantState()) {
                        a.c(TAG, wInfo.toString());
                        Log.e(TAG, wInfo.toString());
                        WifiManager manager = (WifiManager) context
                                .getSystemService(Context.WIFI_SERVICE);
                        List<WifiConfiguration> configs = manager.getConfiguredNetworks();
                        for (WifiConfiguration config : configs) {
                            // Matching by network id pairs the live BSSID from WifiInfo with the
                            // SSID and security details stored in the saved configuration.
                            if (config.networkId == wInfo.getNetworkId()) {
                                // 连接ap
                                String ssid = config.SSID;
                                String bssid = wInfo.getBSSID();
                                String encrypt = a_2.a(config);
                                g.a(ssid, bssid, encrypt);

                                // Stops at the first match, so g.a runs at most once per
                                // broadcast.
                                break;
                            }
                        }
                    } else {
                        Log.e(TAG, "state wrong");
                    }
                }
            }
        } else {
            a.c(TAG, "other" + action);
        }

    }

}
