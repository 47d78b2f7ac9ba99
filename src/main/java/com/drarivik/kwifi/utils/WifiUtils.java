/*
 * Gathers static helpers for the Wi-Fi list: matching SSIDs and security types against saved
 * configurations, mapping signal strength and speed to levels, icons and texts, recognising
 * operator and login-portal hotspots, classifying items as free or paid, and reading app version,
 * location and connection type. The KIND_ fields are mutable statics that getItemKind returns, and
 * several helpers pull resources from the KWifiApplication singleton.
 */
package com.drarivik.kwifi.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.text.TextUtils;

import com.drarivik.common.kinfoc.KinfocInfo;
import com.drarivik.kwifi.R;
import com.drarivik.kwifi.interfaces.ActionNames;
import com.drarivik.kwifi.interfaces.IKWiFiInfo;
import com.drarivik.kwifi.logic.KAPProducerMgr;
import com.drarivik.kwifi.logic.KAPProducerMgr.KProducerInfo;
import com.drarivik.kwifi.logic.KWifiApplication;
import com.drarivik.kwifi.logic.UserManager;
import com.drarivik.kwifi.logic.apscan.BaseApInfo;
import com.drarivik.kwifi.viewdata.KWiFiItem;
import com.drarivik.kwifi.viewdata.KWiFiItem.ConnectStatus;

import java.util.Comparator;
import java.util.List;

public final class WifiUtils {
	/**
	 * Results of getItemKind; it returns 0, none of these, when no kind applies.
	 */
	public static int KIND_FREE = 1;
	public static int KIND_PAID = 2;
	public static int KIND_OTHER = 3;
	public static String getChannel(Context context) {
		return KinfocInfo.getChannel(context);
	}

	public static Comparator<IKWiFiInfo> getSignalComparator() {
		return new Comparator<IKWiFiInfo>() {
			@Override
			public int compare(IKWiFiInfo s1, IKWiFiInfo s2) {
				// Descending by level: for s1 at level 1 and s2 at level 3 it returns 2, so s2
				// sorts first.
				return s2.getLevel() - s1.getLevel();
			}
		};
	}
	/**
	 * True when ssid2 equals ssid1 as is or wrapped in double quotes, the form
	 * WifiConfiguration.SSID uses for plain names; only ssid2 may carry the quotes, and a null or
	 * empty side never matches.
	 */
	private static boolean ssidMatches(String ssid1, String ssid2) {
		b: {
			if (TextUtils.isEmpty(ssid1)) {
				break b;
			}

			if (TextUtils.isEmpty(ssid2)) {
				break b;
			}

			return (ssid2.equals(ssid1)) || (ssid2.equals("\"" + ssid1 + "\""));
		}
		return false;
	}
	/**
	 * Maps rssi linearly onto base to base + numLevels - 1: at or below MIN_SIGNAL_LEVEL gives
	 * base, -55 dBm or stronger gives the top level.
	 */
	public static int rssiToLevel(int rssi, int numLevels, int base) {
		if (rssi <= WifiConstants.MIN_SIGNAL_LEVEL) {
			return base + 0;
		} else if (rssi >= -55) {
			return base + numLevels - 1;
		} else {
			float inputRange = -55 - WifiConstants.MIN_SIGNAL_LEVEL;
			float outputRange = numLevels - 1;
			// The offset from -100 is scaled by (numLevels - 1) / inputRange and truncated by the
			// cast.
			return base + (int)(outputRange * (rssi + 100) / inputRange);
		}
	}
	public static int signalIconRes(int rssi) {
		// Levels 0 to 4 pick icons 1 to 5; signal_icon0 is used only when the level falls outside
		// that range.
		int level = rssiToLevel(rssi, 5, 0);
		switch (level) {
		case 0:
			return R.drawable.signal_icon1;
		case 1:
			return R.drawable.signal_icon2;
		case 2:
			return R.drawable.signal_icon3;
		case 3:
			return R.drawable.signal_icon4;
		case 4:
			return R.drawable.signal_icon5;
		default:
			return R.drawable.signal_icon0;
		}
	}
	public static String stripQuotes(String input) {
		// Removes one double quote at the start and one at the end, each independently, e.g.
		// "\"home\"" gives home and "\"a" gives a; null gives the empty string.
		if (input != null)
			return input.replaceAll("^\"|\"$", "");
		else
			return "";
	}
    public static String getAuthTip(int nAuth) {
		final Context context = KWifiApplication.getInstance();

        // Codes 1 to 5 need no tip; only 6 gets the name-and-password text, and any other code,
        // including 0, gets null.
        if (nAuth <= 5 && nAuth > 0) {
        	return null;
        }

        switch (nAuth) {
        case 6:
            return context.getString(R.string.wifi_need_name_and_pwd);
        }

        return null;
    }
	
