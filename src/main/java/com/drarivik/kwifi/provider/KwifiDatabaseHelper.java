/*
 * Opens the local database kswl.db at schema version 3 and defines its three tables. On a fresh
 * install the framework calls onCreate once, which builds shared_ap, server_ap and kwifi_main plus
 * an ssid index on kwifi_main. On an existing install with a lower stored version it calls
 * onUpgrade instead. That method rebuilds kwifi_main from a legacy local_ap table when coming from
 * version 1, then adds location_accuracy columns. Any schema change needs a higher version number
 * here and a matching branch in onUpgrade, or existing installs keep the old layout.
 */
package com.drarivik.kwifi.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Creates the local tables shared_ap, server_ap and kwifi_main (indexed by ssid)
 * and migrates older database versions to version 3.
 */
public final class KwifiDatabaseHelper extends SQLiteOpenHelper {
    /**
     * The version passed here is compared with the version stored in the database file on first
     * open, and that comparison decides whether onCreate or onUpgrade runs.
     */
    public KwifiDatabaseHelper(Context context) {
        super(context, "kswl.db", null, 3);
    }

    @Override
    public final void onCreate(SQLiteDatabase sqlitedatabase)
    {
        // shared_ap is keyed by the text srv_id, so a second row with the same srv_id violates the
        // primary key. IF NOT EXISTS lets this statement run against a database that already has
        // the table.
        sqlitedatabase.execSQL(" create table IF NOT EXISTS shared_ap ( "
                + " srv_id               TEXT                          not null, "
                + " user_id              TEXT, "
                + " mobile               TEXT,"
                + " ssid                 TEXT,"
                + " bssid                TEXT,"
                + " enc_type             INTEGER,"
                + " location_x           INTEGER,"
                + " location_y           INTEGER,"
                + " location_accuracy    REAL,"
                + " is_shared            INTEGER,"
                + " pwd                  TEXT,"
                + " conn_times           LONG,"
                + " appr_times           LONG,"
                + " cont_size            LONG,"
                + " page_type            INTEGER,"
                + " page_template        INTEGER,"
                + " page_desc            TEXT,"
                + " page_pic_md5         TEXT,"
                + " page_pic_id          INTEGER,"
                + " page_selfpage        TEXT,"
                + " is_master            INTEGER,"
                + " status\t\t\t\t INTEGER,"
                + " primary key (srv_id) "
                + " ); ");
        
        // srv_id is declared LONG here but TEXT in the other two tables. Under SQLite's affinity
        // rules LONG matches no keyword and gets NUMERIC affinity, so numeric-looking ids are
        // stored as numbers.
        sqlitedatabase.execSQL(" create table IF NOT EXISTS server_ap ( "
                + " id                   INTEGER                        not null, "
                + " srv_id               LONG, "  //wifi服务器端id
                + " ssid                 TEXT,"
                + " bssid                TEXT,"
                + " enc_type             INTEGER,"
                + " status               INTEGER,"
                + " pwd                  TEXT,"
                + " pwd_enc              INTEGER,"
                + " wel_flag             INTEGER,"
                + " usr_count            INTEGER,"
                + " create_dt            TEXT,"
                + " update_dt            TEXT,"
                + " provider_id          TEXT,"
                + " primary key (id) "
                + " ); ");
        
        // Declaring id INTEGER with a table-level primary key makes it an alias of the rowid, so
        // inserts that omit id get one assigned. The DEFAULT values fill every column an insert
        // leaves out; for example max_speed becomes -1 and connect_times becomes 0.
        sqlitedatabase.execSQL(" create table IF NOT EXISTS kwifi_main ( "
        		+ " id                   INTEGER                        not null, "
        		+ " srv_id               TEXT, "  //wifi服务器端id
        		+ " ssid                 TEXT,"
        		+ " bssid                TEXT,"
        		+ " enc_type             INTEGER,"
        		+ " pwd                  TEXT,"
        		+ " srv_pwd              TEXT,"
        		+ " valid_pwd            INTEGER,"
        		+ " location_x           INTEGER,"
        		+ " location_y           INTEGER,"
        		+ " location_accuracy    REAL,"
        		+ " user_count           INTEGER,"
        		+ " status               INTEGER,"
        		+ " my_share             INTEGER,"
        		+ " provider_id           TEXT,"
        		+ " connect_times        INTEGER  DEFAULT 0,"
        		+ " max_speed            INTEGER  DEFAULT -1,"
        		+ " tips_times           INTEGER  DEFAULT 0,"
        		+ " cloud_sync           INTEGER  DEFAULT 0,"
        		+ " router               INTEGER  DEFAULT 0,"
        		+ " popup                INTEGER  DEFAULT 0,"
        		+ " update_dt            TEXT,"
        		+ " primary key (id) "
        		+ " ); ");

        // Unlike the tables, the index has no IF NOT EXISTS, so running it against a database that
        // already has the index throws.
        sqlitedatabase.execSQL("CREATE INDEX kwifi_main_index" + " ON " + "kwifi_main(ssid);");
    }

