/*
 * Runs the internet check for a connected WPA2 network seen at -55 dBm and reads the outcome from
 * InternetBinder. checkNow broadcasts the check action and polls until the status leaves 1 and -1,
 * which the tests treat as in progress and unset. A result of 2 means online and 3 no internet.
 * With the stub server up the check succeeds. With it down the check fails, and a notification
 * with a disconnect action is posted.
 */
package com.drarivik.kwifi.logic.internet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.drarivik.kwifi.R;

import com.drarivik.kwifi.TestApp;
import com.drarivik.kwifi.interfaces.ActionNames;
import com.drarivik.stubserver.LocalServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The internet check of the connected network, through the service's internet binder. */
@RunWith(RobolectricTestRunner.class)
public class InternetCheckTest {
	private InternetBinder binder;
	private int nid;

	@Before
	public void setUp() throws Exception {
		TestApp.resetSingletons();
		// The id the network got when connected, used at the end to see whether it was disabled.
		nid = TestApp.connect("Home-WPA2", "00:11:22:33:44:02", "secret12");
		TestApp.wifi(TestApp.scanResult("Home-WPA2", "00:11:22:33:44:02", "[WPA2-PSK-CCMP][ESS]", -55));
		binder = new InternetBinder(TestApp.app());
	}

	private int checkNow() throws Exception {
		TestApp.app().sendBroadcast(new Intent(ActionNames.ACTION_CHECK_INTERNET));
		// If the wait times out, the in-progress status is returned and the caller's assertion
		// fails.
		TestApp.waitFor(() -> binder.getStatus() != 1 && binder.getStatus() != -1, 10000);
		return binder.getStatus();
	}

	@Test
	public void aWorkingInternetHostGivesTheOnlineState() throws Exception {
		LocalServer server = TestApp.startServer();
		try {
			assertEquals(2, checkNow());
			KSecurityInfo info = binder.getSecurityInfo();
			assertEquals(1, info.result);
			// 4 is the app's WPA2 type, as the capabilities string given in setUp yields.
			assertEquals(4, info.securityType);
			assertTrue(info.arpSafe);
			assertEquals(1, info.getType());
			assertEquals("Home-WPA2", binder.getSsid());
		} finally {
			server.stop();
		}
	}

	@Test
	public void noAnswerGivesTheNoInternetStateAndANotificationThatDisconnects() throws Exception {
		TestApp.serverDown();
		assertEquals(3, checkNow());
		assertEquals(2, binder.getSecurityInfo().result);

		// The app is not on top: the check's result is posted as a notification.
		NotificationManager manager = (NotificationManager) TestApp.app().getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification is looked up by tag "KNetwork" and id 0.
		Notification notification = shadowOf(manager).getNotification("KNetwork", 0);
		assertNotNull(notification);
		for (Notification.Action action : notification.actions) {
			if (TestApp.app().getString(R.string.disconnect).contentEquals(action.title)) {
				action.actionIntent.send();
			}
		}
		// The broadcast behind the pending intent only runs once the main looper is drained.
		shadowOf(Looper.getMainLooper()).idle();
		WifiManager wifi = (WifiManager) TestApp.app().getSystemService(Context.WIFI_SERVICE);
		assertFalse(shadowOf(wifi).isNetworkEnabled(nid));
	}
}
