/*
 * Gates access to key strings behind a licence read from the app's assets. The constructor loads
 * the licence asset and a bundled key resource into LicenceManager, then reports signal level 0
 * for a package mismatch or 1 for an expired licence through the wrapped callback and stops there.
 * Only a licence that passes both checks goes on to initialize WifiUtil, create the key provider
 * and publish the licence's org value. getKey repeats both checks on every call before delegating.
 */
package com.nordetra.api.ctwifi;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.telephony.TelephonyManager;

import com.nordetra.licence.LicenceManager;
import com.nordetra.licence.model.KeyProvider;

import java.io.IOException;
import java.io.InputStream;
import java.util.Timer;

public final class CtWifiController {
	
	private LicenceManager licence;
	
	private PreferenceStore preferences;

	private Context context;
	
	private SignalForwarder callback;
	
	private KeyProvider keyProvider;
	
	@SuppressWarnings("unused")
	private IdentityProvider identity;
	
	private Timer timer = new Timer();
	private boolean started = true;
	
	private long lastCheckTime = -1;
	private int lastStatus = -1;
	private long lastScanTime = -1;
	private long elapsedTime = 0;
	
	/**
	 * Returns null unless the licence matches this package and has not expired at call time;
	 * keyProvider is only assigned when the constructor got past these same two checks.
	 */
	public final String getKey(int length) {
		
		if (this.licence.isPackageMatch() &&
				!this.licence.isExpired()) {
			return this.keyProvider.getKey(length);
		}
		
		return null;
	}
	
	/**
	 * 构造CtWifiController实例
	 * */
	public CtWifiController(Context context, ServiceCallback callback) {
		
		this.context = context;
		
		this.preferences = new PreferenceStore(this.context);
		
		// Events from this controller and from the key provider go through the forwarder, which
		// drops them when the external listener is null.
		this.callback = new SignalForwarder(this, callback);
			
		try {
				
			// Initializes network provider licence
			final InputStream licenceFileStream = this.context.getAssets().open("ctwifiapi.lic");
			final InputStream privateKeyStream = this.getClass().getResourceAsStream("/com/nordetra/api/ctwifi/res/puk.dat");
				
			// LicenceManager reads both streams to the end inside its constructor, which is why
			// they can be closed right after.
			this.licence = new LicenceManager(context, licenceFileStream, privateKeyStream);
				
			privateKeyStream.close();
			licenceFileStream.close();
			
			// Checks licence
			if (!this.licence.isPackageMatch()) {
				this.callback.onSignalChanged(0);
				return;
				
			} else if (this.licence.isExpired()) {
				this.callback.onSignalChanged(1);
				return;
			}
			
			// Finaly lanuch initialization
			WifiUtil.initialize(this.context);
				
			this.identity = IdentityProvider.create(context);
			this.keyProvider = new KeyProviderImpl(context, this.callback);
				
			final TelephonyManager phoneManager =
					(TelephonyManager) this.context.getSystemService(Context.TELEPHONY_SERVICE);
							
			// phoneId has the form subscriber@device; String.valueOf and append write the text
			// null for a missing id.
			final String phoneId = 
					new StringBuilder(String.valueOf(phoneManager.getSubscriberId()))
						.append('@')
						.append(phoneManager.getDeviceId()).toString();
			final String packageName = this.context.getPackageName();
			final String versionTag = getVersionTag(this.context);

			// Map.get yields null here when the licence has no org entry.
			OrgConfig.getInstance().orgName = this.licence.licenceParams.get("org");
				
		} catch (IOException ex) {
			// Any IOException from opening or closing the streams becomes this unchecked
			// exception.
			throw new RuntimeException(
					"licence file ‘ctwifiapi.lic’ not found in asset.", ex);
		}
	}
	
	/**
	 * Builds name#code from the package info, e.g. versionName 2.1 and versionCode 7 give 2.1#7;
	 * any lookup failure becomes IllegalStateException.
	 */
	private static String getVersionTag(Context applicationContext) {
		
		try {
			
			final PackageInfo packageInfo = applicationContext.getPackageManager().getPackageInfo(
					applicationContext.getPackageName(), 0);
			
			return String.format("%s#%d", packageInfo.versionName, packageInfo.versionCode);
			
		} catch (Exception e) {
			
			throw new IllegalStateException(e);
		}
	}
}
