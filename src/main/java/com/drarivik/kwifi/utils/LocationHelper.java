/*
 * Reads the device's last known position and converts it to shifted, scaled integers. It prefers
 * the network provider and falls back to GPS only when the network has no fix and GPS is enabled.
 * Any exception while querying is logged and yields null, which the scaled form turns into zeros.
 */
package com.drarivik.kwifi.utils;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.drarivik.common.util.log.Logger;
import com.drarivik.kwifi.logic.KWifiApplication;

public final class LocationHelper 
{
	public static Location getLastLocation() {
		Location location  = null;
		try {
			LocationManager locationClient = 
					(LocationManager)KWifiApplication.getInstance().getSystemService(Context.LOCATION_SERVICE);
			location = locationClient.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			if (null == location && locationClient.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
					location = locationClient.getLastKnownLocation(LocationManager.GPS_PROVIDER);				
			}
		} catch (Exception e) {
			Logger.debug("error", "KLocationManager get location err:" + e.getMessage());
		}
		return location;
	}
	
    //经纬度加180后扩大100000倍
	public static ScaledLocation getScaledLocation() {
		ScaledLocation scaledLocation = new ScaledLocation();
        Location location = getLastLocation();
        if (location != null) {
            // Adding 180 before scaling keeps valid coordinates non-negative. Example: longitude
            // 0.5 gives 180.5 * 100000 = 18050000; the cast truncates any fraction.
            scaledLocation.longitude = (int) ((180 + location.getLongitude()) * 100000);
            scaledLocation.latitude = (int) ((180 + location.getLatitude()) * 100000);
        }
        else {
            scaledLocation.longitude = 0;
            scaledLocation.latitude = 0;
        }
        return scaledLocation;
    }
}
