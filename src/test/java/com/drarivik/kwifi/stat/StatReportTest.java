package com.drarivik.kwifi.stat;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.drarivik.common.kinfoc.KinfocReporter;
import com.drarivik.kwifi.TestApp;
import com.drarivik.kwifi.receiver.ReferrerReceiver;
import com.drarivik.kwifi.utils.PreferenceStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

/** Statistics tables and the install referrer. */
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
		assertTrue(text.contains("mwifi_notification operation=5 noti_type=3 ab_test=0 push_id=0"));
		assertTrue(text.contains("mwifi_ap_ind "));
		assertTrue(text.contains(" show_fake=1"));
		assertTrue(text.contains(" total=4"));
		assertTrue(text.contains(" verified=2"));
	}

	@Test
	public void theInstallReferrerStoresTheChannel() {
		Intent intent = new Intent("com.android.vending.INSTALL_REFERRER")
				.putExtra("referrer", "utm_campaign%3Dspring%26utm_source%3Dpartner7");
		new ReferrerReceiver().onReceive(TestApp.app(), intent);
		assertTrue("partner7".equals(PreferenceStore.getString2("channel")));
		assertTrue(PreferenceStore.getLongOrDefault("receive_install_time", 0L) > 0L);
	}
}
