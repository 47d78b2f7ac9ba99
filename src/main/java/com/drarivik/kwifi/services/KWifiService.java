/*
 * Runs a background service that starts the app's Wi-Fi parts on creation, returns one of three
 * binders chosen by intent action, and keeps an hourly activity report going through
 * periodicHandler. When the Wi-Fi monitor starts and the connected network differs from the one
 * loaded by loadNotifiedAp, a speed test runs. Its SpeedTestCallback then posts
 * reportConnectedApMsg to the worker thread. When the screen turns on while still on that same
 * network, the report may be repeated there after ten minutes. reportConnectedApMsg gathers
 * security, signal, ping, process and memory figures into one stat, and knownConfigs decides
 * whether the network counts as new.
 */
package com.drarivik.kwifi.services;

import android.app.ActivityManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;

import com.drarivik.common.kinfoc.KinfocReporter;
import com.drarivik.kwifi.interfaces.ActionNames;
import com.drarivik.kwifi.logic.AppInitializer;
import com.drarivik.kwifi.logic.KAPProducerMgr;
import com.drarivik.kwifi.logic.KWifiApplication;
import com.drarivik.kwifi.logic.KWifiManager;
import com.drarivik.kwifi.logic.KWifiMonitor;
import com.drarivik.kwifi.logic.KapManagerService;
import com.drarivik.kwifi.logic.StartupTask;
import com.drarivik.kwifi.logic.StateListener;
import com.drarivik.kwifi.logic.apscan.ScannerStub;
import com.drarivik.kwifi.logic.internet.InternetBinder;
import com.drarivik.kwifi.logic.internet.SpeedTester;
import com.drarivik.kwifi.logic.recommend.APMonitor;
import com.drarivik.kwifi.stat.ConnectApMsgStat;
import com.drarivik.kwifi.stat.NotificationStat;
import com.drarivik.kwifi.utils.ApInfo;
import com.drarivik.kwifi.utils.ListUtils;
import com.drarivik.kwifi.utils.PhoneInfo;
import com.drarivik.kwifi.utils.PreferenceStore;
import com.drarivik.kwifi.utils.ReportHelper;
import com.drarivik.kwifi.utils.ServerAddress;
import com.drarivik.kwifi.utils.WifiUtils;
import com.drarivik.kwifi.widget.NotificationHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.BitSet;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class KWifiService extends Service {

    private final boolean enabled = false;

    /**
     * Singleton returned for ACTION_BIND_WIFI; start() runs once in onCreate and again on each
     * such bind.
     */
    private KapManagerService wifiBinder;

    /**
     * Created in onCreate and returned for ACTION_BIND_AP_SCAN.
     */
    private ScannerStub apScanBinder;

    /**
     * Returned for ACTION_BIND_INTERNET and for any other action; a status of 3 here makes both
     * the monitor start and the screen-on receiver return early.
     */
    InternetBinder internetBinder;

    /**
     * Taken lazily from the KWifiManager singleton; each method that uses it checks for null
     * first.
     */
    KWifiManager wifiHelper;

    /**
     * Saved configurations keyed by configKey (ssid_level); filled only by loadConfigs, which
     * keeps the first entry for a key.
     */
    private HashMap<String, SavedNetwork> configCache = new HashMap<String, SavedNetwork>();

    /**
     * Starts as a copy of configCache and grows in reportConnectedApMsg; a key missing here marks
     * the reported network as new.
     */
    HashMap<String, SavedNetwork> knownConfigs = new HashMap<String, SavedNetwork>();

    /**
     * Set once loadConfigs has run with a non-null list.
     */
    private boolean configsLoaded = false;

    /**
     * Created on the first monitor start that sees a new network and reused afterwards; stopped
     * when the monitor stops.
     */
    SpeedTester internetSpeedTester;

    private HandlerThread handlerThread;
    /**
     * Runs reportConnectedApMsg, which waits for ping to exit and reads /proc/meminfo, on
     * handlerThread instead of the main thread.
     */
    Handler workHandler;

    /**
     * Reporting is enabled before any report is sent, and wifiHelper is obtained just before
     * loadConfigs reads its saved networks.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        KinfocReporter.init(this);

        KinfocReporter.enable(this, true);

        // Each call makes sure a cache subdirectory exists and stores its path under the given
        // key, e.g. the crash directory ends up at the cache root plus /crash.
        ensureCacheDir("/pageimg", "page_img");
        ensureCacheDir("/tmp", "tmp_dir");
        ensureCacheDir("/crash", "crash_file_dir");
        ensureCacheDir("/anr", "anr_file_dir");

        // Called only so that the singleton gets created.
        KAPProducerMgr.getInstance();

        AppInitializer.init();

        wifiBinder = KapManagerService.getInstance();
        // A RemoteException from start() is only printed, so creation still goes on.
        try {
            wifiBinder.start();
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        // Built for its side effects; the reference is not kept.
        new StartupTask();

        KWifiMonitor.getInstance().start();
        // Registered on the service's own context, so onDestroy unregisters it with the plain
        // unregisterReceiver.
        IntentFilter topActFilter = new IntentFilter();
        topActFilter.addAction(ActionNames.ACTION_TOPLEVEL);
        registerReceiver(topLevelReceiver, topActFilter);

        APMonitor.getInstance(this);

        // onStop stops any running test and reports a stat only when cancelNotification for id 5
        // returns true.
        KWifiMonitor.getInstance().setListener(new StateListener() {
            @Override
            public void onStop() {
                if (internetSpeedTester != null) {
                    internetSpeedTester.stop();
                }
                if (NotificationHelper.cancelNotification(KWifiApplication.getInstance(), 5)) {
                    NotificationStat notificationStat = new NotificationStat(
                            NotificationStat.VALUE_5, NotificationStat.TYPE_3);
                    notificationStat.report();
                }
            }

            @Override
            public void onStart() {
                // A RemoteException is ignored, so the checks below still run.
                try {
                    if (internetBinder.getStatus() == 3) {
                        return;
                    }
                } catch (RemoteException e2) {
                }

                // No test starts while the foreground task's top activity has the package name
                // given in the literal below. getRunningTasks is called twice: once for the size
                // check and once to read the entry.
                ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
                ActivityManager.RunningTaskInfo runningTask = (am != null && am.getRunningTasks(1).size() > 0)
                        ? am.getRunningTasks(1).get(0) : null;
                if (runningTask != null && runningTask.topActivity != null
                        && runningTask.topActivity.getPackageName() != null
                        && "com.drarivik.kwifi".equals(runningTask.topActivity.getPackageName())) {
                    return;
                }

                ApInfo prevNotifiedAp = PreferenceStore.loadNotifiedAp();
                ApInfo apInfo = getConnectedApInfo();
                // A test runs only while connected and when ApInfo.equals finds the network
                // differs from the last notified one.
                if (apInfo != null) {
                    if (!prevNotifiedAp.equals(apInfo)) {
                        // The tester is kept after the first creation; a test that is already
                        // running is not restarted.
                        if (internetSpeedTester == null) {
                            internetSpeedTester = new SpeedTester(KWifiApplication.getInstance(),
                                    new SpeedTestCallback(KWifiService.this));
                        }
                        if (!internetSpeedTester.isRunning()) {
                            internetSpeedTester.start();
                        }
                    }
                }
            }
        });

        handlerThread = new HandlerThread("KwifiServiceHandlerThread");
        handlerThread.start();
        workHandler = new Handler(handlerThread.getLooper());

        apScanBinder = new ScannerStub(this);

        internetBinder = new InternetBinder(this);

        // 得到老版本的code
        SharedPreferences startup = getSharedPreferences("startup",
                Context.MODE_PRIVATE);
        // first_start defaults to true, so a fresh install reports code 0 and stores the current
        // version code. Later starts report code 2 only when the stored code differs, e.g. 5
        // stored and 6 installed, and then store 6.
        boolean isFirstStart = startup.getBoolean("first_start", true);
        if (isFirstStart) {
            ReportHelper.reportInstall(0);
            SharedPreferences.Editor editor = startup.edit();
            editor.putBoolean("first_start", false);
            editor.putInt("detail_last_version_code",
                    WifiUtils.getAppVersionCode(this));
            // commit() writes synchronously, so the flag is saved before creation goes on.
            editor.commit();
        } else {
            int lastVersionCode = startup.getInt("detail_last_version_code", 0);
            int currentVersionCode = WifiUtils.getAppVersionCode(this);
            if (currentVersionCode != lastVersionCode) {
                ReportHelper.reportInstall(2);
                SharedPreferences.Editor editor = startup.edit();
                editor.putInt("detail_last_version_code",
                        currentVersionCode);
                editor.commit();
            }
        }

        // Reason 2 marks the report sent at creation; it also starts the hourly cycle.
        scheduleCheck(2);
        if (wifiHelper == null) {
            wifiHelper = KWifiManager.getInstance();
        }
        // Seeds configCache and knownConfigs from the saved networks; a null list leaves both
        // empty.
        loadConfigs(wifiHelper.getConfiguredNetworks());

        this.registerScreenReceiver();
    }

    /**
     * On the first call for a key, builds the path under the external cache dir, or the internal
     * one when external is null, and saves it. Later calls only recreate a saved directory that
     * has been deleted.
     */
    private static void ensureCacheDir(String prefSuffix, String prefKey) {
        if (PreferenceStore.getString(prefKey) == "null") {
            File cacheDir = KWifiApplication.getInstance().getExternalCacheDir();
            if (cacheDir == null) {
                cacheDir = KWifiApplication.getInstance().getCacheDir();
            }

            File targetDir = new File(cacheDir.getAbsolutePath() + prefSuffix);
            targetDir.mkdirs();

            PreferenceStore.putString(prefKey,
                    targetDir.getAbsolutePath());
        } else {
            File f = new File(PreferenceStore.getString(prefKey));
            if (!f.exists()) {
                f.mkdirs();
            }
        }
    }

    @Override
    public void onDestroy() {
        // The screen receiver was registered on the application context, so it is unregistered
        // there. Any exception is swallowed, and the flag is cleared either way.
        if (screenReceiverRegistered) {
            try {
                KWifiApplication.getInstance().getApplicationContext()
                        .unregisterReceiver(screenOnReceiver);
            } catch (Exception e) {

            }
            screenReceiverRegistered = false;
        }
        unregisterReceiver(topLevelReceiver);
        // The hourly report and the worker thread end with the service.
        periodicHandler.removeMessages(1);
        handlerThread.quit();
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        return super.onStartCommand(intent, flags, startId);
    }

    @Deprecated
    @Override
    public void onStart(Intent intent, int startId) {

        super.onStart(intent, startId);
    }

    /**
     * Registered in onCreate for ACTION_TOPLEVEL only.
     */
    private BroadcastReceiver topLevelReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Reports with reason 1 only when the "toplevel" extra is true; each such call also
            // starts the hour again, in place of the pending hourly message.
            if (ActionNames.ACTION_TOPLEVEL.equals(action)) {
                if (intent.getBooleanExtra("toplevel", false)) {
                    scheduleCheck(1);
                }
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {

        // getAction() must not be null here. An unknown action falls back to internetBinder, and
        // start() (the shared-AP download) runs on every wifi bind, with a RemoteException only printed.
        if (intent.getAction().equals(ActionNames.ACTION_BIND_WIFI)) {
            try {
                wifiBinder.start();
            } catch (RemoteException e) {

                e.printStackTrace();
            }
            return wifiBinder;
        } else if (intent.getAction().equals(ActionNames.ACTION_BIND_AP_SCAN)) {
            return apScanBinder;
        } else if (intent.getAction().equals(ActionNames.ACTION_BIND_INTERNET)) {
            return internetBinder;
        }
        return internetBinder;
    }

    @Override
    public void onRebind(Intent intent) {

        super.onRebind(intent);
    }

    @Override
    public boolean onUnbind(Intent intent) {

        return super.onUnbind(intent);
    }

    /**
     * Reports activity with the given reason, then posts message 1 one hour (3,600,000 ms) ahead in
     * place of a pending one; periodicHandler answers it with reason 3, which keeps the hourly
     * cycle going.
     */
    private void scheduleCheck(int reasonCode) {
        ReportHelper.reportServiceActive(
                PhoneInfo.getNetworkType(KWifiService.this),
                reasonCode);
        periodicHandler.removeMessages(1);
        periodicHandler.sendEmptyMessageDelayed(1, 60 * 60 * 1000);
    }

    /** Builds the SSID and security type of the currently connected network, or null when not connected. */
    ApInfo getConnectedApInfo() {
        ApInfo apInfo = null;
        if (wifiHelper == null) {
            wifiHelper = KWifiManager.getInstance();
        }
        // A null WifiInfo means not connected and yields null.
        WifiInfo connectedWifi = wifiHelper.getConnectedWifiInfo();

        if (connectedWifi != null) {
            // The saved configuration with the same networkId supplies the security type; if none
            // matches, getSecurityType is given null.
            int connectNetworkId = connectedWifi.getNetworkId();
            WifiConfiguration connectedConfig = null;
            if (wifiHelper == null) {
                wifiHelper = KWifiManager.getInstance();
            }
            List<WifiConfiguration> configs = wifiHelper.getConfiguredNetworks();
            if (!ListUtils.isEmpty(configs)) {
                for (WifiConfiguration config : configs) {
                    if (config.networkId == connectNetworkId) {
                        connectedConfig = config;
                        break;
                    }
                }
            }
            int secureType = KWifiManager.getSecurityType(connectedConfig);
            String apName = WifiUtils.stripQuotes(connectedWifi.getSSID());
            apInfo = new ApInfo(apName, secureType);
        }
        return apInfo;
    }

    /** Collects details about the connected AP and the device state and reports them. */
    void reportConnectedApMsg(int measuredSpeed) {
        if (wifiHelper == null) {
            wifiHelper = KWifiManager.getInstance();
        }

        // No null check here; both callers post this only after getConnectedApInfo returned
        // non-null.
        WifiInfo wifiInfo = wifiHelper.getConnectedWifiInfo();
        String ssid = WifiUtils.stripQuotes(wifiInfo.getSSID());
        String bssid = wifiInfo.getBSSID();
        int rssi = wifiInfo.getRssi();
        int signal = WifiUtils.rssiToLevel(rssi, 100, 0);

        // Looks up the config by unquoted SSID rather than by networkId as getConnectedApInfo
        // does; the first saved entry with that SSID wins.
        WifiConfiguration connectedWifi = findConfig(
                wifiHelper.getConfiguredNetworks(), ssid);
        String secType = "";
        if (connectedWifi != null) {

            if (connectedWifi == null)
                secType = "";

            // Builds two bracketed parts: the key management names, then SECURE or FREE. E.g.
            // WPA_PSK gives [WPA_PSK][SECURE], an open network gives [NONE][FREE], and NONE with a
            // WEP key in slot 0 gives [WEP][SECURE].
            StringBuilder sb = new StringBuilder();
            sb.append("[");
            BitSet keyMgmt = connectedWifi.allowedKeyManagement;
            // BitSet.size() is the bit capacity, not the number of set bits, so the loop scans
            // every allocated bit; an index past the known names prints as ??.
            int size = keyMgmt.size();
            int k;

            if (keyMgmt.get(WifiConfiguration.KeyMgmt.NONE)) {
                String str = connectedWifi.wepKeys[0] != null ? "WEP"
                        : WifiConfiguration.KeyMgmt.strings[WifiConfiguration.KeyMgmt.NONE];
                sb.append(str);
            }
            // Index 0 was handled above. Later names are comma-separated, e.g. WPA_PSK plus
            // WPA_EAP gives [WPA_PSK,WPA_EAP].
            for (int n = 1; n < size; n++)
                if (keyMgmt.get(n)) {
                    if (sb.length() > 1)
                        sb.append(",");
                    String name = "??";
                    if (n < WifiConfiguration.KeyMgmt.strings.length)
                        name = WifiConfiguration.KeyMgmt.strings[n];
                    sb.append(name);
                }
            sb.append("]");
            sb.append("[");
            k = 0;
            // k becomes 1 for PSK, EAP or 802.1X key management, or for a WEP key in slot 0;
            // otherwise the network counts as FREE.
            if (connectedWifi.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK)) {
                k = 1;
            } else if (connectedWifi.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_EAP)
                    || connectedWifi.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.IEEE8021X)) {
                k = 1;
            } else {
                if (connectedWifi.wepKeys[0] != null) {
                    k = 1;
                }
            }
            sb.append(k != 0 ? "SECURE" : "FREE");
            sb.append("]");
            secType = sb.toString();
        }

        String ip = Uri.parse(ServerAddress.apply("http://8.8.8.8")).getHost();
        // pingHost sends four pings and returns the raw output, or an empty string on IOException.
        String result = pingHost(ip);
        // Matches the min/avg/max/mdev summary, the first "= " in the output, and group 2 is the
        // average. E.g. "rtt min/avg/max/mdev = 10.1/20.5/30.2/5.0 ms" gives 20.5, which pingTime
        // truncates to 20.
        String patternString = ".*?=\\s([^\\/]*)\\/([^\\/]*)\\/([^\\/]*)\\/(.*?)\\sms";
        Pattern pattern = Pattern.compile(patternString, Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL);
        Matcher matcher = pattern.matcher(result);

        String avgPing = "";
        if (matcher.find()) {
            avgPing = matcher.group(2);
        }

        ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> procs = activityManager
                .getRunningAppProcesses();
        int runningAppsCount = procs != null && procs.size() > 0 ? procs
                .size() : 0;
        // Refills memTotal, memFree and memCached in bytes.
        readMemInfo();
        int memUsed = (int) ((memFree + memCached) * 100 / memTotal);

        int checkedCount = PreferenceStore
                .getInt("apmsg_checked_count");
        // The speed is sent only on the first report for a network (count 0), with integer
        // division first, e.g. 2048 gives 2 * 100 = 200 and anything under 1024 gives 0. Later
        // checks send 0.
        int downloadSpeed = checkedCount == 0 ? measuredSpeed / 1024 * 100 : 0;
        short appCount = (short) runningAppsCount;
        // Stays -1 when no summary line matched, e.g. after a failed ping.
        int pingTime = -1;
        if (!TextUtils.isEmpty(avgPing)) {
            pingTime = (int) Float.parseFloat(avgPing);
        }

        // 1 for the first report, otherwise count + 1, e.g. count 2 gives 3.
        byte checkPoint = (byte) (checkedCount == 0 ? 1 : checkedCount + 1);

        // A key missing from knownConfigs is flagged FLAG_ON and added under the same key, so
        // later reports for that network send FLAG_ALT.
        String connectedConfigKey = configKey(ssid, findConfig(
                wifiHelper.getConfiguredNetworks(), ssid));
        boolean newConfig = (knownConfigs != null && knownConfigs
                .containsKey(connectedConfigKey)) ? false : true;

        byte adminAuth = newConfig ? ConnectApMsgStat.FLAG_ON
                : ConnectApMsgStat.FLAG_ALT;
        if (newConfig) {
            String savedConfigKey = configKey(ssid, connectedWifi);
            knownConfigs.put(savedConfigKey, new SavedNetwork(ssid,
                    connectedWifi));
        }

        ConnectApMsgStat connectApMsgStat = new ConnectApMsgStat(ssid,
                bssid, secType, downloadSpeed, signal, appCount,
                adminAuth, (byte) memUsed, pingTime, checkPoint);
        connectApMsgStat.report();

        // This time feeds the screen-on receiver's ten-minute gap check.
        PreferenceStore
                .putLong("apmsg_checked_time",
                        System.currentTimeMillis());
    }

    /**
     * On screen-on, a network different from the last notified one only resets the check count.
     * The same network is re-reported on the worker thread after 5 s when the count is nonzero, at
     * most 3, and over 600000 ms (10 minutes) have passed since the last report.
     */
    private BroadcastReceiver screenOnReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            try {
                // Same status-3 early return as the monitor's onStart.
                if (internetBinder.getStatus() == 3) {
                    return;
                }
            } catch (RemoteException e2) {
            }

            ApInfo prevNotifiedAp = PreferenceStore.loadNotifiedAp();
            ApInfo apInfo = getConnectedApInfo();
            if (apInfo != null) {

                if (!prevNotifiedAp.equals(apInfo)) {
                    // With count 0 the same-network branch below does nothing until a report
                    // raises the count.
                    PreferenceStore.putInt("apmsg_checked_count", 0);
                } else {
                    int checkedCount = PreferenceStore
                            .getInt("apmsg_checked_count");
                    long currentTimestamp = System.currentTimeMillis();
                    long lastCheckedTimestamp = PreferenceStore.getLongOrDefault(
                            "apmsg_checked_time", 0L);
                    if (checkedCount != 0
                            && currentTimestamp - lastCheckedTimestamp > 600000L
                            && checkedCount <= 3) {
                        // Each run reports and then increments the count, so a count of 3 gets one
                        // last report.
                        workHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                reportConnectedApMsg(0);
                                PreferenceStore.incrementApMsgCheckedCount();
                            }

                        }, 5000);
                    }
                }
            }
        }
    };
    /**
     * Prevents a second registration and tells onDestroy whether to unregister.
     */
    private boolean screenReceiverRegistered = false;

    private void registerScreenReceiver() {
        if (!screenReceiverRegistered) {
            try {
                // Uses the application context, not the service, so onDestroy must unregister from
                // the same context.
                Context context = KWifiApplication.getInstance().getApplicationContext();
                IntentFilter filter = new IntentFilter();
                // The highest priority. The flag is set even if registration threw, so a failed
                // registration is never retried.
                filter.setPriority(Integer.MAX_VALUE);
                filter.addAction(Intent.ACTION_SCREEN_ON);
                context.registerReceiver(screenOnReceiver, filter);
            } catch (Throwable e) {

            }
            screenReceiverRegistered = true;
        }
    }

    /**
     * Returns the first configuration whose unquoted SSID equals ssid, or null for a null list or
     * no match. Resetting config after each miss keeps a failed search from returning the last
     * entry.
     */
    private static WifiConfiguration findConfig(List<WifiConfiguration> configs, String ssid) {
        WifiConfiguration config = null;

        if (configs != null) {
            for (int i = 0; i < configs.size(); i++) {
                config = configs.get(i);

                String storedSsid = WifiUtils.stripQuotes(config.SSID);

                if (storedSsid.equals(ssid)) {
                    break;
                }
                config = null;
            }
        }

        return config;
    }

    /**
     * No-argument Handler binds to the looper of the thread that builds the service. Message 1
     * runs scheduleCheck(3); other codes are ignored.
     */
    private Handler periodicHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 1:
                scheduleCheck(3);
                break;

            default:
                break;
            }
        }
    };
    /**
     * Byte counts set by readMemInfo; each stays 0 when its line is not found.
     */
    long memTotal, memFree, memCached;
    /**
     * A single read of at most 1024 bytes, so only the start of /proc/meminfo is scanned.
     */
    byte[] memInfoBuffer = new byte[1024];

    /**
     * Tests only line starts for the three names and stops after three matches. After a match it
     * parses that line's number, then skips to the newline so the for-loop's i++ lands on the next
     * line.
     */
    final void readMemInfo() {
        try {
            int i = 0;
            // Cleared first, so a failed open or read leaves all three at 0.
            memTotal = 0;
            memFree = 0;
            memCached = 0;

            FileInputStream is = new FileInputStream("/proc/meminfo");

            int len = is.read(memInfoBuffer);
            is.close();

            int gotTotalMem = 0;
            for (; i < len && gotTotalMem < 3; i++) {

                // Matching only at line starts keeps SwapCached from matching Cached.
                if (matchesAt(memInfoBuffer, i, "MemTotal")) {
                    i += 8;
                    memTotal = parseMemValue(memInfoBuffer, i);
                    gotTotalMem++;
                } else if (matchesAt(memInfoBuffer, i, "MemFree")) {
                    i += 7;
                    memFree = parseMemValue(memInfoBuffer, i);
                    gotTotalMem++;
                } else if (matchesAt(memInfoBuffer, i, "Cached")) {
                    i += 6;
                    memCached = parseMemValue(memInfoBuffer, i);
                    gotTotalMem++;
                }

                while (i < memInfoBuffer.length && memInfoBuffer[i] != 10) {
                    i++;
                }
            }
        } catch (FileNotFoundException e) {
        } catch (IOException e) {
        }
    }

    /**
     * Skips non-digit bytes up to the line end, parses the first run of ASCII digits (48 to 57)
     * and multiplies by 1024 to turn kB into bytes. E.g. "MemTotal:  3882312 kB" gives 3975487488.
     * Returns 0 when the line has no digit.
     */
    private static long parseMemValue(byte[] buffer, int index) {
        int len = buffer.length;
        while ((index < len) && (buffer[index] != 10)) {
            if ((buffer[index] < 48) || (buffer[index] > 57)) {
                index++;

            } else {
                int start = index;
                for (index++; (index < len) && ((buffer[index] >= 48) && (buffer[index] <= 57)); index++) {

                }

                // The four-argument String constructor takes a high byte of 0, which turns each
                // ASCII digit byte into the matching char.
                return Integer.parseInt(new String(buffer, 0, start, index - start)) * 1024L;
            }
        }
        return 0L;
    }

    /**
     * Returns false when index plus the name length reaches the buffer end, so a match needs at
     * least one byte after the name.
     */
    private static boolean matchesAt(byte[] data, int index, String str) {
        int N = str.length();
        if (index + N >= data.length) {

            return false;
        }

        for (int i = 0; i < N; i++) {
            if (data[(index + i)] != str.charAt(i)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Runs the system ping binary with four echo requests and blocks until it closes its output,
     * returning all of that output.
     */
    private static String pingHost(String host) {

        String result = "";
        try {
            StringBuffer sb = new StringBuffer();

            String pingCmd = "/system/bin/ping" + " -c 4 " + host;

            Process p = Runtime.getRuntime().exec(pingCmd);

            BufferedReader inBuff = new BufferedReader(new InputStreamReader(p.getInputStream()));

            char[] buff = new char[4096];
            int nread;
            while ((nread = inBuff.read(buff)) > 0) {
                sb.append(buff, 0, nread);
            }
            inBuff.close();
            return sb.toString();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Entries with an empty SSID and keys already present are skipped, so the first configuration
     * for a key is kept; knownConfigs then receives all of configCache.
     */
    private void loadConfigs(List<WifiConfiguration> wifiConfigs) {
        if (wifiConfigs == null)
            return;
        for (WifiConfiguration wc : wifiConfigs) {
            String ssid = WifiUtils.stripQuotes(wc.SSID);
            String key = configKey(ssid, wc);
            if (TextUtils.isEmpty(ssid) || configCache.containsKey(key)) {
                continue;
            }

            configCache.put(key, new SavedNetwork(ssid, wc));
        }
        knownConfigs.putAll(configCache);
        configsLoaded = true;

    }

    /**
     * Builds ssid_level, where level is 2 for WPA_PSK, 3 for WPA_EAP or IEEE8021X, 1 for a WEP key
     * in slot 0 and 0 otherwise or for a null config. E.g. a PSK network named Home gives Home_2.
     * PSK is tested first, so PSK plus EAP gives 2, and an empty SSID gives an empty key.
     */
    private static String configKey(String ssid, WifiConfiguration config) {

        String result = "";

        if ("".equals(ssid)) {
            return result;
        }

        int secLevel = 0;
        if (config != null) {
            if ((config.allowedKeyManagement != null) && (config.allowedKeyManagement.size() > 1)
                    && config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK))
                secLevel = 2;
            else if ((config.allowedKeyManagement != null)
                    && (((config.allowedKeyManagement.size() > 2) && config.allowedKeyManagement
                    .get(WifiConfiguration.KeyMgmt.WPA_EAP))
                    || ((config.allowedKeyManagement.size() > 3) && config.allowedKeyManagement
                            .get(WifiConfiguration.KeyMgmt.IEEE8021X)))) {
                secLevel = 3;
            } else if ((config.wepKeys == null) || (config.wepKeys.length <= 0)
                    || (config.wepKeys[0] == null))
                secLevel = 0;
            else {
                secLevel = 1;
            }
        }

        result = new StringBuilder(ssid).append('_').append(secLevel).toString();

        return result;
    }
}
