/*
 * Creates the recommended.db file at schema version 1, with two tables of identical layout, one
 * for each AP type that RecommendedApDb uses.
 */
package com.drarivik.kwifi.logic.recommend;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

final class RecommendedDbHelper extends SQLiteOpenHelper {
    public RecommendedDbHelper(RecommendedApDb owner, Context context) {
        super(context, "recommended.db", null, 1);
        this.owner = owner;
    }

    final RecommendedApDb owner;

    @Override
    public void onCreate(final SQLiteDatabase db) {
        String sql = null;

        sql = " create table IF NOT EXISTS free_aps ( "
                + " id                   INTEGER                        not null, "
                + " ssid                 TEXT,"
                + " bssid                TEXT,"
                + " enc_type             INTEGER,"
                + " location_x           INTEGER,"
                + " location_y           INTEGER,"
                + " location_accuracy    REAL,"
                + " primary key (id) "
                + " ); ";
        db.execSQL(sql);

        sql = " create table IF NOT EXISTS encrypted_aps ( "
                + " id                   INTEGER                        not null, "
                + " ssid                 TEXT,"
                + " bssid                TEXT,"
                + " enc_type             INTEGER,"
                + " location_x           INTEGER,"
                + " location_y           INTEGER,"
                + " location_accuracy    REAL,"
                + " primary key (id) "
                + " ); ";
        db.execSQL(sql);

    }

    @Override
    public void onUpgrade(final SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
