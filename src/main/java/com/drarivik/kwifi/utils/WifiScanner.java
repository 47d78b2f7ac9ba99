/*
 * Keeps one app-wide scanner that starts Wi-Fi scans and can block a caller until results arrive.
 * The scanIdle flag and the scanLock monitor are shared with a broadcast receiver registered in
 * the constructor. refreshScan clears the flag and waits on the lock; when the scan-results
 * broadcast arrives, the receiver sets the flag and wakes the waiter. startScan only clears the
 * flag without waiting, and resetScan sets it again.
 */
package com.drarivik.kwifi.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import com.drarivik.common.util.log.Logger;

import java.util.List;

public final class WifiScanner {	
	private static WifiScanner instance = null;	
	private WifiManager wifiManager;
	private Context context;
	private static BroadcastReceiver scanReceiver = null;
	volatile boolean scanIdle = true;
	Object scanLock;
	
	private WifiScanner(Context c) 
    {
		context = c;
		scanLock = new Object();
		wifiManager=(WifiManager)context.getSystemService(Context.WIFI_SERVICE);
		IntentFilter filter=new IntentFilter();
    	filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);

    	scanReceiver = new BroadcastReceiver() {  
    		@Override
            public void onReceive(Context context, Intent intent) {
    			// Broadcasts arriving while the flag is set are ignored, so only a scan marked
    			// pending wakes a waiter.
    			if (!scanIdle) {
    				String action = intent.getAction();
    				if (action.equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) {
    					synchronized(scanLock) {
        					scanIdle = true;
        			    	scanLock.notify();
						}
    				}
    			}
            }  
        };
    	context.registerReceiver(scanReceiver, filter);
    }

	public static synchronized WifiScanner getInstance(Context c) 
    {
        if (null == instance) {
        	// The first caller's context is kept and used to register the receiver; contexts
        	// passed later are ignored.
        	instance = new WifiScanner(c);
	 	}
        
        return instance;
    }
	
	public int startScan() {
		scanIdle = false;
		wifiManager.startScan();
		
		return 0;
	}
	
	public int resetScan() {
		scanIdle = true;		
		return 0;
	}
		
	public List<ScanResult> getScanResults(boolean refresh) {
		if (refresh) {
			refreshScan();
		}
		
		// With refresh true this can block for up to about five seconds before the results are
		// read.
		return wifiManager.getScanResults();
	}
	
	private boolean refreshScan() {
		boolean bOK = false;
		Logger.info("KWifiEnumerator", "RefreshWiFi Begin");
        // If the platform refuses to start the scan, no wait happens and false is returned.
        if (!wifiManager.startScan()) {
        	Logger.info("KWifiEnumerator", "RefreshWiFi Failed");
        } 
        else {
        	// Clearing the flag while holding the lock means a receiver that sees it cleared can
        	// only notify once wait has released the lock; after 5000 ms without a notify, wait
        	// returns and the method still reports success.
        	synchronized (scanLock) {
        		scanIdle = false;

            	try {
					scanLock.wait(5000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
        	Logger.info("KWifiEnumerator", "RefreshWiFi Complete");
        	bOK = true;
		}
        return bOK;
	}
}
