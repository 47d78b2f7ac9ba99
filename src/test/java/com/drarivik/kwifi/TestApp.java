package com.drarivik.kwifi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drarivik.kwifi.interfaces.ActionNames;
import com.drarivik.kwifi.logic.KWifiManager;
import com.drarivik.kwifi.services.KWifiService;
import com.drarivik.kwifi.utils.PreferenceStore;
import com.drarivik.kwifi.utils.ServerAddress;
import com.drarivik.stubserver.LocalServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.util.Arrays;

/** What the tests set up around the app: Wi-Fi scan results, the bound service, the local server. */
public final class TestApp {
	private TestApp() {
	}

	private static final String[] SINGLETONS = {"logic.KWifiManager", "logic.KWifiMonitor",
			"logic.KapManagerService", "logic.apscan.APScanner", "logic.apscan.LocalScanner",
			"utils.WifiScanner", "logic.internet.InternetStateMonitor", "logic.internet.InternetBinder",
			"logic.internet.InternetServiceClient", "logic.recommend.APMonitor", "logic.crash.CrashHandler",
			"logic.crash.CrashDumpUploader", "chinanet.ChinaNetClient", "logic.KUpdateManager"};

	/**
	 * The app keeps process-wide singletons; a test method that needs fresh ones (bound to this
	 * test's application) calls this first.
	 */
	public static void resetSingletons() throws Exception {
		for (String name : SINGLETONS) {
			for (Field field : Class.forName("com.drarivik.kwifi." + name).getDeclaredFields()) {
				if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())
						&& !field.getType().isPrimitive() && field.getType().getName().startsWith("com.drarivik")) {
					field.setAccessible(true);
					field.set(null, null);
				}
			}
		}
	}

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	public static ScanResult scanResult(String ssid, String bssid, String capabilities, int level) {
		ScanResult result = new ScanResult();
		result.SSID = ssid;
		result.BSSID = bssid;
		result.capabilities = capabilities;
		result.level = level;
		result.frequency = 2412;
		return result;
	}

	/** Wi-Fi on, with these APs in the scan results. */
	public static WifiManager wifi(ScanResult... results) {
		WifiManager wifi = (WifiManager) app().getSystemService(Context.WIFI_SERVICE);
		wifi.setWifiEnabled(true);
		shadowOf(wifi).setScanResults(Arrays.asList(results));
		return wifi;
	}

	/**
	 * Saves a network for the AP (WPA2 with that password, or open when it is null) and makes it the
	 * connected Wi-Fi network. Returns its network id.
	 */
	public static int connect(String ssid, String bssid, String password) {
		WifiManager wifi = wifi();
		WifiConfiguration config = new WifiConfiguration();
		config.SSID = "\"" + ssid + "\"";
		if (password == null) {
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
		} else {
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
			config.preSharedKey = "\"" + password + "\"";
		}
		int nid = wifi.addNetwork(config);
		wifi.enableNetwork(nid, false);
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID(ssid);
		shadowOf(info).setBSSID(bssid);
		shadowOf(info).setNetworkId(nid);
		shadowOf(info).setRssi(-55);
		shadowOf(info).setSupplicantState(SupplicantState.COMPLETED);
		shadowOf(wifi).setConnectionInfo(info);
		NetworkInfo net = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, net);
		shadowOf(cm).setActiveNetworkInfo(net);
		return nid;
	}

	/**
	 * Runs the main looper, its clock keeping up with real time, until the condition holds or the
	 * time is up.
	 */
	public static boolean waitFor(java.util.concurrent.Callable<Boolean> condition, long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
			if (condition.call()) {
				return true;
			}
			Thread.sleep(50);
		}
		shadowOf(Looper.getMainLooper()).idle();
		return condition.call();
	}

	/** Creates KWifiService and answers the bind actions of the app's clients with the binders it returns. */
	public static KWifiService bindService() {
		KWifiService service = Robolectric.buildService(KWifiService.class).create().get();
		ComponentName name = new ComponentName(app(), KWifiService.class);
		for (String action : new String[] {ActionNames.ACTION_BIND_AP_SCAN, ActionNames.ACTION_BIND_INTERNET}) {
			Intent intent = new Intent(action).setPackage(app().getPackageName());
			IBinder binder = service.onBind(intent);
			shadowOf(app()).setComponentNameAndServiceForBindServiceForIntent(intent, name, binder);
		}
		// The service's own start made the scanner client bind before its binder was known here.
		KWifiManager.getInstance().bindApScanService(app());
		shadowOf(Looper.getMainLooper()).idle();
		return service;
	}

	/** True when the view, or a view inside it, shows exactly this text. */
	public static boolean containsText(View view, String text) {
		if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
			return true;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				if (containsText(group.getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}

	/** Starts the local server and points the app's server addresses at it. */
	public static LocalServer startServer() throws IOException {
		return startServer(Files.createTempDirectory("stub-server").toFile());
	}

	/** The same, with the server keeping what it receives in store. */
	public static LocalServer startServer(File store) throws IOException {
		LocalServer server = LocalServer.start(0, store);
		PreferenceStore.putString(ServerAddress.KEY, server.getAddress());
		return server;
	}

	/** Points the app's server addresses at a port where nothing answers. */
	public static void serverDown() {
		PreferenceStore.putString(ServerAddress.KEY, "http://127.0.0.1:9");
	}
}
