package com.drarivik.kwifi.logic.internet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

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

	@Before
	public void setUp() throws Exception {
		TestApp.resetSingletons();
		TestApp.connect("Home-WPA2", "00:11:22:33:44:02", "secret12");
		TestApp.wifi(TestApp.scanResult("Home-WPA2", "00:11:22:33:44:02", "[WPA2-PSK-CCMP][ESS]", -55));
		binder = new InternetBinder(TestApp.app());
	}

	private int checkNow() throws Exception {
		TestApp.app().sendBroadcast(new Intent(ActionNames.ACTION_CHECK_INTERNET));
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
			assertEquals(4, info.securityType);
			assertTrue(info.arpSafe);
			assertEquals(1, info.getType());
			assertEquals("Home-WPA2", binder.getVersion());
		} finally {
			server.stop();
		}
	}

	@Test
	public void noAnswerGivesTheNoInternetState() throws Exception {
		TestApp.serverDown();
		assertEquals(3, checkNow());
	}
}
