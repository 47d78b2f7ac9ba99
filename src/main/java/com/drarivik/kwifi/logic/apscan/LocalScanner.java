/*
 * Enriches scanned APs with locally stored data. fillServerInfo queries every row whose ssid is
 * among the scanned SSIDs and matches each row to a scanned SrvAPInfo by ssid plus encryption
 * type. It writes the stored id, passwords, counters and flags into that object in place. It then
 * overlays this user's shared APs from SharedApDao by BSSID.
 */
package com.drarivik.kwifi.logic.apscan;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.drarivik.common.util.log.Logger;
import com.drarivik.kwifi.logic.KAPItem;
import com.drarivik.kwifi.logic.SharedApDao;
import com.drarivik.kwifi.provider.WifiDataContract;
import com.drarivik.kwifi.utils.AesCipher;
import com.drarivik.kwifi.utils.TextFormatUtils;
import com.drarivik.kwifi.utils.WifiUtils;

import java.util.HashMap;
import java.util.List;

public final class LocalScanner {
    private static String logTag = "LocalScanner";
    private static LocalScanner instance = null;
    /**
     * Set by the constructor; it provides the resolver used to rewrite enc_type.
     */
    private static Context appContext = null;
    ContentResolver resolver = null;
    private final SharedApDao sharedApDao;

    private LocalScanner(Context appContext) {
        LocalScanner.appContext = appContext;
        this.resolver = appContext.getContentResolver();
        this.sharedApDao = new SharedApDao(appContext);
    }

    /**
     * Lazily creates the singleton; the ctx of the first call is kept.
     */
    public static synchronized LocalScanner getInstance(Context ctx) {
        if (instance == null) {
            instance = new LocalScanner(ctx);
        }
        return instance;
    }

    /**
     * 从本地数据库补充AP数据
     *
     * @param onlineAplist 扫描到的AP
     * @return 补充后的AP列表，数据库中没有记录时为null
     */
    public final List<SrvAPInfo> fillServerInfo(List<SrvAPInfo> onlineAplist) {
        // Callers pass a non-empty list; APScanner calls this only after checking the size.
        HashMap<String, SrvAPInfo> onlineAp = new HashMap<String, SrvAPInfo>(onlineAplist.size());
        // Build the query
        String[] projection = new String[]{"ssid", "enc_type",
                "id", "srv_id", "pwd", "srv_pwd", "user_count", "status",
                "my_share", "provider_id",
                "connect_times", "max_speed",
                "tips_times", "cloud_sync",
                "router"};

        // Select multiple ssids
        String criteria = "ssid in ( ";
        for (SrvAPInfo item : onlineAplist) {
            // Builds an SQL IN list of quoted literals with single quotes doubled. For example,
            // SSIDs Cafe and Bob's become "ssid in ( 'Cafe','Bob''s'," and the cut below turns
            // that into "ssid in ( 'Cafe','Bob''s' )".
            criteria = criteria + "'" + item.ssid.replace("'", "''") + "',";
            // Items with the same key collapse, and the later item wins.
            onlineAp.put(WifiUtils.getApKey(item), item);
        }

        criteria = criteria.substring(0, criteria.length() - 1) + " )";
        Cursor c = resolver.query(WifiDataContract.CONTENT_URI, projection,
                criteria, null, "id");
        List<SrvAPInfo> listFromServer = null;

        // When no row matches, listFromServer stays null, though the shared-AP step below still
        // changes the items.
        if (c != null && c.getCount() > 0) {
            Logger.log(logTag, "Query mainwifi database with " + c.getCount() + " APs");

            while (c.moveToNext()) {
                String ssid = c.getString(c.getColumnIndex("ssid"));

                int enc_type = c.getInt(c.getColumnIndex("enc_type"));
                ssid = TextFormatUtils.stripQuotes(ssid);

                SrvAPInfo onlineNetwork;
                // A stored type 2 is matched against scanned types 3, 4, then 5, and the first
                // found wins; this is the same order as APScanner.resolveEncType.
                if (enc_type == 2) {
                    onlineNetwork = onlineAp.get(WifiUtils.joinKey(ssid, 3));
                    if (null == onlineNetwork) {
                        onlineNetwork = onlineAp.get(WifiUtils.joinKey(ssid, 4));
                        if (null == onlineNetwork) {
                            onlineNetwork = onlineAp.get(WifiUtils.joinKey(ssid, 5));
                        }
                    }
                } else {
                    onlineNetwork = onlineAp.get(WifiUtils.joinKey(ssid, enc_type));
                }
                // Rows with no scanned counterpart are skipped. Rows come ordered by id, so if
                // several rows match one AP, the highest id writes last and wins.
                if (null != onlineNetwork) {
                    onlineNetwork.id = c.getLong(c.getColumnIndex("id"));
                    onlineNetwork.srvId = c.getString(c.getColumnIndex("srv_id"));
                    onlineNetwork.password = AesCipher.decrypt(c.getString(c.getColumnIndex("pwd")));
                    onlineNetwork.srvPassword = AesCipher.decrypt(c.getString(c.getColumnIndex("srv_pwd")));
                    onlineNetwork.userCount = c.getInt(c.getColumnIndex("user_count"));
                    onlineNetwork.status = c.getInt(c.getColumnIndex("status"));
                    onlineNetwork.mySharing = c.getInt(c.getColumnIndex("my_share")) == 1;
                    onlineNetwork.providerId = c.getString(c.getColumnIndex("provider_id"));
                    onlineNetwork.connectTimes = c.getInt(c.getColumnIndex("connect_times"));
                    onlineNetwork.maxSpeed = c.getInt(c.getColumnIndex("max_speed"));
                    onlineNetwork.tipsTimes = c.getInt(c.getColumnIndex("tips_times"));
                    onlineNetwork.cloudSync = c.getInt(c.getColumnIndex("cloud_sync")) == 1;
                    onlineNetwork.router = c.getInt(c.getColumnIndex("router"));

                    // The stored type 2 is rewritten to the matched scanned type, so later queries
                    // match this row directly.
                    if (enc_type == 2) {
                        long id = onlineNetwork.id;
                        int encType = onlineNetwork.encType;

                        ContentValues values = new ContentValues();
                        ContentResolver resolver = LocalScanner.appContext.getContentResolver();
                        values.put("enc_type", encType);
                        String[] selectionArgs = new String[]{id + ""};
                        resolver.update(WifiDataContract.CONTENT_URI, values,
                                "id=? ", selectionArgs);
                    }
                }
            }
            // Returns the input list, now changed in place, not a copy.
            listFromServer = onlineAplist;
            if (c != null) {
                c.close();
            }
        } else {
            if (c != null) {
                c.close();
            }
        }
        // This user's shared APs (shared_ap, from the share server) give the server info by BSSID.
        for (KAPItem shared : sharedApDao.getAll()) {
            for (SrvAPInfo item : onlineAplist) {
                // BSSIDs are compared ignoring case. Shared data overrides the srvId, srvPassword
                // and mySharing filled from the database above, and applies even when no stored
                // row matched.
                if (shared.mac != null && shared.mac.equalsIgnoreCase(item.bssid)) {
                    item.srvId = shared.wid;
                    item.srvPassword = shared.password;
                    item.mySharing = shared.shared;
                }
            }
        }
        return listFromServer;
    }
}
