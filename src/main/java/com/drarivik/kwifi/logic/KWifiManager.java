/*
 * Wraps the system Wi-Fi and connectivity services and a bound scanner service in one lazily
 * created instance. Network calls go straight to WifiManager. connect, connectEap and
 * connectEapLowLevel each build a WifiConfiguration, save it with add or update, ask the scanner
 * to force an update, then enable it, removing the saved entry again if enabling fails. Scanner
 * calls go through apScanner, which the service connection fills in asynchronously after
 * bindApScanService. Until then, each scanner method does nothing or returns false or null, and
 * startScan schedules one retry instead.
 */
package com.drarivik.kwifi.logic;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiEnterpriseConfig;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.drarivik.common.util.log.Logger;
import com.drarivik.kwifi.aidl.KAPScannerService;
import com.drarivik.kwifi.aidl.KAPScannerServiceStub;
import com.drarivik.kwifi.interfaces.ActionNames;
import com.drarivik.kwifi.interfaces.IKWiFiInfo;
import com.drarivik.kwifi.utils.TextFormatUtils;
import com.drarivik.kwifi.utils.WifiScanner;
import com.drarivik.kwifi.utils.WifiSecurityUtil;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public final class KWifiManager {
    /**
     * Binary name of a nested class looked for by reflection in connectEapLowLevel; when it
     * exists, the enterprise fields hold objects written through its setValue method instead of
     * plain strings.
     */
    final String CLASSNAME = "android.net.wifi.WifiConfiguration$EnterpriseField";

    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static KWifiManager instance;

    private WifiManager wifiManager;
    private final ConnectivityManager connectivityManager;
    private TelephonyManager telephonyManager;

    /**
     * Null until onServiceConnected runs and again after onServiceDisconnected, so every scanner
     * call below checks it first.
     */
    KAPScannerService apScanner = null;
    /**
     * The no-argument Handler binds to the Looper of the thread that builds the manager; startScan
     * uses it to post its delayed retry.
     */
    private Handler handler = new Handler();
    private final AtomicBoolean scanningFlag = new AtomicBoolean(false);
    ServiceConnection serviceConnection;


    /**
     * Synchronized so that concurrent first calls build only one instance; the application context
     * is used, so the binding is not tied to any single screen.
     */
    public synchronized static KWifiManager getInstance() {
        final KWifiApplication app = KWifiApplication.getInstance();
        if (KWifiManager.instance == null) {
            KWifiManager.instance = new KWifiManager(app);
        }

        return KWifiManager.instance;
    }

    private KWifiManager(Context ctxt) {
        wifiManager = (WifiManager) ctxt.getSystemService(Context.WIFI_SERVICE);
        connectivityManager = (ConnectivityManager) ctxt
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        telephonyManager = (TelephonyManager) ctxt
                .getSystemService(Context.TELEPHONY_SERVICE);
        // Binding completes asynchronously, so apScanner is still null when the constructor
        // returns.
        bindApScanService(ctxt);

    }

    public void bindApScanService(Context ctxt) {
        if (apScanner == null) {
            // Setting the package limits the intent to a service inside this same application.
            Intent service = new Intent(ActionNames.ACTION_BIND_AP_SCAN).setPackage(ctxt.getPackageName());
            serviceConnection = new ServiceConnection() {
                @Override
                public synchronized void onServiceConnected(ComponentName n,
                                                            IBinder binder) {
                    // asInterface turns the raw binder into the typed scanner interface that the
                    // scan methods call.
                    apScanner = KAPScannerServiceStub.asInterface(binder);
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {
                    apScanner = null;
                }
            };
            // BIND_AUTO_CREATE starts the service if it is not already running.
            ctxt.bindService(service, serviceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    public void unbindApScanService(Context ctxt) {
        try {
            // Failures are printed and swallowed, for example when this connection is not
            // currently bound; apScanner is left as it was.
            ctxt.unbindService(serviceConnection);
        } catch (Exception ignore) {
            ignore.printStackTrace();
        }
    }

    public WifiInfo getConnectionInfo() {
        return wifiManager.getConnectionInfo();
    }

    public boolean setWifiEnabled(boolean enabled) {
        // The result of the system call is discarded, so callers always get true.
        wifiManager.setWifiEnabled(enabled);
        return true;
    }

    public int getWifiState() {
        return wifiManager.getWifiState();
    }

    /**
     * 无论传入的类型，始终返回WiFi网络的信息
     */
    public NetworkInfo getNetworkInfo(int networkType) {
        return connectivityManager
                .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
    }

    public NetworkInfo getActiveNetworkInfo() {
        return connectivityManager.getActiveNetworkInfo();
    }

    public WifiInfo getConnectedWifiInfo() {
        // The connectivity state is checked first, so callers get null rather than stale
        // connection info whenever Wi-Fi is not connected.
        NetworkInfo ni = getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (ni != null && ni.isConnected()) {
            return wifiManager.getConnectionInfo();
        } else {
            return null;
        }
    }

    public List<WifiConfiguration> getConfiguredNetworks() {
        return wifiManager.getConfiguredNetworks();
    }

    /** Return the DHCP-assigned addresses from the last successful DHCP request,
     * if any.
     * @return the DHCP information
     */
    public DhcpInfo getDhcpInfo() {
        return wifiManager.getDhcpInfo();
    }

    public boolean enableNetworkById(int nid) throws IllegalAccessException {
        // Looking up the saved entry first means an unknown id throws instead of reaching the
        // system; true also disables the other saved networks while connecting.
        WifiConfiguration config = getConfigById(nid);
        if (config != null) {
            return wifiManager.enableNetwork(config.networkId, true);
        } else {
            throw new IllegalAccessException();
        }
    }

    /**
     * Saves and enables a network and returns its id, or -1. A nid of 0 or more updates that
     * entry; a negative value adds a new one. enc 0 is open, 1 is WEP, 2 to 5 are PSK, and 6 returns
     * -1 without touching anything. Any other value throws.
     */
    public int connect(int nid, String ssid, String passwd, int enc,
                        boolean hiddenSsid) throws IllegalAccessException {
        // Stays -1 for the unsupported case 6, which returns before anything is saved.
        int realnid = -1;
        WifiConfiguration config;

        config = new WifiConfiguration();
        if (hiddenSsid) {
            config.hiddenSSID = hiddenSsid;
        }

        // Android expects plain SSIDs in double quotes, so MyNet is stored as "MyNet" with the
        // quotes included.
        config.SSID = quoteSsid(ssid);
        // Used by updateNetwork to select the entry to overwrite; addNetwork assigns its own id.
        config.networkId = nid;



        switch (enc) {
            case 6: // unsupport

                return realnid;
            case 0: // none
                config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                break;

            case 1: // WEP
                config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                config.allowedAuthAlgorithms
                        .set(WifiConfiguration.AuthAlgorithm.OPEN);
                config.allowedAuthAlgorithms
                        .set(WifiConfiguration.AuthAlgorithm.SHARED);
                if (passwd != null) {
                    int l = passwd.length();
                    // A key of 10, 26 or 58 hex digits is stored as raw hex; any other text is
                    // quoted as an ASCII key, so 0123456789 stays bare while abcde becomes
                    // "abcde".
                    if ((l == 10 || l == 26 || l == 58)
                            && passwd.matches("[0-9A-Fa-f]*")) {
                        config.wepKeys[0] = passwd;
                    } else {
                        config.wepKeys[0] = "\"" + passwd + "\"";
                    }
                }
                break;

            case 2: // WPA-PSK
            case 3: // WPA2-PSK
            case 4:
            case 5:
                config.allowedKeyManagement
                        .set(WifiConfiguration.KeyMgmt.WPA_PSK);
                if (passwd != null) {
                    // Exactly 64 hex digits are taken as a raw pre-shared key; anything else is
                    // quoted as a passphrase.
                    if (passwd.matches("[0-9A-Fa-f]{64}")) {
                        config.preSharedKey = passwd;
                    } else {
                        config.preSharedKey = "\"" + passwd + "\"";
                    }
                }

                break;

            default:
                // Reached only for enc outside 0 to 6, before any system call, so nothing is
                // saved.
                throw new IllegalAccessException();
        }

        // A negative nid adds a new entry; either way nid now holds the system's result, and -1 is
        // logged but processing continues.
        if (nid >= 0) {
            nid = wifiManager.updateNetwork(config);
            if (nid == -1) {
                Logger.warn("KWifiManager",
                        "connect(): updating network failed, old nid: "
                                + config.networkId);
            }
        } else {
            nid = wifiManager.addNetwork(config);
            if (nid == -1) {
                Logger.warn("KWifiManager",
                        "connect(): adding network failed, old nid: "
                                + config.networkId);
            }
        }

        // Asks the scanner service for a forced update before enabling. This does nothing if the
        // service is not bound.
        enableScan();
        realnid = nid;


        // Enabling is skipped when saving returned -1, and the method then returns -1 without
        // removing anything.
        if (realnid != -1 && !wifiManager.enableNetwork(realnid, true)) {
            Logger.warn("KWifiManager",
                    "connect(): could't enable network, nid: " + realnid);
            Logger.warn("KWifiManager",
                    "connect(): selceted config: " + config.toString());
            // The entry just saved is removed, which for the update path deletes the network that
            // existed before the call.
            removeNetwork(realnid);
            return -1;
        }

        return realnid;
    }

    /**
     * 连接PEAP认证的网络，API 18以下通过反射配置
     */
    public int connectEap(String ssid, String user, String password ){
    	Logger.debug("===========================8", "Build.VERSION.SDK_INT" +Build.VERSION.SDK_INT );
    	
    	// WifiEnterpriseConfig only exists from API 18, so older devices take the reflection path.
    	if( Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2 ){
    		return connectEapLowLevel( ssid, user, password );
    	} else {
    		WifiEnterpriseConfig wifiEnterpriseConfig = new WifiEnterpriseConfig();
    		final WifiConfiguration config = new WifiConfiguration();
    		config.SSID = quoteSsid(ssid);
    		config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_EAP);
    		// Both key-management bits are set, matching the reflection path below.
    		config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.IEEE8021X);

    		
    		wifiEnterpriseConfig.setIdentity(user);
            wifiEnterpriseConfig.setPassword(password);
            
            wifiEnterpriseConfig.setEapMethod(WifiEnterpriseConfig.Eap.PEAP);
    		
            config.enterpriseConfig = wifiEnterpriseConfig;
            
            // The id from addNetwork is passed straight to enableNetwork, and the entry is removed
            // again if enabling fails.
            int id = wifiManager.addNetwork(config);
    		enableScan();
    		
    		if (!wifiManager.enableNetwork(id, true)) {
                Logger.warn("KWifiManager",
                        "connectEAPHighLevel(): could't enable network, nid: " + id);
                Logger.warn("KWifiManager",
                        "connectEAPHighLevel(): selceted config: " + config.toString());
                removeNetwork(id);
                return -1;
            }
    		
    		return id;
    	}
    }
    
    /**
     * 通过反射设置WifiConfiguration中的企业网络字段
     */
    private int connectEapLowLevel(String ssid, String user, String password) {
        int realnid = -1;

        WifiConfiguration config = new WifiConfiguration();
        config.SSID = quoteSsid(ssid);

        config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_EAP);
        config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.IEEE8021X);

        try {
            // Scans the public nested classes; the flag stays true when the EnterpriseField type
            // is absent, which selects plain String fields below.
            Class[] wcClasses = WifiConfiguration.class.getClasses();
            Class wcEntClass = null;
            boolean noEnterpriseFieldType = true;
            for (Class wcClass : wcClasses) {
                if (wcClass.getName().equals(CLASSNAME)) {
                    noEnterpriseFieldType = false;
                    wcEntClass = wcClass;
                    break;
                }
            }

            Field wcAnonymousId = null, wcCaCert = null, wcClientCert = null;
            Field wcEap = null, wcIdentity = null, wcPassword = null;
            Field wcPhase2 = null, wcPrivateKey = null;
            // Public fields are matched by exact name; any name not found leaves its variable
            // null.
            Field[] wcefFields = WifiConfiguration.class.getFields();
            // Dispatching Field vars
            for (Field wcefField : wcefFields) {
                // Each public field name is logged at error level while matching.
                Log.e("field", wcefField.getName());
                if (wcefField.getName().equals("anonymous_identity")) {
                    wcAnonymousId = wcefField;
                } else if (wcefField.getName().equals("ca_cert")) {
                    wcCaCert = wcefField;
                } else if (wcefField.getName().equals("client_cert")) {
                    wcClientCert = wcefField;
                } else if (wcefField.getName().equals("eap")) {
                    wcEap = wcefField;
                } else if (wcefField.getName().equals("identity")) {
                    wcIdentity = wcefField;
                } else if (wcefField.getName().equals("password")) {
                    wcPassword = wcefField;
                } else if (wcefField.getName().equals("phase2")) {
                    wcPhase2 = wcefField;
                } else if (wcefField.getName().equals("private_key")) {
                    wcPrivateKey = wcefField;
                }
            }
            Method wcefSetValue = null;
            if (noEnterpriseFieldType == false) {
                Method[] wcefmethods = wcEntClass.getMethods();

                for (Method wcefmethod : wcefmethods) {
                    // Matches by name only; if several methods share that name, the last one
                    // returned wins.
                    if (wcefmethod.getName().trim().equals("setValue")) {
                        wcefSetValue = wcefmethod;
                    }
                }
            }
            // Setting EAP to PEAP
            if (noEnterpriseFieldType == false) {
                // With the nested type, get returns the field's EnterpriseField object and
                // setValue writes into it; otherwise the field itself is a String and is set
                // directly.
                wcefSetValue.invoke(wcEap.get(config), "PEAP");
            } else {
                wcEap.set(config, "PEAP");
            }

            if (noEnterpriseFieldType == false) {
                // Phase 2, anonymous identity, CA certificate and client certificate are set to
                // empty strings; only identity and password take caller input.
                wcefSetValue.invoke( wcPhase2.get(config), "" );
            } else {
                wcPhase2.set(config, "");
            }

            if (noEnterpriseFieldType == false) {
                wcefSetValue.invoke(wcAnonymousId.get(config), "");
            } else {
                wcAnonymousId.set(config, "");
            }

            if (noEnterpriseFieldType == false) {
                wcefSetValue.invoke(wcCaCert.get(config), "");
            } else {
                wcCaCert.set(config, "");
            }

            if (noEnterpriseFieldType == false) {
                wcefSetValue.invoke(wcIdentity.get(config), user);
            } else {
                wcIdentity.set(config, user);
            }

            if (noEnterpriseFieldType == false) {
                wcefSetValue.invoke(wcPassword.get(config), password);
            } else {
                wcPassword.set(config, password);
            }

            if (noEnterpriseFieldType == false) {
                wcefSetValue.invoke(wcClientCert.get(config), "");
            } else {
                wcClientCert.set(config, "");
            }
           
        } catch (Exception e) {
        	Logger.trace("KWifiManager", "connectEAPLowLevel() Exception: " + e.getMessage(), new Throwable());
        }

        // Saved and enabled exactly as in connectEap, with the same removal when enabling fails.
        realnid = wifiManager.addNetwork(config);
        enableScan();
        if (!wifiManager.enableNetwork(realnid, true)) {
            Logger.warn("KWifiManager",
                    "connectEAPLowLevel(): could't enable network, nid: " + realnid);
            Logger.warn("KWifiManager",
                    "connectEAPLowLevel(): selceted config: " + config.toString());
            removeNetwork(realnid);
            return -1;
        }
        
        return realnid;
    }
    
    public boolean disableCurrentNetwork() {
        WifiInfo wwinfo = wifiManager.getConnectionInfo();
        // An id of -1 means there is no current network, so nothing is disabled.
        if (wwinfo != null && wwinfo.getNetworkId() != -1) {
            // The lookup confirms that the current id is a saved entry before disabling it.
            WifiConfiguration wc = getConfigById(wwinfo.getNetworkId());
            if (wc != null) {
                return wifiManager.disableNetwork(wc.networkId);
            }
        }
        return false;
    }

    public boolean disconnect() {
        return wifiManager.disconnect();
    }

    public boolean disconnectAndForget() {
        WifiInfo wwinfo = wifiManager.getConnectionInfo();
        if (wwinfo != null && wwinfo.getNetworkId() != -1) {
            WifiConfiguration wc = getConfigById(wwinfo.getNetworkId());
            if (wc != null) {
                // Returns true once the entry is found, even if the disable or remove calls fail.
                wifiManager.disableNetwork(wc.networkId);
                removeNetwork(wc.networkId);
                return true;
            }
        }
        return false;
    }

    public boolean removeNetwork(int nid) {
        WifiConfiguration config = getConfigById(nid);
        if (config != null) {
            // The remove result is ignored; the returned value is whether saveConfiguration
            // persisted the change.
            wifiManager.removeNetwork(config.networkId);
            return wifiManager.saveConfiguration();
        }
        Logger.warn("KWifiManager", "config is null, nid: " + nid);
        return false;
    }

    /**
     * Linear search of the saved networks; returns null when the list is null or no entry has that
     * id.
     */
    private WifiConfiguration getConfigById(int nid) {
        List<WifiConfiguration> configs = this.wifiManager.getConfiguredNetworks();
        if (configs != null) {
            for (WifiConfiguration config : configs) {
                if (config.networkId == nid) {
                    return config;
                }
            }
        }
        return null;
    }

    private static String quoteSsid(String input) {
        // A null input gives the text null wrapped in quotes, because string concatenation turns
        // null into "null".
        return "\"" + input + "\"";
    }

    /**
     * 对WPA配置的网络，按扫描结果细分加密类型
     */
    @SuppressWarnings("deprecation")
    public static int getSecurityType(WifiConfiguration config) {
        // A null config gives 0; otherwise the type comes from the config, refined only when it is
        // 2.
        int scanType = -1, configType = -1;
        if (config != null) {
            configType = WifiSecurityUtil.getSecurity(config);
            // Quotes are stripped because ScanResult SSIDs are compared against the bare name.
            String ssid = TextFormatUtils.stripQuotes(config.SSID);
            if (configType == 2) {
                List<ScanResult> scanResults = WifiScanner.getInstance(KWifiApplication.getInstance()).getScanResults(false);
                if (scanResults == null) {
                    return configType;
                }
                // The first result with the same SSID and a type of 3, 4 or 5 wins. A config type
                // of 2 with a matching scan type of 4 returns 4, while a matching scan type of 2
                // keeps the loop going and returns 2.
                for (ScanResult sr : scanResults) {
                    if (sr.SSID != null && sr.SSID.equals(ssid)) {

                        scanType = WifiSecurityUtil.getSecurity(sr);
                        if (scanType == 3
                                || scanType == 4
                                || scanType == 5 ) {
                            return scanType;
                        }

                    }
                }
            }
            return configType;
        } else {
            return 0;
        }
    }

    public boolean startScan() {
        boolean startScan = false;

        // When bound, the service's own result is returned; a RemoteException falls through to
        // return false.
        if (this.apScanner != null) {
            try {					// 如果"apScanner"已经被初始化,就尝试执行"startScan()",并返回执行的结果。
                startScan = this.apScanner.startScan();
                return startScan;
            } catch (final RemoteException ex) {
                ex.printStackTrace();
            }
        } else {
            startScan = false;
            // When unbound, false is returned at once and one retry runs after 500 ms; its result
            // is discarded, and it does nothing if the scanner is still unbound.
            this.handler.postDelayed(new Runnable() {	// postDelayed(Runnable r,long delayMillis); 写法。
                // 把Runnable对象压入到消息队列中，并规定在指定的延迟时间(delayMillis)后执行。
                @Override
                public void run() {

                    if (KWifiManager.this.apScanner != null) {
                        try {
                            KWifiManager.this.apScanner.startScan();
                        } catch (final RemoteException ex) {
                            ex.printStackTrace();
                        }
                    }
                } // of run
            }, 500L);
        }

        return startScan;
    }

    /**
     * 无论传入的参数，总是请求强制扫描
     */
    public boolean scanForced(boolean forced) {
        if (this.apScanner != null) {
            try {
                // RemoteException is printed and false is returned, the same as when unbound.
                return this.apScanner.requestScan(true);
            } catch (final RemoteException ex) {
                ex.printStackTrace();
            }
        }

        return false;
    }

    public boolean isApScanEnabled() {
        if (this.apScanner != null) {
            try {
                return this.apScanner.stopScanning();
            } catch (final RemoteException ex) {
                ex.printStackTrace();
            }
        }

        return false;
    }

    /** 
     * Return the results of the most recent access point scan, in the
     * format of scan results.
     *
     * @return a list of IKWiFiInfo for an application to look at
     */
    public List<IKWiFiInfo> getApList() {						// 服务端连接被断开时,会返回NULL。
        // Returns null when unbound or when the remote call fails, so callers must handle null.
        if (this.apScanner != null) {
            try {
                return this.apScanner.getScanResults();
            } catch (final RemoteException e) {
                e.printStackTrace();
                Logger.verbose("KWifiManager",  "ERROR !! [getApList] : RemoteException");
            }
        } else {
            Logger.verbose("KWifiManager",  "ERROR !! [getApList] : mAPScanner == null");
        }
        return null;
    }

    public void enableScan() {
        if (this.apScanner != null) {
            try {
                // Errors are printed only; when unbound the call is silently skipped.
                this.apScanner.setForceUpdate(true);
            } catch (final RemoteException ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * The scanner's force-update state; false when the scanner is unbound or unreachable.
     */
    public boolean isForceUpdate() {
        if (this.apScanner != null) {
            try {
                // A RemoteException is printed and treated as false.
                return this.apScanner.isForceUpdate();
            } catch (final RemoteException ex) {
                ex.printStackTrace();
            }
        }
        return false;
    }

    /** Stops periodic scanning and clears the scanner's cache. */
    public void stopScan() {
        if (this.apScanner != null) {
            try {
                // Silently skipped when the scanner is unbound.
                this.apScanner.stopScanning();
            } catch (final RemoteException ex) {
                ex.printStackTrace();
            }
        }
    }

    /** Binds the scanner again if it is unbound, and asks it to scan. */
    public void reloadApList(Context ctxt) {
        // A scan right after a new bind usually finds apScanner still null and falls back to the
        // delayed retry in startScan.
        bindApScanService(ctxt);
        startScan();
    }

    /** Makes the scanner read the saved networks again on its next pass. */
    public void updateConfiguredNetworks() {
        enableScan();
    }

    /** Stops connecting to the current network: it is disabled, then Wi-Fi disconnects. */
    public boolean cancelConnect() {
        // The result of disabling is ignored; only the disconnect result is returned.
        disableCurrentNetwork();
        return disconnect();
    }
}