	public static boolean matchesNetwork(String ssid, int auth, String netSsid, int netAuth) {
		if (!ssidMatches(ssid, netSsid))
			return false;

		// A netAuth of 2 also accepts auth 3, 4 or 5; the reverse, auth 2 against netAuth 4, does
		// not match.
		boolean authMatch = (auth == netAuth);
		if (!authMatch && netAuth == 2
				&& (auth == 3
				|| auth == 4
				|| auth == 5)) {
			authMatch = true;
		}

		return authMatch;
    }
	/**
	 * Same SSID test as matchesNetwork, but the types must be equal, with no widening for netAuth
	 * 2.
	 */
	public static boolean matchesExactly(String ssid, int auth, String netSsid, int netAuth) {
		if (!ssidMatches(ssid, netSsid))
			return false;

		return auth == netAuth;
    }
	
	/**
	 * Concatenates the SSID and the type's decimal digits with no separator, e.g. "home" and 4
	 * give "home4".
	 */
	public static String joinKey(String ssid, int auth) {
		return ssid + auth;
	}
	
	public static String scanResultKey(ScanResult result) {
		// Built the same way as joinKey, from the raw SSID and the security type derived by
		// WifiSecurityUtil.
		return result.SSID + WifiSecurityUtil.getSecurity(result);
	}
	
	public static String getApKey(BaseApInfo info) {
		return info.ssid + info.encType;
	}
	
	public static boolean isFeatureDisabled() {
		return false;
	}
	
	/**
	 * Any status other than CONNECTED or CONNECTING, null included, gets the not-connected text;
	 * each text is wrapped in parentheses.
	 */
	public static String getConnectStatusText(ConnectStatus connectStatus) {
    	String connectedInfo = "";
    	if (connectStatus == ConnectStatus.CONNECTED)
    		connectedInfo = "(" + KWifiApplication.getInstance().getResources().getString(R.string.connected) + ")";
    	else if(connectStatus == ConnectStatus.CONNECTING)
    		connectedInfo =  "(" + KWifiApplication.getInstance().getResources().getString(R.string.connecting) + ")";
    	else
    		connectedInfo = "(" + KWifiApplication.getInstance().getResources().getString(R.string.ununited) + ")";
    	
    	return connectedInfo;
    }
	
	public static String getAppVersionName(Context context) {
		// The ComponentName takes its package from the context, so the package looked up is the
		// app's own; any failure gives null.
		ComponentName comp = new ComponentName(context, context.getClass()); 
		try { 
			PackageInfo pinfo = context.getPackageManager().getPackageInfo(comp.getPackageName(), 0); 
			return pinfo.versionName; 
		} 
		catch(Exception e){}
		return null;
	}
	