    @Override
    public final void onUpgrade(SQLiteDatabase sqlitedatabase, int oldVersion, int newVersion) {
    	// Only the exact pair 1 to 3 takes this branch. A version 2 database is expected to
    	// already contain kwifi_main.
    	if (oldVersion == 1 && newVersion == 3) {
    		// This definition must stay identical to the one in onCreate, so that upgraded and
    		// fresh databases share one layout.
    		sqlitedatabase.execSQL(" create table IF NOT EXISTS kwifi_main ( "
    				+ " id                   INTEGER                        not null, "
    				+ " srv_id               TEXT, "  //wifi服务器端id
    				+ " ssid                 TEXT,"
    				+ " bssid                TEXT,"
    				+ " enc_type             INTEGER,"
    				+ " pwd                  TEXT,"
    				+ " srv_pwd              TEXT,"
    				+ " valid_pwd            INTEGER,"
    				+ " location_x           INTEGER,"
    				+ " location_y           INTEGER,"
    				+ " location_accuracy    REAL,"
    				+ " user_count           INTEGER,"
    				+ " status               INTEGER,"
    				+ " my_share             INTEGER,"
    				+ " provider_id          TEXT,"
    				+ " connect_times        INTEGER  DEFAULT 0,"
    				+ " max_speed            INTEGER  DEFAULT -1,"
    				+ " tips_times           INTEGER  DEFAULT 0,"
    				+ " cloud_sync           INTEGER  DEFAULT 0,"
    				+ " router               INTEGER  DEFAULT 0,"
    				+ " popup                INTEGER  DEFAULT 0,"
    				+ " update_dt            TEXT,"
    				+ " primary key (id) "
    				+ " ); ");
    		//建立索引
    		sqlitedatabase.execSQL("CREATE INDEX kwifi_main_index" + " ON " + "kwifi_main(ssid);");
    		
    		// The exception is swallowed, so if local_ap or one of its columns is missing the
    		// upgrade still finishes and kwifi_main is simply left empty; local_ap itself is never
    		// dropped.
    		try {
    			// id is not listed, so each copied row gets a new rowid. srv_id, srv_pwd and the
    			// other unlisted columns take their defaults or NULL.
    			sqlitedatabase.execSQL("insert into kwifi_main (ssid,bssid,enc_type,pwd,max_speed,connect_times) select ssid,bssid,enc_type,pwd,max_speed,connect_times from local_ap");
    		} catch (Exception e) {
    		}
    	}
    	// Version 1 and 2 tables lack location_accuracy. Each ALTER has its own try, so a failure on
    	// one table, such as the column already existing, does not skip the other.
    	if ((oldVersion == 1 || oldVersion == 2) && newVersion == 3) {
    		// When coming from version 1, kwifi_main was just created with location_accuracy, so
    		// this ALTER fails on the duplicate column and is ignored. A version 2 table gains the
    		// column with 0.0 in every existing row.
    		try {
    			sqlitedatabase.execSQL("ALTER TABLE kwifi_main ADD COLUMN location_accuracy REAL DEFAULT 0.0");
    		} catch (Exception e) {
    		}
    		
    		// shared_ap is not recreated by any branch, so for both version 1 and version 2 this
    		// is the step that adds the column, filling existing rows with 0.0.
    		try {
    			sqlitedatabase.execSQL("ALTER TABLE shared_ap ADD COLUMN location_accuracy REAL DEFAULT 0.0");
    		} catch (Exception e) {
    		}
    	}
    }
}
