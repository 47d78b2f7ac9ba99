/*
 * Exercises the logic layer without the screens. APScanner merges stored server passwords into
 * scan results, KWifiManager adds and enables a network, KWifiService returns a binder per bind
 * action, and KWifiMonitor turns network-state broadcasts into listener calls. Singletons are
 * reset before each test, and tests that depend on broadcasts or bindings idle the main looper so
 * queued work runs before the checks.
 */
package com.drarivik.kwifi.logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.IBinder;
import android.os.Looper;

import com.drarivik.kwifi.TestApp;
import com.drarivik.kwifi.interfaces.ActionNames;
import com.drarivik.kwifi.interfaces.IKWiFiInfo;
import com.drarivik.kwifi.logic.apscan.APScanner;
import com.drarivik.kwifi.logic.apscan.ApDao;
import com.drarivik.kwifi.logic.apscan.ScannerStub;
import com.drarivik.kwifi.logic.apscan.SrvAPInfo;
import com.drarivik.kwifi.logic.internet.InternetBinder;
import com.drarivik.kwifi.services.KWifiService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Scanning, connecting, the background service's binders and the Wi-Fi monitor. */
@RunWith(RobolectricTestRunner.class)
public class ScanConnectTest {

	@Before
	public void setUp() throws Exception {
		TestApp.resetSingletons();
	}

	@Test
	public void scanMergesStoredPasswordsAndBroadcastsTheList() {
		SrvAPInfo stored = new SrvAPInfo();
		stored.ssid = "Home-WPA2";
		stored.encType = 4;
		stored.password = "secret";
		// A stored server record for Home-WPA2 with auth 4 supplies the password the scan must
		// merge into the matching AP.
		new ApDao(TestApp.app()).saveServerInfo(stored);
		TestApp.wifi(TestApp.scanResult("Cafe-Open", "00:11:22:33:44:01", "[ESS]", -50),
				TestApp.scanResult("Home-WPA2", "00:11:22:33:44:02", "[WPA2-PSK-CCMP][ESS]", -60),
				TestApp.scanResult("Far-Away", "00:11:22:33:44:03", "[ESS]", -101));

		APScanner scanner = APScanner.getInstance(TestApp.app());
		// The results are read right after refresh with no wait, so the scan is expected to finish
		// within this call.
		scanner.refresh();

		Map<String, IKWiFiInfo> bySsid = new HashMap<String, IKWiFiInfo>();
		for (IKWiFiInfo info : scanner.getScanResults()) {
			bySsid.put(info.getSsid(), info);
		}
		// Three APs are seen but two come back; Far-Away, at -101, is the one left out.
		assertEquals(2, bySsid.size());
		assertEquals(0, bySsid.get("Cafe-Open").getAuthType());
		assertEquals(4, bySsid.get("Home-WPA2").getAuthType());
		assertEquals("secret", bySsid.get("Home-WPA2").getPassword());

		// The last broadcast sent must be the scan update, with update set to true.
		List<Intent> sent = shadowOf(TestApp.app()).getBroadcastIntents();
		Intent last = sent.get(sent.size() - 1);
		assertEquals(ActionNames.ACTION_SCAN_UPDATED, last.getAction());
		assertTrue(last.getBooleanExtra("update", false));
	}

	@Test
	public void connectingToAPskApAddsAndEnablesItsNetwork() throws Exception {
		WifiManager wifi = TestApp.wifi();
		// Auth 4 with a password creates a configuration with quoted SSID and key, enables it, and
		// returns its non-negative network id.
		int nid = KWifiManager.getInstance().connect(-1, "Home-WPA2", "secret12", 4, false);

		assertTrue(nid >= 0);
		WifiConfiguration config = shadowOf(wifi).getWifiConfiguration(nid);
		assertEquals("\"Home-WPA2\"", config.SSID);
		assertEquals("\"secret12\"", config.preSharedKey);
		assertTrue(shadowOf(wifi).isNetworkEnabled(nid));
		// EAP is not connected this way.
		assertEquals(-1, KWifiManager.getInstance().connect(-1, "Corp", "x", 6, false));
	}

	@Test
	public void eachBindActionGetsTheBinderItsClientExpects() {
		// bindService returns the running service, and each bind action must yield its own binder
		// type.
		KWifiService service = TestApp.bindService();
		String pkg = TestApp.app().getPackageName();
		assertTrue(service.onBind(new Intent(ActionNames.ACTION_BIND_AP_SCAN).setPackage(pkg)) instanceof ScannerStub);
		assertTrue(service.onBind(new Intent(ActionNames.ACTION_BIND_INTERNET).setPackage(pkg)) instanceof InternetBinder);
		IBinder wifiBinder = service.onBind(new Intent(ActionNames.ACTION_BIND_WIFI).setPackage(pkg));
		assertTrue(wifiBinder instanceof KapManagerService);

		// The scanner client binds with its action and reaches the scanner through it.
		TestApp.wifi(TestApp.scanResult("Cafe-Open", "00:11:22:33:44:01", "[ESS]", -50));
		KWifiManager manager = KWifiManager.getInstance();
		// Idling the main looper lets the binding connect before getApList asks the scanner
		// through it.
		shadowOf(Looper.getMainLooper()).idle();
		List<IKWiFiInfo> list = manager.getApList();
		assertNotNull(list);
		assertEquals("Cafe-Open", list.get(0).getSsid());
	}

	@Test
	public void wifiConnectedAndDisconnectedReachEveryMonitorListener() {
		// Listener 0 counts in slots 0 and 1 and listener 2 in slots 2 and 3. Both are registered
		// through setListener, and each must be called.
		final int[] calls = new int[4];
		KWifiMonitor monitor = KWifiMonitor.getInstance();
		monitor.start();
		for (final int i : new int[] {0, 2}) {
			monitor.setListener(new StateListener() {
				@Override
				public void onStart() {
					calls[i]++;
				}

				@Override
				public void onStop() {
					calls[i + 1]++;
				}
			});
		}
		// Two CONNECTED broadcasts in a row must call onStart only once per listener, and the
		// following DISCONNECTED calls onStop once.
		sendNetworkState(NetworkInfo.DetailedState.CONNECTED);
		sendNetworkState(NetworkInfo.DetailedState.CONNECTED);
		sendNetworkState(NetworkInfo.DetailedState.DISCONNECTED);

		assertEquals(1, calls[0]);
		assertEquals(1, calls[1]);
		assertEquals(1, calls[2]);
		assertEquals(1, calls[3]);
	}

	/**
	 * Builds a Wi-Fi NetworkInfo whose state matches the detailed state and broadcasts it as
	 * NETWORK_STATE_CHANGED_ACTION. It then idles the main looper so the monitor's receiver runs
	 * before returning.
	 */
	private static void sendNetworkState(NetworkInfo.DetailedState state) {
		NetworkInfo info = ShadowNetworkInfo.newInstance(state, android.net.ConnectivityManager.TYPE_WIFI, 0,
				true, state == NetworkInfo.DetailedState.CONNECTED ? NetworkInfo.State.CONNECTED
						: NetworkInfo.State.DISCONNECTED);
		TestApp.app().sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION)
				.putExtra(WifiManager.EXTRA_NETWORK_INFO, info));
		shadowOf(Looper.getMainLooper()).idle();
	}
}
