/*
 * Watches Wi-Fi state and joins one of two fixed hotspot SSIDs. initialize must run before use; it
 * creates the single instance holding the WifiManager, a filter of Wi-Fi and connectivity actions,
 * and a WifiStateReceiver built around the instance. The handlers take scan results, network-state
 * changes and Wi-Fi on/off events and move the shared state field through scan, auth, obtainIp,
 * connected, disconnected and disable, while connectToHotspot reuses or creates a
 * WifiConfiguration for a matching scan result and enables it.
 */
package com.nordetra.api.ctwifi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public final class WifiUtil {
	
	// Singleton instance
	private static WifiUtil instance = null;
	
	// Registered listeners
	List<Listener> listeners = new ArrayList<Listener>();
	
	// Connection state
	ConnectionState state = ConnectionState.disconnected;
	
	// Wifi manager
	WifiManager wifiManager;
	
	// SSID of the hotspot being connected
	public String currentSsid = null;
	public int lastSignalLevel = 0;
	
	/**
	 * Set only by connectToHotspot and never cleared, so that method starts at most one scan per
	 * instance.
	 */
	boolean scanRequested = false;
	
	// Application Context
	private Context context;
	
	private IntentFilter intentFilter;
	private BroadcastReceiver stateReceiver = new WifiStateReceiver(this);
	
	private WifiUtil(Context context) {
		this.context = context;
		
		// Get the Wifi manager
		this.wifiManager = (WifiManager) this.context.getSystemService(Context.WIFI_SERVICE);
		
		// Wifi state filter
		this.intentFilter = new IntentFilter();
		
		this.intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		this.intentFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
		this.intentFilter.addAction(WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION);
		this.intentFilter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
		this.intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
		this.intentFilter.addAction(WifiManager.RSSI_CHANGED_ACTION);
		this.intentFilter.addAction(WifiManager.NETWORK_IDS_CHANGED_ACTION);
		this.intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		this.intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
	}
	
	/**
	 * Only the first call creates the instance; later calls, even with another context, keep the
	 * existing one.
	 */
	public static void initialize(Context applicationContext) {
		if (instance == null)
			instance = new WifiUtil(applicationContext);
	}
	
	/**
	 * Checks whether the device is connected to a ChinaNet or AIRPORT-WiFi-FREE network.
	 */
	public final boolean isConnectedToPortal() {
		
		// Any exception, including one from a null wifiManager, yields false; quotes are stripped
		// because getSSID can return the name wrapped in double quotes.
		try {
			
			WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			if (wifiInfo != null) {
				if (("ChinaNet".equals(stripQuotes(wifiInfo.getSSID()))
						|| "AIRPORT-WiFi-FREE".equals(stripQuotes(wifiInfo.getSSID())))) {
					
					return true;
				}
			}
			
		} catch (final Exception e) {
			
		}
		
		return false;
	}
	
	/**
	 * Removes every double quote, not just surrounding ones, e.g. "abc" becomes abc; null and
	 * empty strings come back unchanged.
	 */
	private static String stripQuotes(String ssid) {
		return !TextUtils.isEmpty(ssid) ? ssid.replace("\"", "") : ssid;
	}
	
	private void notifyListeners() {
		
		if (this.listeners != null) {
			for (int i = 0; i < this.listeners.size(); i++)
			{
				final Listener listener = this.listeners.get(i);
				
			}
		}
	}
	
	/**
	 * Connects to the first ChinaNet or AIRPORT-WiFi-FREE hotspot found in the scan results.
	 */
	static void connectToHotspot(WifiUtil util, List<ScanResult> list) {
		
		// Null or empty lists do nothing. The first result with a target SSID is handled and the
		// method then returns whether or not it connected; only when no result matches does
		// control fall through to the scan request.
		if (list != null && list.size() != 0) {
			
			for (ScanResult result : list) {
				
				if (!"ChinaNet".equals(stripQuotes(result.SSID))
						&& !"AIRPORT-WiFi-FREE".equals(stripQuotes(result.SSID))) {
					continue;
				}
				
				List<WifiConfiguration> configuredNetworks = util.wifiManager.getConfiguredNetworks();
				// When Wi-Fi is off or the configured list is unavailable, the matched hotspot is
				// left alone and the method still returns below.
				if (configuredNetworks != null && util.wifiManager.isWifiEnabled()) {
					
					// state becomes auth before the already-connected check, so it stays auth when
					// that check returns early.
					util.state = ConnectionState.auth;
					
					// Already connected to this hotspot
					WifiInfo connectionInfo = util.wifiManager.getConnectionInfo();
					// Counts as already connected when the device holds a network id and either
					// the BSSIDs are equal or, when the result has no BSSID, the quote-stripped
					// SSIDs are equal.
					if (connectionInfo.getNetworkId() != -1
							&& (result.BSSID != null && result.BSSID.equals(connectionInfo.getBSSID())
							|| result.BSSID == null && result.SSID != null
							&& stripQuotes(result.SSID).equals(stripQuotes(connectionInfo.getSSID())))) {
						return;
					}
					
					// Looks for an existing configuration of the hotspot
					WifiConfiguration configuration = null;
					// The first saved network with the same stripped SSID is reused as is, keeping
					// its existing network id and settings.
					for (WifiConfiguration candidate : configuredNetworks) {
						if (stripQuotes(result.SSID).equals(stripQuotes(candidate.SSID))) {
							configuration = candidate;
							break;
						}
					}
					
					if (configuration == null) {
						
						configuration = new WifiConfiguration();
						
						// The SSID must be enclosed in double quotes
						String ssid = result.SSID;
						// Example: scan SSID abc becomes "abc", an already quoted SSID is kept,
						// and an empty or null one becomes the empty string.
						if (TextUtils.isEmpty(ssid)) {
							ssid = "";
						} else {
							int last = ssid.length() - 1;
							if (last >= 0 && (ssid.charAt(0) != '"' || ssid.charAt(last) != '"')) {
								ssid = "\"" + ssid + "\"";
							}
						}
						configuration.SSID = ssid;
						
						String password = null;
						// capabilities are tested in the order WEP, PSK, EAP, so a network listing
						// both WEP and PSK is treated as WEP; the codes are 0 open, 1 WEP, 2 PSK,
						// 3 EAP.
						int securityType = result.capabilities.contains("WEP") ? 1
								: result.capabilities.contains("PSK") ? 2
								: result.capabilities.contains("EAP") ? 3 : 0;
						
						switch (securityType) {
						
						case 0:
							configuration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
							break;
							
						case 1:
							configuration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
							configuration.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
							configuration.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
							if (!TextUtils.isEmpty(password)) {
								int length = password.length();
								// Hexadecimal WEP keys are used unquoted
								if ((length != 10 && length != 26 && length != 58)
										|| !password.matches("[0-9A-Fa-f]*")) {
									configuration.wepKeys[0] = "\"" + password + "\"";
									break;
								}
								configuration.wepKeys[0] = password;
							}
							break;
							
						case 2:
							configuration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
							if (!TextUtils.isEmpty(password)) {
								// A 64 digit hexadecimal key is used unquoted
								if (password.matches("[0-9A-Fa-f]{64}")) {
									configuration.preSharedKey = password;
									break;
								}
								configuration.preSharedKey = "\"" + password + "\"";
							}
							break;
							
						// EAP networks are not configured: configuration becomes null and the
						// method returns without adding or enabling anything.
						default:
							configuration = null;
							break;
						}
						
						if (configuration == null) {
							return;
						}
						
						// The id returned by addNetwork, which is -1 when adding fails, is stored
						// for enableNetwork below.
						configuration.networkId = util.wifiManager.addNetwork(configuration);
					}
					
					// currentSsid is set, quote-stripped, before enabling; true asks the system to
					// disable the other configured networks.
					util.currentSsid = stripQuotes(result.SSID);
					util.wifiManager.enableNetwork(configuration.networkId, true);
				}
				
				return;
			}
			
			if (!util.scanRequested) {
				util.scanRequested = true;
				util.wifiManager.startScan();
			}
		}
	}
	
	/**
	 * Clears currentSsid when the device is not on a target hotspot or when state is already
	 * connected; since onNetworkStateChanged sets connected before calling this with true, that
	 * call clears it too.
	 */
	private void updateConnectionState(final boolean isConnectedToPortal) {
		
		if (!isConnectedToPortal || state == ConnectionState.connected) {
			
			currentSsid = null;
			
			if (listeners != null) {
				for (int i=0; i < listeners.size(); i++)
				{
					final Listener listener = listeners.get(i);
					if (!listeners.contains(listener))
						i--;
				}
			}
		}
	}
	
	/**
	 * Passes straight through to WifiManager.getScanResults for the given instance.
	 */
	static List<ScanResult> getScanResults(WifiUtil util) {
		return util.wifiManager.getScanResults();
	}
	
	/**
	 * Notifies the listeners of the new signal level, on a portal or not.
	 */
	protected final void onSignalLevelChanged(final int signalLevel) {
		
		if (isConnectedToPortal()) {
			
			notifyListeners();
		
		} else {
			notifyListeners();
		}
	}
	
	/**
	 * Maps the detailed state onto the state field: DISCONNECTED to disconnected (also clearing
	 * currentSsid), SCANNING to scan, AUTHENTICATING to auth, OBTAINING_IPADDR to obtainIp; IDLE,
	 * CONNECTING and unlisted states leave it unchanged, and null info is ignored.
	 */
	protected final void onNetworkStateChanged(final NetworkInfo networkInfo) {
		
		if (networkInfo != null) {
			
			NetworkInfo.DetailedState detailedState = networkInfo.getDetailedState();
			
			switch (detailedState) {
				
			case DISCONNECTED:
					
				this.state = ConnectionState.disconnected;
				updateConnectionState(false);
				break;
				
			case IDLE:
				
				break;
				
			case SCANNING:
				
				this.state = ConnectionState.scan;
				
				break;
				
			case CONNECTING:
				
				break;
				
			case CONNECTED:
				
				// Only the first CONNECTED event runs this block; repeats are ignored until
				// another state replaces connected, e.g. CONNECTED, CONNECTED, DISCONNECTED,
				// CONNECTED runs it twice.
				if (this.state != ConnectionState.connected) {
					this.state = ConnectionState.connected;
					
					WifiInfo wifiInfo = wifiManager.getConnectionInfo();
					if (wifiInfo != null) {
						
						// Only the two target SSIDs count as a portal connection; any other
						// network, an empty SSID or missing connection info takes the false path.
						if (!TextUtils.isEmpty(wifiInfo.getSSID())
								&& ("ChinaNet".equals(stripQuotes(wifiInfo.getSSID()))
								|| "AIRPORT-WiFi-FREE".equals(stripQuotes(wifiInfo.getSSID())))) {
							
							updateConnectionState(true);
							
							if (listeners != null) {
								for (int i=0; i < listeners.size(); i++)
								{
									final Listener listener = listeners.get(i);
									
								}
							}
					
							notifyListeners();
							
						} else {
							updateConnectionState(false);
						}
					} else {
						updateConnectionState(false);
					}
				}
				
				break;
			
			case AUTHENTICATING:
				
				this.state = ConnectionState.auth;
				
				break;
				
			case OBTAINING_IPADDR:
				
				this.state = ConnectionState.obtainIp;
				
				break;
			}
		}
	}
	
	/**
	 * Only WIFI_STATE_DISABLED changes anything, setting state to disable; enabling, enabled and
	 * unknown states leave state as it was.
	 */
	static void onWifiStateChanged(WifiUtil util, int wifiState) {
		
		switch (wifiState) {
		
		case WifiManager.WIFI_STATE_DISABLED:
			
			util.state = ConnectionState.disable;
			
			if (util.listeners != null) {
				for (int i = 0; i < util.listeners.size(); i++)
				{
					final Listener listener = util.listeners.get(i);
					if (!util.listeners.contains(listener))
						i--;
				}
			}
			break;
			
		default:
			break;
		}
	}

}
