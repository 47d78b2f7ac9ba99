/*
 * Reads and writes the history of recommended APs in two SQLite tables, free_aps and
 * encrypted_aps, through RecommendedDbHelper. open() must be called before loadAps or saveAps,
 * since both use the db field it sets, and close() afterwards; ScanThread brackets each pass this
 * way.
 */
package com.drarivik.kwifi.logic.recommend;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.drarivik.common.util.log.Logger;
import com.drarivik.kwifi.utils.ListUtils;
import com.drarivik.kwifi.utils.WifiUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public final class RecommendedApDb {

    public RecommendedApDb(Context context) {
        this.helper = new RecommendedDbHelper(this, context);
    }

    private RecommendedDbHelper helper;
    private SQLiteDatabase db;

    public void open() throws SQLException {
        this.db = this.helper.getWritableDatabase();
    }

    public void close() {
        this.helper.close();
    }

    /**
     * id is queried but never read into a RecommendedAp.
     */
    private String[] columns = {
            "id",
            "ssid",
            "bssid",
            "enc_type",
            "location_x",
            "location_y",
            "location_accuracy", };

    public static final byte TYPE_FREE_AP = 0x01;
    public static final byte TYPE_ENCRYPTED_AP = 0x02;

    /**
     * Returns a map keyed by joinKey(ssid, encType); rows sharing a key collapse to the one read
     * last, and the query sets no order. An unknown type, an empty table or a missing column gives
     * an empty map, never null.
     */
    public HashMap<String, RecommendedAp> loadAps(byte type) {
        HashMap<String, RecommendedAp> result = new HashMap<String, RecommendedAp>();
        String tableName = null;
        if (type == TYPE_FREE_AP) {
            tableName = "free_aps";
        } else if (type == TYPE_ENCRYPTED_AP) {
            tableName = "encrypted_aps";
        } else {
            return result;
        }

        Cursor cursor = null;
        // do/while(false) acts as a block that each break leaves early, falling through to the
        // close check below.
        do {
            cursor = db.query(tableName, columns, null, null, null, null, null);
            if (cursor == null) {
                break;
            }
            if (!cursor.moveToFirst()) {
                break;
            }

            int index_ssid = cursor.getColumnIndex("ssid");
            int index_bssid = cursor.getColumnIndex("bssid");
            int index_enc_type = cursor.getColumnIndex("enc_type");
            int index_location_x = cursor.getColumnIndex("location_x");
            int index_location_y = cursor.getColumnIndex("location_y");
            int index_location_accuracy = cursor.getColumnIndex("location_accuracy");

            if (index_ssid < 0 || index_bssid < 0 || index_enc_type < 0 || index_location_x < 0 || index_location_y < 0 || index_location_accuracy < 0) {
                break;
            }

            do {
                RecommendedAp rec = new RecommendedAp();
                rec.ssid = cursor.getString(index_ssid);
                rec.bssid = cursor.getString(index_bssid);
                rec.encType = cursor.getInt(index_enc_type);
                rec.locationX = cursor.getInt(index_location_x);
                rec.locationY = cursor.getInt(index_location_y);
                rec.accuracy = cursor.getFloat(index_location_accuracy);
                String key = WifiUtils.joinKey(rec.ssid, rec.encType);
                result.put(key, rec);
            } while (cursor.moveToNext());

            // Closed here on the normal path; the check after the loop covers break exits taken
            // with an open cursor.
            cursor.close();
        } while (false);
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }

        return result;
    }

    /**
     * Any type other than TYPE_FREE_AP writes to encrypted_aps, whereas loadAps returns nothing
     * for an unknown type.
     */
    public void saveAps(byte type, ArrayList<RecommendedAp> aps) {
        String tableName = null;
        if (type == TYPE_FREE_AP) {
            tableName = "free_aps";
        } else {
            tableName = "encrypted_aps";
        }

        if (ListUtils.isEmpty(aps)) {
            return;
        }

        RecommendedAp rec;
        for (Iterator<RecommendedAp> it = aps.iterator(); it.hasNext();) {
            rec = it.next();
            ContentValues values = new ContentValues();

            values.put("ssid", rec.ssid);
            values.put("bssid", rec.bssid);
            values.put("enc_type", rec.encType);
            values.put("location_x", rec.locationX);
            values.put("location_y", rec.locationY);
            values.put("location_accuracy", rec.accuracy);

            // No id is supplied, and id is an INTEGER primary key, so SQLite assigns a new one and
            // every call adds rows. A repeated AP gets another row, which loadAps collapses by
            // key. The returned row id is -1 on failure and is only logged.
            long r = db.insertWithOnConflict(tableName, null, values, SQLiteDatabase.CONFLICT_REPLACE);
            Logger.debug("RecommendedAPDB", "insertOrUpdateRecords() result:" + r + ", values:" + values.toString());
        }
    }
}
