/*
 * Runs the app once for a look at its main screen, all under Robolectric. It starts the local
 * server, stores a user id if one is given as a system property, fakes a scan with three APs,
 * binds the service and then builds MainActivity. The server, the user and the scan results are
 * all in place before the activity is built. After the main looper has run, it prints each group
 * of the Wi-Fi list with each AP's SSID, signal percent and security type. It then draws the whole
 * window into a PNG and stops the server.
 */
package com.drarivik.kwifi;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.TextView;

import com.drarivik.kwifi.activity.MainActivity;
import com.drarivik.kwifi.utils.PreferenceStore;
import com.drarivik.kwifi.viewdata.KWiFiItem;
import com.drarivik.kwifi.widget.PullListView;
import com.drarivik.stubserver.LocalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (README): the local server, then the app and its launcher screen with three
 * APs around; prints what the main screen shows and writes target/main-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MainScreenRunner {
	@Test
	public void start() throws Exception {
		LocalServer server = TestApp.startServer();
		System.out.println("Local server: " + server.getAddress());
		// -Duser_id=10001 stands for the account sign-in (README); Office-5G is that user's shared AP.
		if (System.getProperty("user_id") != null) {
			PreferenceStore.putString("user_id", System.getProperty("user_id"));
		}
		TestApp.wifi(TestApp.scanResult("Cafe-Open", "00:11:22:33:44:01", "[ESS]", -50),
				TestApp.scanResult("Home-WPA2", "00:11:22:33:44:02", "[WPA2-PSK-CCMP][ESS]", -60),
				TestApp.scanResult("Office-5G", "00:1a:2b:3c:4d:01", "[WPA2-PSK-CCMP][ESS]", -70));
		TestApp.bindService();
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Each of the 20 rounds moves the looper's clock on by 500 ms and sleeps 100 ms of real
		// time. That is 10 s of looper time in about 2 s, and it gives other threads real time to
		// post their results back to the main thread.
		for (int i = 0; i < 20; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
			Thread.sleep(100);
		}

		View titleBar = activity.findViewById(R.id.titlebar);
		System.out.println("Title: " + activity.getString(R.string.app_name));
		PullListView list = (PullListView) activity.findViewById(R.id.list_wifi);
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		// With no adapter set, nothing is printed for the list.
		if (adapter != null) {
			for (int g = 0; g < adapter.getGroupCount(); g++) {
				System.out.println("[" + adapter.getGroup(g) + "]");
				for (int c = 0; c < adapter.getChildrenCount(g); c++) {
					KWiFiItem item = (KWiFiItem) adapter.getChild(g, c);
					System.out.println("  " + item.getSsid() + "  signal " + item.getSignalPercent(100, 1)
							+ "%  security " + item.getSecurityType());
				}
			}
		}

		View root = activity.getWindow().getDecorView();
		// The bitmap takes the decor view's laid-out size, which comes from the screen qualifiers
		// in @Config.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File png = new File("target/main-screen.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			// PNG is lossless, so the quality of 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Picture: " + png.getAbsolutePath() + " (title bar " + (titleBar != null) + ")");
		server.stop();
	}
}
