/*
 * Writes an AP through ApDao and reads back its password, connect count and max speed, the last
 * two through the content provider's main and speed URIs. readInt selects on ssid and enc_type and
 * returns the first matching row's column, ordered by id.
 */
package com.drarivik.kwifi.logic.apscan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import com.drarivik.kwifi.logic.KWifiApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** AP rows written through ApDao are read back through the content provider. */
@RunWith(RobolectricTestRunner.class)
public class ApDaoTest {

	private static int readInt(Uri uri, String column, String ssid, int encType) {
		ContentResolver resolver = KWifiApplication.getInstance().getContentResolver();
		try (Cursor c = resolver.query(uri, new String[] {column}, "ssid=? and enc_type = ?",
				new String[] {ssid, String.valueOf(encType)}, "id")) {
			c.moveToFirst();
			return c.getInt(0);
		}
	}

	@Test
	public void savedApIsReadBackWithPasswordConnectionsAndSpeed() {
		SrvAPInfo ap = new SrvAPInfo();
		ap.ssid = "Home";
		ap.bssid = "00:11:22:33:44:55";
		ap.encType = 4;
		ap.password = "secret";
		// saveServerInfo returns the new row id and also writes it into ap.id.
		long id = new ApDao(KWifiApplication.getInstance()).saveServerInfo(ap);

		assertTrue(id > 0);
		assertEquals(id, ap.id);
		assertEquals("secret", ApDao.queryPassword("Home", 4));
		// The password is keyed on ssid and encryption type together: the same SSID with type 3
		// has none, and the result is an empty string rather than null.
		assertEquals("", ApDao.queryPassword("Home", 3));

		ApDao.recordConnection("Home", "00:11:22:33:44:55", 4);
		ApDao.recordConnection("Home", "00:11:22:33:44:55", 4);
		// Two connections recorded on the saved row give a count of 2.
		assertEquals(2, readInt(com.drarivik.kwifi.provider.WifiDataContract.CONTENT_URI, "connect_times", "Home", 4));

		// A row with no measured speed reads -1 until updateMaxSpeed stores one; that call returns
		// 1 here.
		assertEquals(-1, readInt(com.drarivik.kwifi.provider.WifiDataContract.SPEED_URI, "max_speed", "Home", 4));
		assertEquals(1, ApDao.updateMaxSpeed("Home", 4, 2048));
		assertEquals(2048, readInt(com.drarivik.kwifi.provider.WifiDataContract.SPEED_URI, "max_speed", "Home", 4));
	}

	@Test
	public void firstConnectionOfAnUnknownApAddsARow() {
		ApDao.recordConnection("Cafe", "66:77:88:99:AA:BB", 0);
		// An unknown AP gets a new row on its first connection, with its count at 0, not 1.
		assertEquals(0, readInt(com.drarivik.kwifi.provider.WifiDataContract.CONTENT_URI, "connect_times", "Cafe", 0));
	}
}
