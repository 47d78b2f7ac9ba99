/*
 * Static helpers that return identity values: the stored user id, a device UUID computed once and
 * then cached in preferences, and the phone number from the telephony service.
 */
package com.drarivik.kwifi.logic;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.drarivik.common.util.log.Logger;
import com.drarivik.kwifi.utils.Md5Util;
import com.drarivik.kwifi.utils.PreferenceStore;

public final class UserManager {

    public static String getUserId() {
        String userId = PreferenceStore.getString( "user_id" );
        // A stored value of "null" means no user is registered or logged in, and it is reported as
        // null.
        if (userId.equals("null")) {
            Logger.debug("user_manager", "please regist or login");
            return null;
        }
        return userId;
    }


    @SuppressLint( "NewApi" )
    public static String getUuid() {

        String uuid = PreferenceStore.getString( "uuid" );

        // Computed only while the stored value is "null"; once saved, later calls return the
        // cached value without touching telephony.
        if (uuid.equals("null") ) {
            final TelephonyManager tm =
                    (TelephonyManager)KWifiApplication.getInstance().getSystemService( Context.TELEPHONY_SERVICE );
            final String tmDevice, androidId;
            // Reading the device id needs the phone-state permission, which is requested from the
            // telephony service.
            tmDevice     = tm.getDeviceId();
            // Above FROYO the serial is appended to the device id before hashing; older devices
            // hash the device id alone.
            if( Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO ){
                androidId    = Build.SERIAL;
                uuid  = Md5Util.stringMd5(tmDevice + androidId);
            } else {
                uuid  = Md5Util.stringMd5(tmDevice);
            }

            PreferenceStore.putString("uuid", uuid );

        }

        return uuid;
    }

    public static String getPhoneNumber() {

        TelephonyManager telephonyManager = (TelephonyManager) KWifiApplication.getInstance().getSystemService( Context.TELEPHONY_SERVICE);

        String num = telephonyManager.getLine1Number();

        // Both a null number and an empty number give null; only a non-empty number is filtered by
        // ContactChecker.
        if (num != null) {
            if (num.length() != 0) {
                return ContactChecker.filterNumber(num);
            }
        }
        return null;

    }
}