	public static int getAppVersionCode(Context context) {
		try {
			// 0 when the package is not found.
			PackageInfo pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0); 
			return pinfo.versionCode; 
		} catch (PackageManager.NameNotFoundException e) {
		}
		return 0;
	}
	
	public static int speedLevel(int speed) {
		// Bands are in units of 1024, truncated: e.g. 102400 gives 100, which is level 3; anything
		// below 51200, negative values included, is level 1.
		int levelSpeed = (int) (speed / 1024.0f);
		if (levelSpeed < 50.0f) {
			return 1;
		} else if (levelSpeed < 100.0f) {
			return 2;
		} else if (levelSpeed < 150.0f) {
			return 3;
		} else {
			return 4;
		}
	}
	
	public static String buildSpeedText(int speed) {
		// The text is the last-speed label, then the formatted speed, then a usage hint picked by
		// speedLevel, which returns only 1 to 4.
		StringBuilder sb = new StringBuilder(KWifiApplication.getInstance().getResources().getString(R.string.last_speed));
		
		sb.append(TextFormatUtils.formatSpeed(speed, 0));
		
		int level = speedLevel(speed);
		switch (level) {
		case 1:
			sb.append(KWifiApplication.getInstance().getResources().getString(R.string.speed_only_for_chat));
			break;
			
		case 2:
			sb.append(KWifiApplication.getInstance().getResources().getString(R.string.speed_browser_website));
			break;
			
		case 3:
			sb.append(KWifiApplication.getInstance().getResources().getString(R.string.speed_online_game));
			break;
			
		case 4:
			sb.append(KWifiApplication.getInstance().getResources().getString(R.string.speed_online_video));
			break;
			
		default:
			break;
		}
		
		return sb.toString();
	}
	
	/**
	 * Returns the networkId of the first saved configuration that matchesNetwork accepts, with its
	 * security from WifiSecurityUtil; -1 for an empty list or no match.
	 */
	public static int findNetworkId(String ssid, int auth, List<WifiConfiguration> networks) {
		if (ListUtils.isEmpty(networks)) {
			return -1;
		}
		
		for (WifiConfiguration network : networks) {
			if (WifiUtils.matchesNetwork(ssid, auth, network.SSID, 
					WifiSecurityUtil.getSecurity(network)))
				return network.networkId;
		}
		
		return -1;
	}
	
	public static boolean isCmcc(KWiFiItem item) {
        if (item == null)
        	return false;
        
    	// Matches the SSID ignoring case, plus an exact security type: 0 for CMCC and
    	// ChinaUnicom, 6 for the AUTO and EDU variants.
    	if (!item.getSsid().equalsIgnoreCase("CMCC")
    			|| item.getSecurityType() != 0) {
    		return false;
    	}
    	
    	return true;
    }
	public static boolean isCmccAuto(KWiFiItem item) {
        if (item == null)
        	return false;
        
    	if (!item.getSsid().equalsIgnoreCase("CMCC-AUTO")
    			|| item.getSecurityType() != 6) {
    		return false;
    	}
    	
    	return true;
    }
	public static boolean isCmccEdu(KWiFiItem item) {
        if (item == null)
        	return false;
        
    	if (!item.getSsid().equalsIgnoreCase("CMCC-EDU")
    			|| item.getSecurityType() != 6) {
    		return false;
    	}
    	
    	return true;
    }
	public static boolean isChinaUnicom(KWiFiItem item) {
        if (item == null)
        	return false;
        
    	if (!item.getSsid().equalsIgnoreCase("ChinaUnicom")
    			|| item.getSecurityType() != 0) {
    		return false;
    	}
    	
    	return true;
    }
	
	/**
	 * Eagerly created single instance; the class has no instance fields.
	 */
	private static final WifiUtils INSTANCE = new WifiUtils();

	private WifiUtils() {
	}

	public static WifiUtils getInstance() {
		return INSTANCE;
	}

	/** An operator's hotspot (CMCC, CMCC-AUTO, CMCC-EDU, ChinaUnicom). */
	public static boolean isOperatorAp(KWiFiItem item) {
		return isCmcc(item) || isCmccAuto(item) || isCmccEdu(item) || isChinaUnicom(item);
	}

	/** An open AP whose producer needs a login page. */
	public static boolean isPortalAp(KWiFiItem item) {
		// Delegates to isKnownProducer, so only open items, security type 0, can qualify.
		return isKnownProducer(item.getSsid(), item.getBssid(), item.getSecurityType());
	}

	/** An AP of a public producer (rule type 1). */
	public static boolean isPublicAp(KWiFiItem item) {
		// Tests bit 0 of the producer flags; an item without producer info gives false.
		KProducerInfo producer = item.info.getProducerInfo();
		return producer != null && (producer.getFlags() & 1) == 1;
	}

	/** An AP with enterprise (EAP) security. */
	public static boolean isEnterpriseAp(KWiFiItem item) {
		return item.getSecurityType() == 6;
	}

	/** Asks the background service to check the internet access of the connected network. */
	public static void checkCurrentNetwork() {
		KWifiApplication.getInstance().sendBroadcast(new Intent(ActionNames.ACTION_CHECK_INTERNET));
	}

	public static boolean isLegacyDisabled() {
		return false;
	}
	
    /** KAPProducerMgr运营商分析ap */
    public static boolean isKnownProducer(String ssid, String mac, int nAuth) {
        // Only open networks are looked up; quotes are stripped before the SSID goes to
        // KAPProducerMgr with the MAC and type, and the result is true only for a producer that
        // needs a login.
        if (nAuth != 0)
            return false;
        
        ssid = TextFormatUtils.stripQuotes(ssid);
        KProducerInfo producerInfo = KAPProducerMgr.getInstance().getProducer(
                mac, ssid, nAuth);
        if (producerInfo != null && producerInfo.isNeedLogin()) {
            return true;
        }
        return false;
    }
    
	/**
	 * A known login producer gives 0 before any key check. Otherwise a saved network
	 * (getNetworkId() >= 0) with a key is KIND_PAID, no key is KIND_FREE, and anything else is 0.
	 */
	public static int getItemKind(KWiFiItem wifiInfo) {
    	if (wifiInfo == null) {
    		return 0;
    	}
    	
		// Unlike isKnownProducer, this reads the producer already attached to the item and does
		// not first require an open network.
		KProducerInfo producerInfo = wifiInfo.info.getProducerInfo();
		boolean isKnownProducer = (producerInfo != null && producerInfo.isNeedLogin());
		if (isKnownProducer) {
    	    return 0;
		}
    	
    	// Example: a saved item with networkId 3 and type 4 is KIND_PAID; an open item is
    	// KIND_FREE whether saved or not; an unsaved secured item, networkId -1, falls through to
    	// 0.
    	if (wifiInfo.getNetworkId() >= 0 && wifiInfo.getSecurityType() != 0) {
    		return KIND_PAID;
    	} else if(wifiInfo.getSecurityType() == 0) {
    		return KIND_FREE;
    	}
    	
    	return 0;
	}
	
	public static void openBrowser(Context context, String ssid, boolean local){
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        // local takes precedence over the SSID; otherwise the page depends on the first SSID
        // substring that matches, tested in a fixed order, so ssid must be non-null when local is
        // false.
        String url = local ? "http://portal.example:8735/" : ssid.contains("ChinaNet" ) ? "http://www.189.com" : ssid.contains("ChinaUnicom" ) ? "http://www.10010.com" : ssid.contains("CMCC" ) ? "http://www.10086.cn" : "http://220.181.111.86";
        intent.setData(Uri.parse(url));
        // Needed because the context may not be an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(  intent  );
	}
	
    /**
     * Reads the uuid's last character as one hex digit and is true for 0 to 7; an empty uuid or a
     * non-hex character also gives true, e.g. a final 'a' is 10 and gives false.
     */
    public static boolean isLowNibble() {
        String uuid = UserManager.getUuid();
        int value = 0;
        if (!TextUtils.isEmpty(uuid)) {
            try {
                value = Integer.parseInt("" + uuid.charAt(uuid.length() - 1),
                        16);
            } catch (Exception e) {
                value = 0;
            }
        }

        return value < 8;
    }
	
	 /**
	  * Same shift and scale as LocationHelper.getScaledLocation, e.g. latitude -90 gives 9000000;
	  * with no location both fields stay 0.
	  */
	 public static EncodedLocation getEncodedLocation() {
			Location location = LocationHelper.getLastLocation();
			EncodedLocation encodeLocation=new EncodedLocation();
			if (location != null) {
				//扩大100000 
				encodeLocation.longitude = (int) ((location.getLongitude() + 180) * 100000);
				encodeLocation.latitude = (int) ((location.getLatitude() + 180) * 100000);
			}
			return encodeLocation;
		}
	    private static NetworkInfo getActiveNetworkInfo(Context context) {

	        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context
	                .CONNECTIVITY_SERVICE);
	        // Can be null when no network is active; both callers check for that before using it.
	        return connectivity.getActiveNetworkInfo();
	    }

	    public static boolean isWifiConnected(Context context) {
	        NetworkInfo networkInfo = getActiveNetworkInfo(context);
	        return networkInfo != null && networkInfo.isConnected()
	                && networkInfo.getType() == ConnectivityManager.TYPE_WIFI;
	    }

	    public static boolean isMobileConnected(Context context) {
	        NetworkInfo networkInfo = getActiveNetworkInfo(context);
	        return networkInfo != null && networkInfo.isConnected()
	                && networkInfo.getType() == ConnectivityManager.TYPE_MOBILE;
	    }
}
