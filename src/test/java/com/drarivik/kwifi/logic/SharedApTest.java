/*
 * Checks the shared-AP download and the forbid-share call against the local stub server. The
 * download should fill the shared_ap table for the user id in preferences and report status 100 to
 * a registered callback. A failed download should leave earlier rows alone. Each test resets
 * singletons and starts a fresh server. download() stores the user id, registers the callback and
 * starts the service, and the tests poll the collected statuses before reading the table.
 */
package com.drarivik.kwifi.logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.os.IBinder;

import com.drarivik.kwifi.TestApp;
import com.drarivik.kwifi.aidl.KAPManagerClient;
import com.drarivik.kwifi.provider.KwifiDatabaseHelper;
import com.drarivik.kwifi.utils.PreferenceStore;
import com.drarivik.stubserver.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The APs shared for this user, from the share server, and forbidding their sharing. */
@RunWith(RobolectricTestRunner.class)
public class SharedApTest {
	private LocalServer server;
	/**
	 * Only the first argument of each notifyStatus call is kept; the tests treat 100 as a finished
	 * download.
	 */
	private final List<Integer> statuses = new ArrayList<Integer>();
	private final KAPManagerClient client = new KAPManagerClient() {
		@Override
		public void notifyStatus(int i, int j, int k) {
			statuses.add(i);
		}

		@Override
		public IBinder asBinder() {
			// The callback is called in-process, so no binder is returned.
			return null;
		}
	};

	@Before
	public void setUp() throws Exception {
		TestApp.resetSingletons();
		server = TestApp.startServer();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * Each row becomes "srv_id ssid pwd is_shared", ordered by srv_id, so a trailing 1 marks a
	 * shared AP and a trailing 0 a forbidden one.
	 */
	private static List<String> sharedAps() {
		List<String> rows = new ArrayList<String>();
		try (Cursor c = new KwifiDatabaseHelper(TestApp.app()).getReadableDatabase().rawQuery(
				"select srv_id, ssid, pwd, is_shared from shared_ap order by srv_id", null)) {
			while (c.moveToNext()) {
				rows.add(c.getString(0) + " " + c.getString(1) + " " + c.getString(2) + " " + c.getInt(3));
			}
		}
		return rows;
	}

	private void download(String userId) throws Exception {
		PreferenceStore.putString("user_id", userId);
		KapManagerService service = KapManagerService.getInstance();
		service.registerCallback(client);
		// Cleared before start, not after, so a 100 left from an earlier download cannot satisfy
		// the next wait.
		statuses.clear();
		service.start();
	}

	@Test
	public void theUsersSharedApsAreDownloadedAndTheClientIsTold() throws Exception {
		download("10001");
		assertTrue(TestApp.waitFor(() -> statuses.contains(100), 5000));
		List<String> rows = sharedAps();
		assertEquals(2, rows.size());
		assertEquals("w1001 Office-5G corp-pass-2024 1", rows.get(0));
		assertEquals("w1002 Cafe-Lobby latte123 1", rows.get(1));
	}

	@Test
	public void anErrorReplyLeavesTheStoredApsAsTheyWere() throws Exception {
		download("10001");
		assertTrue(TestApp.waitFor(() -> statuses.contains(100), 5000));
		download("unknown-user");
		// No 100 should arrive here; the fixed pause gives the failing download time to finish
		// before the checks.
		Thread.sleep(1500);
		TestApp.waitFor(() -> false, 100);
		assertFalse(statuses.contains(100));
		assertEquals(2, sharedAps().size());
	}

	@Test
	public void forbiddingSharingReachesTheServerAndDisablesTheItem() throws Exception {
		download("10001");
		assertTrue(TestApp.waitFor(() -> statuses.contains(100), 5000));
		KAPItem item = new KAPItem();
		item.enabled = true;
		// summary carries the server id of the AP to forbid.
		item.summary = "w1001";

		// 0 is the success code; the item is disabled and its row's is_shared drops to 0 in place.
		assertEquals(Integer.valueOf(0), KAPManager.getInstance().forbidShare(item));
		assertFalse(item.enabled);
		assertEquals("w1001 Office-5G corp-pass-2024 0", sharedAps().get(0));

		// The server no longer shares it: a new download says so.
		download("10001");
		assertTrue(TestApp.waitFor(() -> statuses.contains(100), 5000));
		assertEquals("w1001 Office-5G corp-pass-2024 0", sharedAps().get(0));
		// An AP the user does not have is refused.
		item.summary = "w2001";
		// 1 comes back for a server id the user has no row for.
		assertEquals(Integer.valueOf(1), KAPManager.getInstance().forbidShare(item));
	}
}
