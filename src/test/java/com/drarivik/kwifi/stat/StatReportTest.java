/*
 * Checks the lines KinfocReporter writes to its file from three sources. Stat objects report their
 * tables, APScanner flags a fake AP with the last network location, and ReferrerReceiver stores
 * the install channel. reports() reads the whole report file, and each test searches it for a
 * table name and name=value fields.
 */
package com.drarivik.kwifi.stat;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import com.drarivik.common.kinfoc.KinfocReporter;
import com.drarivik.kwifi.TestApp;
import com.drarivik.kwifi.logic.apscan.APScanner;
import com.drarivik.kwifi.receiver.ReferrerReceiver;
import com.drarivik.kwifi.utils.PreferenceStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

/** Statistics tables, the fake-AP risk report and the install referrer. */
@RunWith(RobolectricTestRunner.class)
public class StatReportTest {

	private static String reports() throws Exception {
		return new String(Files.readAllBytes(new File(TestApp.app().getFilesDir(), KinfocReporter.FILE_NAME).toPath()));
	}

	@Test
	public void aTableReportCarriesItsNameAndTheFieldsItsCallersSet() throws Exception {
		KinfocReporter.init(TestApp.app());
		new NotificationStat(NotificationStat.VALUE_5, NotificationStat.TYPE_3).report();
		ApIndicatorStat indicator = new ApIndicatorStat();
		indicator.setTotalCount(4);
		indicator.addVerified();
		indicator.addVerified();
		indicator.setShowFake();
		indicator.report();

		String text = reports();
		// Fields the caller did not set are reported as 0.
		assertTrue(text.contains("mwifi_notification operation=5 noti_type=3 ab_test=0 push_id=0"));
		assertTrue(text.contains("mwifi_ap_ind "));
		assertTrue(text.contains(" show_fake=1"));
		assertTrue(text.contains(" total=4"));
		// Each field is checked on its own, so their order in the line is not fixed here; two
		// addVerified calls give verified=2.
		assertTrue(text.contains(" verified=2"));
	}

	@Test
	public void aFakeApInAScanIsReportedWithTheLocationFix() throws Exception {
		TestApp.resetSingletons();
		KinfocReporter.init(TestApp.app());
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLongitude(116.5);
		fix.setLatitude(39.5);
		LocationManager locations = (LocationManager) TestApp.app().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(locations).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
		TestApp.wifi(TestApp.scanResult("CityFree", "0A:0B:0C:01:02:03", "[ESS]", -50));

		// The report is expected to be written by the time refresh returns.
		APScanner.getInstance(TestApp.app()).refresh();
		String text = reports();
		assertTrue(text.contains("mwifi_risk_type "));
		// (longitude + 180) and (latitude + 180), in 1e-5 degrees.
		assertTrue(text.contains(" x=29650000"));
		// Latitude 39.5 gives 219.5, which is 21950000 at that scale; longitude 116.5 gives 296.5,
		// which is 29650000.
		assertTrue(text.contains(" y=21950000"));
	}

	@Test
	public void theInstallReferrerStoresTheChannel() {
		Intent intent = new Intent("com.android.vending.INSTALL_REFERRER")
				.putExtra("referrer", "utm_campaign%3Dspring%26utm_source%3Dpartner7");
		new ReferrerReceiver().onReceive(TestApp.app(), intent);
		assertTrue("partner7".equals(PreferenceStore.getString("channel")));
		// The time the referrer arrived is stored as well.
		assertTrue(PreferenceStore.getLongOrDefault("receive_install_time", 0L) > 0L);
		// A referrer with a stray percent sign is not decoded, and the stored channel stays.
		new ReferrerReceiver().onReceive(TestApp.app(), new Intent("com.android.vending.INSTALL_REFERRER")
				.putExtra("referrer", "utm_source=summer_50%"));
		assertTrue("partner7".equals(PreferenceStore.getString("channel")));
	}
}
