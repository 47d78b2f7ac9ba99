/*
 * Pins the security codes WifiSecurityUtil.getSecurity returns, for saved configurations and for
 * scan capability strings.
 */
package com.drarivik.kwifi.utils;

import static org.junit.Assert.assertEquals;

import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiConfiguration.KeyMgmt;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WifiSecurityUtilTest {

	private static WifiConfiguration config(int keyMgmt, String wepKey) {
		WifiConfiguration config = new WifiConfiguration();
		// Only one key-management bit is set; when that bit is NONE, wepKeys[0] decides between
		// open and WEP.
		config.allowedKeyManagement.set(keyMgmt);
		config.wepKeys[0] = wepKey;
		return config;
	}

	private static int scan(String capabilities) {
		ScanResult result = new ScanResult();
		result.capabilities = capabilities;
		return WifiSecurityUtil.getSecurity(result);
	}

	@Test
	public void savedNetworksGetTheAppsSecurityType() {
		assertEquals(0, WifiSecurityUtil.getSecurity(config(KeyMgmt.NONE, null)));
		assertEquals(1, WifiSecurityUtil.getSecurity(config(KeyMgmt.NONE, "\"12345\"")));
		// A saved config with WPA_PSK gives 2; only the scan path tells WPA, WPA2 and mixed apart,
		// as 3, 4 and 5.
		assertEquals(2, WifiSecurityUtil.getSecurity(config(KeyMgmt.WPA_PSK, null)));
		assertEquals(6, WifiSecurityUtil.getSecurity(config(KeyMgmt.WPA_EAP, null)));
		assertEquals(6, WifiSecurityUtil.getSecurity(config(KeyMgmt.IEEE8021X, null)));
	}

	@Test
	public void scanResultsTellWpaFromWpa2() {
		assertEquals(0, scan("[ESS]"));
		assertEquals(1, scan("[WEP][ESS]"));
		assertEquals(3, scan("[WPA-PSK-TKIP][ESS]"));
		// An RSN tag next to WPA2 still gives 4, while WPA and WPA2 tags together give 5.
		assertEquals(4, scan("[WPA2-PSK-CCMP][RSN-PSK-CCMP][ESS]"));
		assertEquals(5, scan("[WPA-PSK-TKIP][WPA2-PSK-CCMP][ESS]"));
		// Enterprise networks give 6 on both paths.
		assertEquals(6, scan("[WPA2-EAP-CCMP][ESS]"));
	}
}
