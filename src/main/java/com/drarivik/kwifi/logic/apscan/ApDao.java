/*
 * Reads and writes AP rows through the ContentResolver at WifiDataContract.CONTENT_URI. Passwords
 * go in through AesCipher.encrypt and come out through decrypt. The instance methods use the
 * resolver of the context given at construction, while the static helpers use KWifiApplication's
 * context. Rows are matched by id, by ssid plus enc_type, or by srv_id plus provider_id.
 */
package com.drarivik.kwifi.logic.apscan;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.drarivik.kwifi.logic.KWifiApplication;
import com.drarivik.kwifi.logic.KWifiManager;
import com.drarivik.kwifi.logic.UserManager;
import com.drarivik.kwifi.provider.WifiDataContract;
import com.drarivik.kwifi.utils.AesCipher;
import com.drarivik.kwifi.utils.Md5Util;

/**
 * 数据访问层
 */
public final class ApDao {

    private ContentResolver resolver;

    public ApDao(Context ctx) {
        this.resolver = ctx.getContentResolver();
    }

    /**
     * 保存AP信息
     *
     * @param apServerInfo AP信息
     * @return 主键值
     */
    public final long saveServerInfo(SrvAPInfo apServerInfo) {
        String[] selectionArgs = new String[]{apServerInfo.id + ""};
        ContentValues cv = new ContentValues();
        cv.put("pwd", AesCipher.encrypt(apServerInfo.password));
        cv.put("srv_pwd", AesCipher.encrypt(apServerInfo.srvPassword));
        cv.put("user_count", apServerInfo.userCount);
        cv.put("status", apServerInfo.status);
        cv.put("my_share", apServerInfo.mySharing);
        cv.put("provider_id", apServerInfo.providerId);
        cv.put("connect_times", apServerInfo.connectTimes);
        cv.put("max_speed", apServerInfo.maxSpeed);
        cv.put("tips_times", apServerInfo.tipsTimes);
        cv.put("cloud_sync", apServerInfo.cloudSync);
        cv.put("router", apServerInfo.router);
        cv.put("update_dt", System.currentTimeMillis());
        // An id of -1 means there is no row yet. Updates write only the mutable columns; ssid,
        // bssid, enc_type, srv_id and location are written only on insert.
        if (apServerInfo.id != -1) {
            //update
            resolver.update(WifiDataContract.CONTENT_URI, cv,
                    "id =? ", selectionArgs);
        } else {
            //insert
            cv.put("srv_id", apServerInfo.srvId);
            cv.put("ssid", apServerInfo.ssid);
            cv.put("bssid", apServerInfo.bssid);
            cv.put("enc_type", apServerInfo.encType);
            cv.put("location_x", apServerInfo.locationX);
            cv.put("location_y", apServerInfo.locationY);
            cv.put("location_accuracy", apServerInfo.accuracy);
            Uri temp = resolver.insert(WifiDataContract.CONTENT_URI, cv);
            // If the insert yields no Uri, id stays -1 and -1 is returned, so callers keep
            // treating the AP as unsaved.
            if (temp != null) {
                apServerInfo.id = ContentUris.parseId(temp);
            }
        }
        return apServerInfo.id;
    }

    /**
     * Clears the server binding of rows whose srv_id equals providerId and whose provider_id
     * equals the MD5 of the current user id. Returns the number of rows changed. With a null user
     * id, it returns 0 without updating anything or calling enableScan.
     */
    public final int unbindProvider(String providerId) {
        String globalUserId = UserManager.getUserId();
        if (null != globalUserId) {
            String whereClause = "srv_id =?  and provider_id = ? ";
            String ownerId = Md5Util.stringMd5(globalUserId);
            String[] params = new String[]{providerId, ownerId};
            ContentValues listItemToBeUpdated = new ContentValues();
            listItemToBeUpdated.put("srv_id", "");
            listItemToBeUpdated.put("provider_id", "");
            listItemToBeUpdated.put("my_share", "0");
            int affectedRecordsNumber = this.resolver.update(WifiDataContract.CONTENT_URI, listItemToBeUpdated, whereClause, params);
            KWifiManager.getInstance().enableScan();
            return affectedRecordsNumber;
        }
        return 0;
    }

    /**
     * 查询用户自行连接的保存的密码
     *
     * @param ssid ssid
     * @param aType 认证类型
     * @return 密码
     */
    public static String queryPassword(String ssid, int aType) {
        // Returns "" when no row matches. When several rows match, ordering by id makes the lowest
        // id win.
        String ret = "";
        Context ctx = KWifiApplication.getInstance();
        ContentResolver resolver = ctx.getContentResolver();
        String[] projection = new String[]{
                "pwd"
        };

        String criteria = "ssid=? and enc_type = ?";
        String[] args = new String[]{ssid, aType + ""};
        Cursor c = resolver.query(WifiDataContract.CONTENT_URI, projection,
                criteria, args, "id");
        if (c != null && c.getCount() > 0 &&
                c.moveToFirst()) {
            ret = AesCipher.decrypt(c.getString(c.getColumnIndex("pwd")));
        }

        // The cursor is closed whether or not a row was read.
        if (null != c) {
            c.close();
        }

        return ret;
    }

    /**
     * 更新最大速度
     *
     * @param ssid      ssid
     * @param aType     认证类型
     * @param speedTest 测量到的速度
     * @return 成功数
     */
    public static int updateMaxSpeed(String ssid, int aType, int speedTest) {
        // Changes every row with this ssid and enc_type and returns the count. It inserts nothing,
        // so it returns 0 when no row exists.
        Context ctx = KWifiApplication.getInstance();
        String[] args = new String[]{ssid, aType + ""};
        ContentValues values = new ContentValues();
        values.put("max_speed", speedTest);
        values.put("update_dt", System.currentTimeMillis());
        return ctx.getContentResolver().update(WifiDataContract.CONTENT_URI, values,
                "ssid=? and enc_type = ?", args);
    }

    /**
     * 记录一次连接/连接次数
     *
     * @param ssid ssid
     * @param bssid bssid
     * @param aType 认证类型
     */
    public static void recordConnection(String ssid, String bssid, int aType) {
        // Reads connect_times from the lowest-id matching row.
        Context ctx = KWifiApplication.getInstance();
        String[] projection = new String[]{
                "connect_times"
        };

        String criteria = "ssid=? and enc_type = ?";
        String[] args = new String[]{ssid, aType + ""};
        ContentResolver resolver = ctx.getContentResolver();
        Cursor c = resolver.query(WifiDataContract.CONTENT_URI, projection,
                criteria, args, "id");
        ContentValues values = new ContentValues();
        values.put("update_dt", System.currentTimeMillis());
        if (c != null && c.getCount() > 0 &&
                c.moveToFirst()) {
            // The update applies to every row matching ssid and enc_type, setting each to the
            // first row's count plus one.
            int times = c.getInt(c.getColumnIndex("connect_times"));
            values.put("connect_times", times + 1);
            resolver.update(WifiDataContract.CONTENT_URI, values,
                    criteria, args);
        } else {
            // The first connection inserts a row with only ssid, bssid, enc_type and update_dt;
            // connect_times is not written here.
            values.put("ssid", ssid);
            values.put("bssid", bssid);
            values.put("enc_type", aType);
            resolver.insert(WifiDataContract.CONTENT_URI, values);
        }
        if (null != c) {
            c.close();
        }
    }
}
