package com.drarivik.kwifi.logic;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.drarivik.kwifi.provider.KwifiDatabaseHelper;

import java.util.ArrayList;
import java.util.List;

/** The APs shared for this user, kept in the shared_ap table of kswl.db (srv_id holds the wid). */
public final class SharedApDao {
	private final KwifiDatabaseHelper helper;

	public SharedApDao(Context context) {
		this.helper = new KwifiDatabaseHelper(context);
	}

	public List<KAPItem> getAll() {
		List<KAPItem> items = new ArrayList<KAPItem>();
		Cursor c = helper.getReadableDatabase().query("shared_ap", new String[] {"srv_id", "bssid",
				"ssid", "pwd", "is_shared", "enc_type", "appr_times", "conn_times", "status"},
				null, null, null, null, null);
		try {
			while (c.moveToNext()) {
				KAPItem item = new KAPItem();
				item.wid = c.getString(0);
				item.mac = c.getString(1);
				item.ssid = c.getString(2);
				item.password = c.getString(3);
				item.shared = c.getInt(4) != 0;
				item.auth = c.getInt(5);
				item.approveCount = c.getLong(6);
				item.connectCount = c.getLong(7);
				item.status = c.getInt(8);
				items.add(item);
			}
		} finally {
			c.close();
		}
		return items;
	}

	void removeByWid(String wid) {
		helper.getWritableDatabase().delete("shared_ap", "srv_id = ?", new String[] {wid});
	}

	/** Adds the item, or replaces the stored one with the same wid. */
	void insert(KAPItem item) {
		ContentValues values = new ContentValues();
		values.put("srv_id", item.wid);
		values.put("user_id", UserManager.getUserId());
		values.put("bssid", item.mac);
		values.put("ssid", item.ssid);
		values.put("pwd", item.password);
		values.put("is_shared", item.shared ? 1 : 0);
		values.put("enc_type", item.auth);
		values.put("appr_times", item.approveCount);
		values.put("conn_times", item.connectCount);
		values.put("status", item.status);
		helper.getWritableDatabase().insertWithOnConflict("shared_ap", null, values,
				SQLiteDatabase.CONFLICT_REPLACE);
	}

	void setShared(String wid, boolean shared) {
		ContentValues values = new ContentValues();
		values.put("is_shared", shared ? 1 : 0);
		helper.getWritableDatabase().update("shared_ap", values, "srv_id = ?", new String[] {wid});
	}
}
