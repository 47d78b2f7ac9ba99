/*
 * Builds each screen the menu reaches on its own with Robolectric and checks its visible effect:
 * the Wi-Fi switch state, the result Add network returns, the update dialog's text from the stub
 * server, and the page the WebView loads. findList and dialogText dig into the latest dialog,
 * whose content is reachable only through its views. The tests share no fields; those touching
 * singletons or the server reset them first, and the server tests stop it in finally.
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
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.drarivik.kwifi.R;
import com.drarivik.kwifi.TestApp;
import com.drarivik.kwifi.interfaces.IKWiFiInfo;
import com.drarivik.stubserver.LocalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The screens the menu opens: Settings, Add network, About's update check, the web page. */
@RunWith(RobolectricTestRunner.class)
public class MenuScreensTest {

	@Test
	public void settingsWifiSwitchTurnsWifiOffAndOn() throws Exception {
		TestApp.resetSingletons();
		// No scan results are needed; only the enabled state of the shadowed manager is read after
		// each click.
		WifiManager wifi = TestApp.wifi();
		SettingActivity screen = Robolectric.buildActivity(SettingActivity.class).setup().get();
		View wifiSwitch = screen.findViewById(R.id.button_wifi_switch);
		wifiSwitch.performClick();
		assertFalse(wifi.isWifiEnabled());
		wifiSwitch.performClick();
		assertTrue(wifi.isWifiEnabled());
	}

	@Test
	public void addNetworkReturnsTheNetworkAndRefusesAnEmptySsid() {
		AddWiFiNetwork screen = Robolectric.buildActivity(AddWiFiNetwork.class).setup().get();
		View ok = screen.findViewById(R.id.title_btn_right);
		// With no SSID the screen shows a toast and stays open.
		ok.performClick();
		assertEquals(screen.getString(R.string.msg_ssid_cannot_empty), ShadowToast.getTextOfLatestToast());
		assertFalse(screen.isFinishing());

		((EditText) screen.findViewById(R.id.edit_ssid)).setText("Lab");
		// The security option opens a dialog holding a list; the test expects position 2 to come
		// back as auth type 5 in the result.
		screen.findViewById(R.id.security_option).performClick();
		ListView choices = findList(ShadowDialog.getLatestDialog().getWindow().getDecorView());
		choices.performItemClick(null, 2, 2);
		((EditText) screen.findViewById(R.id.edit_passwd)).setText("lab-pass-1");
		ok.performClick();

		// A valid entry finishes the screen with RESULT_OK and returns the network as the
		// "wifi_info" parcelable.
		assertTrue(screen.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		IKWiFiInfo added = shadowOf(screen).getResultIntent().getParcelableExtra("wifi_info");
		assertEquals("Lab", added.getSsid());
		assertEquals(5, added.getAuthType());
		assertEquals("lab-pass-1", added.getPassword());
	}

	/**
	 * Depth-first search of the view tree that returns the first ListView in child order, or null
	 * when there is none.
	 */
	private static ListView findList(View view) {
		if (view instanceof ListView) {
			return (ListView) view;
		}
		if (view instanceof android.view.ViewGroup) {
			android.view.ViewGroup group = (android.view.ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				ListView found = findList(group.getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static String dialogText(int id) throws Exception {
		// Polls for up to 10 s until the latest dialog has non-empty text in the given view. The
		// wait's result is not checked before the text is read.
		TestApp.waitFor(() -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().findViewById(id) != null
				&& ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().length() > 0, 10000);
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
	}

	@Test
	public void aboutsUpdateCheckOffersANewerVersionWithItsChanges() throws Exception {
		TestApp.resetSingletons();
		LocalServer server = TestApp.startServer();
		try {
			KAboutActivity about = Robolectric.buildActivity(KAboutActivity.class).setup().get();
			about.findViewById(R.id.text_check_update).performClick();
			// With the server's default answer the dialog shows a newer version's changes, with
			// the \r\n line breaks kept.
			String changes = dialogText(R.id.textview_describe);
			assertEquals("- Faster scanning\r\n- Fixes", changes);
		} finally {
			server.stop();
		}
	}

	@Test
	public void aboutsUpdateCheckWithTheSameVersionSaysItIsTheLatest() throws Exception {
		TestApp.resetSingletons();
		LocalServer server = TestApp.startServer();
		try {
			// The server is set to report version 1, "1.0", which the test expects to be answered
			// with msg_latest_version in the progress dialog.
			server.setUpdateVersion(1, "1.0");
			KAboutActivity about = Robolectric.buildActivity(KAboutActivity.class).setup().get();
			about.findViewById(R.id.text_check_update).performClick();
			TestApp.waitFor(() -> about.getString(R.string.msg_latest_version).equals(
					((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.progress_dialog_text)).getText().toString()), 10000);
			assertEquals(about.getString(R.string.msg_latest_version),
					((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.progress_dialog_text)).getText().toString());
		} finally {
			server.stop();
		}
	}

	@Test
	public void theWebPageLoadsTheGivenUrlUnderTheGivenTitle() {
		Intent intent = new Intent(TestApp.app(), CommonWebActivity.class)
				.putExtra("url", "http://127.0.0.1:9/help.html").putExtra("title", "Help");
		CommonWebActivity page = Robolectric.buildActivity(CommonWebActivity.class, intent).setup().get();
		WebView web = (WebView) page.findViewById(R.id.webview);
		// The url extra is loaded exactly as given, and the title extra appears somewhere inside
		// the title bar.
		assertEquals("http://127.0.0.1:9/help.html", shadowOf(web).getLastLoadedUrl());
		assertTrue(TestApp.containsText(page.findViewById(R.id.titlebar), "Help"));
	}
}
