/*
 * Drives APMonitor through screen-on broadcasts while two strong open APs are in the scan and
 * Wi-Fi is disconnected, watching notification id 6. It then swaps the scan for one weak,
 * unrelated AP. CheckTask runs on its own thread and should withdraw the notification. Finally the
 * first scan and a screen-on are repeated, and no new notification should appear.
 */
package com.drarivik.kwifi.logic.recommend;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.drarivik.kwifi.TestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The "free APs nearby" notification on screen-on, and its later check. */
@RunWith(RobolectricTestRunner.class)
public class RecommendNotificationTest {

	@Test
	public void strongOpenApsAtScreenOnArePostedOnceAndWithdrawnWhenGone() throws Exception {
		TestApp.resetSingletons();
		TestApp.serverDown();
		TestApp.wifi(TestApp.scanResult("Cafe-Open", "00:11:22:33:44:01", "[ESS]", -45),
				TestApp.scanResult("Library", "00:11:22:33:44:05", "[ESS]", -50));
		ConnectivityManager cm = (ConnectivityManager) TestApp.app().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Wi-Fi is reported disconnected for the whole test.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
				NetworkInfo.State.DISCONNECTED));
		NotificationManager nm = (NotificationManager) TestApp.app().getSystemService(Context.NOTIFICATION_SERVICE);
		APMonitor monitor = APMonitor.getInstance(TestApp.app());

		TestApp.app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
		// The scan thread posts the notification first, then records what it shows.
		assertTrue(TestApp.waitFor(() -> shadowOf(nm).getNotification(6) != null
				&& monitor.notifyState != null && monitor.notifyState.apList != null, 15000));

		// The check withdraws it once its APs are no longer around.
		TestApp.wifi(TestApp.scanResult("Elsewhere", "00:11:22:33:44:09", "[ESS]", -95));
		// CheckTask runs on a thread of its own and the test waits for it to end, so the assertion
		// sees its finished work; the only AP left, at -95 dBm, is none of those the notification
		// showed.
		Thread check = new Thread(new CheckTask(monitor));
		check.start();
		assertTrue(TestApp.waitFor(() -> !check.isAlive(), 10000));
		assertNull(shadowOf(nm).getNotification(6));

		// Within 6 h the same APs at a new screen-on post nothing.
		TestApp.wifi(TestApp.scanResult("Cafe-Open", "00:11:22:33:44:01", "[ESS]", -45),
				TestApp.scanResult("Library", "00:11:22:33:44:05", "[ESS]", -50));
		TestApp.app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
		// This wait is expected to time out after 7 s; its result is ignored and the null check
		// below is the real assertion.
		TestApp.waitFor(() -> shadowOf(nm).getNotification(6) != null, 7000);
		assertNull(shadowOf(nm).getNotification(6));
	}
}
