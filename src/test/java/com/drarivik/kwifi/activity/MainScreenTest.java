/*
 * Drives MainActivity under Robolectric against a shadowed WifiManager and, in some tests, the
 * local stub server. The tests check the Wi-Fi list, connecting from it, the menu, the detail
 * panel, notifications and the install-channel report. Each test first sets up scan results, then
 * calls start to bind the service and launch the screen, and then reads or taps the list through
 * rows and tapConnect. The screen and main fields are set only by start and are shared by those
 * helpers; leave tears the screen down after each test that opened one.
 */
package com.drarivik.kwifi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.drarivik.kwifi.R;
import com.drarivik.kwifi.TestApp;
import com.drarivik.kwifi.logic.internet.InternetServiceClient;
import com.drarivik.kwifi.utils.PreferenceStore;
import com.drarivik.kwifi.viewdata.KWiFiItem;
import com.drarivik.kwifi.widget.NotificationHelper;
import com.drarivik.kwifi.widget.NotificationInfo;
import com.drarivik.kwifi.widget.PullListView;
import com.drarivik.stubserver.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** The launcher screen: the Wi-Fi list, connecting from it, its menu and its detail panel. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
	/**
	 * Null until start runs. leave destroys the screen only when this is non-null, so a test that
	 * destroys the screen itself must set it back to null.
	 */
	private ActivityController<MainActivity> screen;
	private MainActivity main;

	@Before
	public void setUp() throws Exception {
		// Every test begins with reset singletons and the stub server down, so an earlier test's
		// state does not leak in. Tests that need the server start it themselves and stop it in a
		// finally block.
		TestApp.resetSingletons();
		TestApp.serverDown();
	}

	/** A screen left open keeps trying to report the install channel, also in later tests. */
	@After
	public void leave() {
		if (screen != null) {
			screen.pause().stop().destroy();
		}
	}

	private void start() throws Exception {
		start(new Intent(TestApp.app(), MainActivity.class));
	}

	private void start(Intent intent) throws Exception {
		// The service is bound before the activity is built, and setup() then runs the screen
		// through create, start and resume. The wait gives the list up to 8000 ms to show a first
		// row; its result is not checked, so an empty list surfaces in the test's own assertions.
		TestApp.bindService();
		screen = Robolectric.buildActivity(MainActivity.class, intent).setup();
		main = screen.get();
		TestApp.waitFor(() -> rows().size() > 0, 8000);
	}

	private List<String> rows() {
		// Flattens the adapter into "group:ssid" strings, for example "0:Home-WPA2" for the first
		// child of group 0. With no adapter yet the list is empty, which keeps start's wait
		// polling.
		List<String> rows = new ArrayList<String>();
		ExpandableListAdapter adapter = ((PullListView) main.findViewById(R.id.list_wifi)).getExpandableListAdapter();
		for (int g = 0; adapter != null && g < adapter.getGroupCount(); g++) {
			for (int c = 0; c < adapter.getChildrenCount(g); c++) {
				rows.add(g + ":" + ((KWiFiItem) adapter.getChild(g, c)).getSsid());
			}
		}
		return rows;
	}

	private void tapConnect(int group, int child) {
		PullListView list = (PullListView) main.findViewById(R.id.list_wifi);
		// Builds a fresh child view from the adapter, with no recycled view, instead of finding
		// the row on screen, then clicks its option button. Group and child are the indexes that
		// rows prints.
		View row = list.getExpandableListAdapter().getChildView(group, child, false, null, list);
		row.findViewById(R.id.button_option).performClick();
	}

	@Test
	public void listsTheApsInTheCodesOrderAndConnectsToAnOpenOne() throws Exception {
		WifiManager wifi = TestApp.wifi(TestApp.scanResult("Cafe-Open", "00:11:22:33:44:01", "[ESS]", -70),
				TestApp.scanResult("Home-WPA2", "00:11:22:33:44:02", "[WPA2-PSK-CCMP][ESS]", -50),
				TestApp.scanResult("Neighbour", "00:11:22:33:44:03", "[WPA2-PSK-CCMP][ESS]", -40));
		// A saved WPA-PSK configuration for Home-WPA2; its SSID and key carry the surrounding
		// quotes WifiConfiguration uses for text values.
		WifiConfiguration saved = new WifiConfiguration();
		saved.SSID = "\"Home-WPA2\"";
		saved.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
		saved.preSharedKey = "\"secret12\"";
		wifi.addNetwork(saved);
		start();

		// Connectable first (a saved network, an open AP), by signal; then the other APs.
		List<String> rows = rows();
		// Neighbour has the strongest signal at -40 but is neither saved nor open, so it sits in
		// group 1. Home-WPA2 at -50 comes before Cafe-Open at -70 in group 0.
		assertEquals("[0:Home-WPA2, 0:Cafe-Open, 1:Neighbour]", rows.toString());

		// A new AP appears; the scanner's next pass (every 10 s) brings it into the list.
		List<ScanResult> results = new ArrayList<ScanResult>(wifi.getScanResults());
		results.add(TestApp.scanResult("Office", "00:11:22:33:44:04", "[WPA2-PSK-CCMP][ESS]", -60));
		shadowOf(wifi).setScanResults(results);
		assertTrue(TestApp.waitFor(() -> rows().contains("1:Office"), 15000));

		// Office went to group 1, so group 0 still reads Home-WPA2, Cafe-Open, and child 1 is the
		// open cafe.
		tapConnect(0, 1);
		WifiConfiguration open = null;
		// The new configuration is found by its quoted SSID; an open AP must come back with key
		// management NONE and be enabled.
		for (WifiConfiguration config : wifi.getConfiguredNetworks()) {
			if ("\"Cafe-Open\"".equals(config.SSID)) {
				open = config;
			}
		}
		assertNotNull(open);
		assertTrue(open.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.NONE));
		assertTrue(shadowOf(wifi).isNetworkEnabled(open.networkId));
	}

	@Test
	public void anUnsavedWpa2ApAsksForItsPasswordAndARefusedOneAsksAgain() throws Exception {
		WifiManager wifi = TestApp.wifi(TestApp.scanResult("Neighbour", "00:11:22:33:44:03", "[WPA2-PSK-CCMP][ESS]", -40));
		start();
		// Group 1, child 0 is the only AP here, the unsaved Neighbour.
		tapConnect(1, 0);
		Dialog ask = ShadowDialog.getLatestDialog();
		assertNotNull(ask.findViewById(R.id.edit_password));

		// The system refuses a network it cannot use (an empty WPA2 password).
		shadowOf(wifi).setAddNetworkFailure();
		// The password field is left empty, and with addNetwork set to fail the screen must show a
		// second dialog whose error text names the SSID.
		ask.findViewById(R.id.btn_connect).performClick();
		Dialog again = ShadowDialog.getLatestDialog();
		assertTrue(again != ask && again.isShowing());
		assertTrue(TestApp.containsText(again.getWindow().getDecorView(),
				main.getString(R.string.string_input_pwd_err, "Neighbour")));
	}

	@Test
	public void theMenusSettingsItemOpensSettings() throws Exception {
		TestApp.wifi(TestApp.scanResult("Cafe-Open", "00:11:22:33:44:01", "[ESS]", -70));
		start();
		main.showMenu();
		PopupWindow menu = shadowOf(TestApp.app()).getLatestPopupWindow();
		menu.getContentView().findViewById(R.id.setting).performClick();
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(SettingActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void theDetailPanelShowsNoInternetAfterAFailedCheck() throws Exception {
		TestApp.connect("Home-WPA2", "00:11:22:33:44:02", "secret12");
		TestApp.wifi(TestApp.scanResult("Home-WPA2", "00:11:22:33:44:02", "[WPA2-PSK-CCMP][ESS]", -50));
		start();
		// With the server down since setUp, the panel is opened only once the client status reads
		// 3 after this check.
		main.sendBroadcast(new Intent(com.drarivik.kwifi.interfaces.ActionNames.ACTION_CHECK_INTERNET));
		assertTrue(TestApp.waitFor(() -> InternetServiceClient.getInstance().getStatus() == 3, 10000));

		main.contentFragment.toggleConnectDetail();
		View panel = main.findViewById(R.id.layout_content);
		// The title is awaited for up to 3000 ms; the wait's result is ignored, and the assertions
		// below report any mismatch.
		TestApp.waitFor(() -> main.getString(R.string.can_not_access_internet)
				.contentEquals(((TextView) panel.findViewById(R.id.text_title)).getText()), 3000);
		assertEquals(main.getString(R.string.can_not_access_internet),
				((TextView) panel.findViewById(R.id.text_title)).getText().toString());
		assertEquals(main.getString(R.string.switch_wifi),
				((TextView) panel.findViewById(R.id.button_network)).getText().toString());

		// With the internet host answering, the next check finds a safe network: no problem count.
		LocalServer server = TestApp.startServer();
		// The server is stopped in finally, so a failing assertion does not leave it running for
		// later tests.
		try {
			main.sendBroadcast(new Intent(com.drarivik.kwifi.interfaces.ActionNames.ACTION_CHECK_INTERNET));
			TestApp.waitFor(() -> main.getString(R.string.safe_title)
					.contentEquals(((TextView) panel.findViewById(R.id.text_title)).getText()), 10000);
			assertEquals(main.getString(R.string.scan_safe_result, 7),
					((TextView) panel.findViewById(R.id.text_info)).getText().toString());
		} finally {
			server.stop();
		}
	}

	@Test
	public void aSharedApOfTheUserConnectsWithItsSharedPasswordAndItsDeleteAsksForOwnership() throws Exception {
		LocalServer server = TestApp.startServer();
		try {
			// The user id is stored before start, so the download made at service start is for
			// this user.
			PreferenceStore.putString("user_id", "10001");
			WifiManager wifi = TestApp.wifi(TestApp.scanResult("Office-5G", "00:1A:2B:3C:4D:01", "[WPA2-PSK-CCMP][ESS]", -60));
			start();
			// The service's start downloads the user's shared APs; the scanner's next pass joins them.
			assertTrue(TestApp.waitFor(() -> rows().contains("0:Office-5G"), 15000));

			// The user's own shared AP: its delete asks to prove ownership first.
			PullListView list = (PullListView) main.findViewById(R.id.list_wifi);
			// The row's more button opens a dialog, and that dialog's own more button starts
			// WiFiDetailActivity, whose intent then builds the detail screen. The local screen
			// variable hides the field, so leave still destroys the main screen.
			list.getExpandableListAdapter().getChildView(0, 0, false, null, list).findViewById(R.id.button_more).performClick();
			ShadowDialog.getLatestDialog().findViewById(R.id.button_more).performClick();
			Intent detail = shadowOf(main).getNextStartedActivity();
			WiFiDetailActivity screen = Robolectric.buildActivity(WiFiDetailActivity.class, detail).setup().get();
			screen.findViewById(R.id.button_delete).performClick();
			assertEquals(VerifyWifiMasterActivity.class.getName(),
					shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

			// Tapping connect must show no new dialog, so the latest dialog stays the same object.
			// The configuration then holds the shared password in quotes and is enabled.
			Dialog shown = ShadowDialog.getLatestDialog();
			tapConnect(0, 0);
			assertSame(shown, ShadowDialog.getLatestDialog());
			WifiConfiguration config = wifi.getConfiguredNetworks().get(0);
			assertEquals("\"corp-pass-2024\"", config.preSharedKey);
			assertTrue(shadowOf(wifi).isNetworkEnabled(config.networkId));
		} finally {
			server.stop();
		}
	}

	@Test
	public void eachNotificationOpensTheRunningScreenWithItsOwnExtrasAndId() throws Exception {
		TestApp.wifi(TestApp.scanResult("Cafe-Open", "00:11:22:33:44:01", "[ESS]", -70));
		start();
		NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
		// Two notifications, ids 5 and 6, each with a button. The checks below show that each
		// keeps its own extras and id rather than the last one's.
		NotificationHelper.showNotification(main, new NotificationInfo(5, "Speed").withButton("Test"));
		NotificationHelper.showNotification(main, new NotificationInfo(6, "Free APs").withButton("Connect"));
		Notification free = shadowOf(nm).getNotification(6);
		assertTrue(shadowOf(free.contentIntent).getSavedIntent().getBooleanExtra("FROM_NOTIFICATION_FREE_AP_RECOMMENDED", false));
		assertEquals(6, shadowOf(free.deleteIntent).getSavedIntent().getIntExtra("extra_notify_id", -1));

		// The older notification's button reaches the running screen, which cancels that notification.
		View speed = shadowOf(nm).getNotification(5).contentView.apply(main, new FrameLayout(main));
		speed.findViewById(R.id.btnRight).performClick();
		screen.newIntent(shadowOf(TestApp.app()).getNextStartedActivity());
		assertNull(shadowOf(nm).getNotification(5));
		assertNotNull(shadowOf(nm).getNotification(6));
	}

	@Test
	public void aDetailOpenedByTheStartFlagStaysAsItIsWhenTheUserComesBack() throws Exception {
		TestApp.connect("Home-WPA2", "00:11:22:33:44:02", "secret12");
		TestApp.wifi(TestApp.scanResult("Home-WPA2", "00:11:22:33:44:02", "[WPA2-PSK-CCMP][ESS]", -50));
		start(new Intent(TestApp.app(), MainActivity.class).putExtra("startflag", "showdetail"));
		View content = main.findViewById(R.id.layout_content);
		// The content padding after opening with startflag showdetail is recorded and must be
		// unchanged after a full pause-to-resume cycle.
		int top = content.getPaddingTop();
		screen.pause().stop().restart().start().resume();
		assertEquals(top, content.getPaddingTop());
	}

	@Test
	public void aClosedScreenStopsTryingToReportTheInstallChannel() throws Exception {
		TestApp.wifi(TestApp.scanResult("Cafe-Open", "00:11:22:33:44:01", "[ESS]", -70));
		start();
		// Destroyed here and set to null, so leave does not destroy it a second time.
		screen.pause().stop().destroy();
		screen = null;
		// The channel becomes known after the screen is gone; its tries, 10 s apart, have stopped.
		PreferenceStore.putString("channel", "gp");
		// assertFalse over waitFor passes only if the flag stays unset for the full 11000 ms, a
		// little over one 10 s try interval.
		assertFalse(TestApp.waitFor(() -> PreferenceStore.getBooleanFlag("isHasReportInstall"), 11000));
	}
}
