/*
 * On each received broadcast, while the verify activity has a current fragment, this pushes the
 * signal level for its wifiBssid to that fragment and starts another scan. Scanning therefore
 * keeps repeating while a fragment is set.
 */
package com.drarivik.kwifi.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class WifiScanReceiver extends BroadcastReceiver
{
	final VerifyWifiMasterActivity verifyActivity;
	
	WifiScanReceiver(VerifyWifiMasterActivity activity)
	{
		verifyActivity = activity;
	}
	
	@Override
	public final void onReceive(Context context, Intent intent)
	{
		if(verifyActivity.currentFragment != null)
		{
			int level = verifyActivity.getSignalLevel(verifyActivity.wifiBssid);
			
			verifyActivity.currentFragment.setSignalLevel(level);
			verifyActivity.wifiManager.startScan();
		}
	}
}
