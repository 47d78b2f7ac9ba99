/*
 * Drives WiFiDetailActivity and VerifyWifiMasterActivity with a KWiFiItem built around one saved
 * WPA2 AP. On a plain saved AP, delete finishes the screen with is_delete set. On an AP the
 * signed-in user shares, delete opens the verify screen instead. The verify screen shows a weak
 * reading as a real-time signal and finishes with RESULT_OK on a strong one. Once a verify mark is
 * stored, delete ends with a forbid request to the local server.
 */
package com.drarivik.kwifi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.TextView;

import com.drarivik.kwifi.R;
import com.drarivik.kwifi.TestApp;
import com.drarivik.kwifi.fragment.MethodFirstFragment;
import com.drarivik.kwifi.logic.apscan.KWifiInfo;
import com.drarivik.kwifi.logic.apscan.SrvAPInfo;
import com.drarivik.kwifi.utils.Md5Util;
import com.drarivik.kwifi.utils.PreferenceStore;
import com.drarivik.kwifi.viewdata.KWiFiItem;
import com.drarivik.stubserver.LocalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The AP detail screen, owner verification and forbidding the sharing of an AP. */
@RunWith(RobolectricTestRunner.class)
public class ApDetailTest {

	/** A saved WPA2 AP; with a server id it is one that the share server knows. */
	private static KWiFiItem item(String serverId) {
		// The detail screen shows encType 4 as SECURITY_PSK_WPA2.
		KWifiInfo info = new KWifiInfo();
		info.ssid = "Office-5G";
		info.bssid = "00:1a:2b:3c:4d:01";
		info.encType = 4;
		info.level = -70;
		info.networkId = 3;
		info.srvInfo = new SrvAPInfo();
		info.srvInfo.srvId = serverId;
		// mySharing follows the server id, so item(null) is an unshared AP and item("w1001") is
		// one the user shares.
		info.srvInfo.mySharing = serverId != null;
		return new KWiFiItem(info);
	}

	private static Intent detail(KWiFiItem item) {
		// Both screens read their AP from the extra named wifiItem.
		return new Intent(TestApp.app(), WiFiDetailActivity.class).putExtra("wifiItem", item);
	}

	/**
	 * Each detail row is a layout whose value sits in its R.id.text_info child.
	 */
	private static String rowText(Activity screen, int row) {
		return ((TextView) screen.findViewById(row).findViewById(R.id.text_info)).getText().toString();
	}

	@Test
	public void aSavedApShowsItsDetailsAndDeleteReturnsIsDelete() {
		WiFiDetailActivity screen = Robolectric.buildActivity(WiFiDetailActivity.class, detail(item(null))).setup().get();
		// The AP's -70 dBm level shows as 67% in the signal row.
		assertEquals("67%", rowText(screen, R.id.signal_stregth));
		assertEquals("SECURITY_PSK_WPA2", rowText(screen, R.id.encryp_type));
		assertTrue(TestApp.containsText(screen.findViewById(R.id.titlebar), "Office-5G-" + screen.getString(R.string.detail)));

		screen.findViewById(R.id.button_delete).performClick();
		assertTrue(screen.isFinishing());
		// The result intent carries is_delete as true, which tells the caller to delete the AP.
		assertTrue(shadowOf(screen).getResultIntent().getBooleanExtra("is_delete", false));
	}

	@Test
	public void anOwnersSharedApAsksForVerificationFirst() {
		// With a stored user id and a server id, delete opens the verify screen and the detail
		// screen stays open.
		PreferenceStore.putString("user_id", "10001");
		WiFiDetailActivity screen = Robolectric.buildActivity(WiFiDetailActivity.class, detail(item("w1001"))).setup().get();
		screen.findViewById(R.id.button_delete).performClick();
		Intent next = shadowOf(screen).getNextStartedActivity();
		assertEquals(VerifyWifiMasterActivity.class.getName(), next.getComponent().getClassName());
		assertFalse(screen.isFinishing());
	}

	@Test
	public void theVerifyScreenFeedsTheApsScannedLevelToTheMethod() throws Exception {
		// Each result makes the screen ask for a new scan, which the test machine answers at once:
		// the screen starts with no results, and then, paused, gets them through its receiver.
		WifiManager wifi = TestApp.wifi();
		Intent intent = new Intent(TestApp.app(), VerifyWifiMasterActivity.class).putExtra("wifiItem", item("w1001"));
		ActivityController<VerifyWifiMasterActivity> controller =
				Robolectric.buildActivity(VerifyWifiMasterActivity.class, intent).setup();
		VerifyWifiMasterActivity screen = controller.get();
		assertTrue(screen.currentFragment instanceof MethodFirstFragment);
		controller.pause();
		shadowOf(wifi).setScanResults(java.util.Arrays.asList(
				TestApp.scanResult("Office-5G", "00:1a:2b:3c:4d:01", "[WPA2-PSK-CCMP][ESS]", -70)));
		// The receiver is built by hand and called directly, so the test decides exactly when each
		// scan result arrives.
		WifiScanReceiver receiver = new WifiScanReceiver(screen);
		receiver.onReceive(screen, new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
		// At -70 dBm the screen shows a real-time signal of 67 and stays open.
		assertTrue(TestApp.containsText(screen.getWindow().getDecorView(), screen.getString(R.string.real_time_signal, 67)));
		assertFalse(screen.isFinishing());

		// Next to the router the first method proves ownership.
		shadowOf(wifi).setScanResults(java.util.Arrays.asList(
				TestApp.scanResult("Office-5G", "00:1a:2b:3c:4d:01", "[WPA2-PSK-CCMP][ESS]", -40)));
		// The same AP at -40 dBm, against -70 before, passes the first method, and the screen
		// finishes with RESULT_OK.
		receiver.onReceive(screen, new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
		assertTrue(screen.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
	}

	@Test
	public void forbiddingSharingThroughTheServerEndsWithTheSuccessToast() throws Exception {
		// The singletons are cleared so that the app's managers are rebuilt against this test's
		// application and the new server address.
		TestApp.resetSingletons();
		LocalServer server = TestApp.startServer();
		try {
			PreferenceStore.putString("user_id", "10001");
			KWiFiItem item = item("w1001");
			// The key is the MD5 of the server id followed by isShared(), and its value is
			// "verify". With it stored, the delete that opened the verify screen in the earlier
			// test goes to the server instead.
			PreferenceStore.putString(Md5Util.stringMd5(item.getServerId() + item.isShared()), "verify");
			WiFiDetailActivity screen = Robolectric.buildActivity(WiFiDetailActivity.class, detail(item)).setup().get();
			screen.findViewById(R.id.button_delete).performClick();

			// The screen finishes only after the server has answered, so waitFor runs the main
			// looper for up to 10 s.
			assertTrue(TestApp.waitFor(() -> screen.isFinishing(), 10000));
			assertEquals("\u7981\u6B62\u6210\u529F", ShadowToast.getTextOfLatestToast());
			// The default of true makes the check fail if the extra is missing, so passing proves
			// is_delete was set to false.
			assertFalse(shadowOf(screen).getResultIntent().getBooleanExtra("is_delete", true));
		} finally {
			// The server is stopped even when an assertion fails.
			server.stop();
		}
	}
}
