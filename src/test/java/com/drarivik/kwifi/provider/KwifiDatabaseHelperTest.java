/*
 * Builds kswl.db by hand at an older schema version, closes it, and then opens it through
 * KwifiDatabaseHelper, whose open runs the upgrade. Version 1 held APs in local_ap, and the
 * upgrade must carry them into kwifi_main. Version 2 already had kwifi_main but no
 * location_accuracy column, and the upgrade must add that column to existing rows and to
 * shared_ap.
 */
package com.drarivik.kwifi.provider;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Older kswl.db files keep their AP rows and get the version 3 columns when the helper upgrades them. */
@RunWith(RobolectricTestRunner.class)
public class KwifiDatabaseHelperTest {

	private static SQLiteDatabase oldDatabase(Context context, int version) {
		// Opened directly, not through the helper, so no create or upgrade runs yet; the version
		// set here is what the helper later compares against.
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("kswl.db"), null);
		db.setVersion(version);
		return db;
	}

	private static Cursor apRows(Context context) {
		return new KwifiDatabaseHelper(context).getReadableDatabase().rawQuery(
				"select ssid, pwd, max_speed, connect_times, location_accuracy from kwifi_main", null);
	}

	@Test
	public void upgradeFromOneCopiesLocalAps() {
		Context context = RuntimeEnvironment.getApplication();
		// The databases directory may not exist yet, and openOrCreateDatabase does not make it.
		context.getDatabasePath("kswl.db").getParentFile().mkdirs();
		SQLiteDatabase db = oldDatabase(context, 1);
		db.execSQL("create table local_ap (ssid TEXT, bssid TEXT, enc_type INTEGER, pwd TEXT, max_speed INTEGER, connect_times INTEGER)");
		db.execSQL("insert into local_ap values ('Home', '00:11:22:33:44:55', 4, 'secret', 300, 5)");
		db.execSQL("create table shared_ap (srv_id TEXT primary key, ssid TEXT)");
		// Closed so the helper opens the file afresh and sees the old version.
		db.close();

		try (Cursor c = apRows(context)) {
			assertEquals(1, c.getCount());
			c.moveToFirst();
			assertEquals("Home", c.getString(0));
			assertEquals("secret", c.getString(1));
			assertEquals(300, c.getInt(2));
			// Speed and connect count survive the copy unchanged.
			assertEquals(5, c.getInt(3));
		}
		try (Cursor c = new KwifiDatabaseHelper(context).getReadableDatabase().rawQuery(
				"select location_accuracy from shared_ap", null)) {
			// The query only succeeds if the upgrade added location_accuracy to shared_ap; the
			// table has no rows.
			assertEquals(0, c.getCount());
		}
	}

	@Test
	public void upgradeFromTwoAddsLocationAccuracy() {
		Context context = RuntimeEnvironment.getApplication();
		context.getDatabasePath("kswl.db").getParentFile().mkdirs();
		SQLiteDatabase db = oldDatabase(context, 2);
		db.execSQL("create table kwifi_main (id INTEGER primary key, ssid TEXT, enc_type INTEGER, pwd TEXT, max_speed INTEGER, connect_times INTEGER)");
		db.execSQL("create table shared_ap (srv_id TEXT primary key, ssid TEXT)");
		db.execSQL("insert into kwifi_main (ssid, enc_type, pwd, max_speed, connect_times) values ('Cafe', 0, '', 120, 2)");
		db.close();

		try (Cursor c = apRows(context)) {
			assertEquals(1, c.getCount());
			c.moveToFirst();
			assertEquals("Cafe", c.getString(0));
			assertEquals(2, c.getInt(3));
			// The row added before the upgrade reads 0.0 in the new column.
			assertEquals(0.0, c.getDouble(4), 0.0);
		}
	}
}
