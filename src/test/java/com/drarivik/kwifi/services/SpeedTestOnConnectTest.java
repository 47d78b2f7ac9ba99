/*
 * Covers KWifiService's background work: the hourly report timer, the speed test run when Wi-Fi
 * connects, and NetworkSpeed's rate after the device byte counter drops. The timer test counts
 * pending what=1 messages for the service by parsing the main looper's dump. The connect test
 * broadcasts a CONNECTED state and waits for notification 5, a stored max speed and a report line.
 * The last test feeds the byte counter through ShadowTrafficStats.
 */
package com.drarivik.kwifi.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;

import com.drarivik.common.kinfoc.KinfocReporter;
import com.drarivik.kwifi.TestApp;
import com.drarivik.kwifi.interfaces.ActionNames;
import com.drarivik.kwifi.logic.apscan.ApDao;
import com.drarivik.kwifi.logic.internet.NetworkSpeed;
import com.drarivik.kwifi.provider.WifiDataContract;
import com.drarivik.kwifi.utils.PreferenceStore;
import com.drarivik.stubserver.LocalServer;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowTrafficStats;

/** The service's background work: the speed test when Wi-Fi connects, the device-wide rate it
 * reads, and the hourly report. */
@RunWith(RobolectricTestRunner.class)
public class SpeedTestOnConnectTest {

	/**
	 * Reads the row for Home-WPA2 with type 2 from the speed URI, or -1 when there is no such row.
	 */
	private static int maxSpeed() {
		try (Cursor c = TestApp.app().getContentResolver().query(WifiDataContract.SPEED_URI,
				new String[] {"max_speed"}, "ssid=? and enc_type = ?", new String[] {"Home-WPA2", "2"}, "id")) {
			return c.moveToFirst() ? c.getInt(0) : -1;
		}
	}

	/** The service's hourly report messages waiting on the main looper. */
	private static int hourlyMessages() {
		StringBuilder dump = new StringBuilder();
		Looper.getMainLooper().dump(line -> dump.append(line).append('\n'), "");
		// Split with limit -1 so a match at the very end still leaves a trailing piece; n matches
		// give n + 1 pieces, so one message gives 2 pieces and a count of 1.
		return dump.toString().split("what=1 target=" + KWifiService.class.getName(), -1).length - 1;
	}

	@Test
	public void theHourlyReportKeepsOneTimerThatEndsWithTheService() throws Exception {
		TestApp.resetSingletons();
		ServiceController<KWifiService> controller = Robolectric.buildService(KWifiService.class).create();
		Intent topLevel = new Intent(ActionNames.ACTION_TOPLEVEL).putExtra("toplevel", true);
		TestApp.app().sendBroadcast(topLevel);
		// Sent twice to show that a repeated broadcast does not add a second timer.
		TestApp.app().sendBroadcast(topLevel);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, hourlyMessages());

		// Kept before destroy so it can still be checked afterwards.
		Handler worker = controller.get().workHandler;
		controller.destroy();
		TestApp.app().sendBroadcast(topLevel);
		shadowOf(Looper.getMainLooper()).idle();
		// After destroy, a new broadcast schedules nothing and the pending message is gone.
		assertEquals(0, hourlyMessages());
		// Handler.post returns false once the handler's looper has quit, so destroy quit the
		// worker's looper.
		assertFalse(worker.post(() -> { }));
	}

	@Test
	public void connectingRunsASpeedTestThatStoresMaxSpeedAndPostsItsResult() throws Exception {
		TestApp.resetSingletons();
		LocalServer server = TestApp.startServer();
		try {
			TestApp.connect("Home-WPA2", "00:11:22:33:44:02", "secret12");
			// Makes sure a type 2 row exists for maxSpeed to read.
			ApDao.recordConnection("Home-WPA2", "00:11:22:33:44:02", 2);
			TestApp.bindService();

			NetworkInfo connected = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
					ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
			TestApp.app().sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION)
					.putExtra(WifiManager.EXTRA_NETWORK_INFO, connected));

			NotificationManager nm = (NotificationManager) TestApp.app().getSystemService(Context.NOTIFICATION_SERVICE);
			assertTrue(TestApp.waitFor(() -> shadowOf(nm).getNotification(5) != null, 20000));
			assertNotNull(shadowOf(nm).getNotification(5));
			assertTrue(maxSpeed() > 0);
			// The tested SSID is also remembered in preferences.
			assertTrue("Home-WPA2".equals(PreferenceStore.getString("APSpeedTestedFromNoti_ssid")));
			// The connected AP is reported too.
			File stats = new File(TestApp.app().getFilesDir(), KinfocReporter.FILE_NAME);
			assertTrue(TestApp.waitFor(() -> stats.exists()
					&& new String(Files.readAllBytes(stats.toPath())).contains("mwifi_connect_apmsg ssid=Home-WPA2"), 5000));
		} finally {
			server.stop();
		}
	}

	@Test
	public void theSpeedGoesOnAfterTheDeviceByteCounterStartsOver() throws Exception {
		ShadowTrafficStats.setTotalRxBytes(5000000);
		NetworkSpeed.getInstance().reset();
		// Falling from 5000000 to 1000 after reset took its baseline imitates the counter starting
		// over.
		ShadowTrafficStats.setTotalRxBytes(1000);
		Thread.sleep(2000);
		// 300000 bytes arrive after the drop; the test expects a positive speed from the new
		// baseline, not one stuck below the old, higher count.
		ShadowTrafficStats.setTotalRxBytes(301000);
		assertTrue(TestApp.waitFor(() -> NetworkSpeed.getCurrentSpeed() > 0, 5000));
	}
}
