/*
 * Watches screen on/off broadcasts. When the screen turns on while Wi-Fi is enabled but not
 * connected, it starts a ScanThread that picks access points to recommend in a notification. That
 * thread calls classifyScanResults to split the scanner's snapshot into free and encrypted lists,
 * then filterFreeAps or filterEncryptedAps against history loaded from RecommendedApDb. After a
 * notification is shown, startCheckTask schedules a CheckTask on checkTimer that reruns the same
 * classification and filters, sharing notifyState and checkCount with this object. Deleting
 * notification 6 or 7, or a free notification replacing an encrypted one, calls resetCheckCount to
 * stop that timer.
 */
package com.drarivik.kwifi.logic.recommend;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import com.drarivik.common.util.log.Logger;
import com.drarivik.kwifi.interfaces.IKWiFiInfo;
import com.drarivik.kwifi.logic.KAPProducerMgr;
import com.drarivik.kwifi.logic.apscan.APScanner;
import com.drarivik.kwifi.logic.apscan.SrvAPInfo;
import com.drarivik.kwifi.receiver.NotificationDeleteReceiver;
import com.drarivik.kwifi.utils.ListUtils;
import com.drarivik.kwifi.utils.WifiUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;

/**
 * 监控屏幕状态并推荐周围的AP
 */
public final class APMonitor {
    /**
     * Single instance created by getInstance; it keeps the Context from the first call and
     * registers its receivers on it once.
     */
    public static APMonitor instance = null;
    Context context;

    private ScanThread scanThread;
    /**
     * Static lock that each ScanThread holds for its whole run, so passes never overlap even when
     * startScan replaces a thread that is still finishing.
     */
    static Object scanLock = new Object();

    /**
     * Written by ScanThread when a notification is shown and read by CheckTask on the timer
     * thread; null makes CheckTask cancel its timer.
     */
    RecommendState notifyState;
    /**
     * A cancelled Timer cannot take new tasks, so startCheckTask builds a fresh one each time;
     * resetCheckCount leaves this null.
     */
    Timer checkTimer;
    CheckTask checkTask;
    /**
     * Number of CheckTask runs in which the notified APs were still found; CheckTask removes the
     * notification once it reaches 5.
     */
    int checkCount;

    APScanner apScanner;
    RecommendedApDb database;

    WifiManager wifiManager;
    ConnectivityManager connManager;

    /**
     * Both receivers are registered here, so screen changes can trigger scans as soon as the
     * instance exists; the timer made here is replaced by startCheckTask.
     */
    private APMonitor(Context context) {
        this.context = context;

        IntentFilter screenFilter = new IntentFilter();

        // Screen on/off
        screenFilter.addAction(Intent.ACTION_SCREEN_ON);
        screenFilter.addAction(Intent.ACTION_SCREEN_OFF);

        this.context.registerReceiver(screenReceiver, screenFilter);

        // Notification delete
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.drarivik.kwifi.action.delete_notification");
        this.context.registerReceiver(deleteReceiver, filter);

        apScanner = APScanner.getInstance(this.context);

        this.wifiManager = (WifiManager)this.context.getSystemService(Context.WIFI_SERVICE);
        this.connManager = (ConnectivityManager) this.context.getSystemService(Context.CONNECTIVITY_SERVICE);

        this.database = new RecommendedApDb(this.context);

        checkTimer = new Timer("APMonitor:CheckTaskTimer");
    }
    /**
     * Synchronized so concurrent first calls build one instance and register the receivers only
     * once.
     */
    public static synchronized APMonitor getInstance(Context context) {
        if (instance == null) {
            instance = new APMonitor(context);
        }
        return instance;
    }

    /**
     * 开始推荐的流程
     */
    synchronized void startScan() {
        // Stopping first leaves at most one thread referenced; the old thread is only interrupted,
        // not joined, so the new one may wait on scanLock until it exits.
        stopScan();
        scanThread = new ScanThread(this);
        scanThread.start();
    }

    synchronized void stopScan() {
        if (null != scanThread) {
            // 停止线程
            if (scanThread.isAlive()) {
                try {
                    // interrupt() can throw SecurityException; it is logged and the reference is
                    // still cleared below.
                    scanThread.interrupt();
                } catch (Exception e) {
                    Logger.debug("APMonitor", "Exception:" + e.getMessage(), new Throwable());
                }
            }
            scanThread = null;
        }
    }

    /*package*/ void resetCheckCount() {
        // Stops watching the shown notification: the timer is cancelled and dropped, while
        // notifyState is left as it is.
        checkCount = 0;
        if (null != checkTimer) {
            checkTimer.cancel();
            checkTimer = null;
        }
    }

    /*package*/ void startCheckTask() {
        // Restarts counting from zero; an earlier timer is cancelled first so its task is not
        // scheduled again, and the first check runs 38 s after this call, then every 30 s.
        checkCount = 0;
        if (null != checkTimer) {
            checkTimer.cancel();
            checkTimer = null;
        }
        checkTask = new CheckTask(this);
        checkTimer = new Timer("APMonitor:CheckTaskTimer");
        checkTimer.scheduleAtFixedRate(checkTask, CheckTask.TASK_DELAY, CheckTask.TASK_INTERVAL);
    }

    private BroadcastReceiver screenReceiver = new BroadcastReceiver() {
         @Override
         public void onReceive(Context context, Intent intent) {
         // Turning the screen off interrupts a running pass; turning it on starts one only while
         // Wi-Fi is on but not connected.
         if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
             Logger.debug("APMonitor", "Screen went OFF");
             stopScan();
         } else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
             Logger.debug("APMonitor", "Screen went ON");
             if (isWifiDisconnected()) {
                 startScan();
             }
         }
         }
    };

    /**
     * Returns true only when both services exist, Wi-Fi is enabled and the Wi-Fi NetworkInfo is
     * present and not connected; a null NetworkInfo is treated like a connection.
     */
    private boolean isWifiDisconnected() {
        boolean result = false;
        if (wifiManager == null || !wifiManager.isWifiEnabled()) {
            Logger.debug("APMonitor", "checkWifiState(): wifi is not enabled, skip...");
            return result;
        }

        if (null == connManager) {
            Logger.debug("APMonitor", "checkWifiState(): connManager is null, skip...");
            return result;
        }

        NetworkInfo ninfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (null == ninfo || ninfo.isConnected()) {
            Logger.debug("APMonitor", "checkWifiState(): wifi is connected, skip...");
            return result;
        }

        result = true;
        return result;
    }

    private NotificationDeleteReceiver deleteReceiver = new NotificationDeleteReceiver() {
        @Override
        public void onNotificationDelete(int id) {
            // 6 and 7 are the ids ScanThread gives the free and encrypted notifications; deleting
            // any other notification is ignored.
            if (id != 6 && id != 7) {
                return;
            }
            Logger.debug("APMonitor", "Notification: " + id + " is deleted");
            resetCheckCount();
        }
    };

    /**
     * ssid takes getSsid() so that joinKey(rec.ssid, rec.encType) matches the keys the filters
     * build from info.getSsid() and info.getAuthType().
     */
    private static RecommendedAp toRecord(final IKWiFiInfo info) {
        RecommendedAp rec = new RecommendedAp();
        rec.ssid = info.getSsid();
        rec.bssid = info.getBssid();
        rec.encType = info.getAuthType();
        SrvAPInfo srv = info.getSrvInfo();
        // Location and accuracy come from info.getSrvInfo(), the same fields filterEncryptedAps
        // compares with stored history.
        rec.locationX = srv.locationX;
        rec.locationY = srv.locationY;
        rec.accuracy = srv.accuracy;
        return rec;
    }

    /**
     * 将AP对象分类到免费AP和加密AP
     */
    void classifyScanResults(
            final ArrayList<IKWiFiInfo> freeAps,
            final ArrayList<IKWiFiInfo> encryptedAps) {
        // Results are appended to the caller's lists, which stay untouched when there is no
        // scanner or the snapshot is null or empty.
        if (apScanner == null) {
            return;
        }

        // 主动刷新扫描AP的信号强度等信息
        apScanner.refresh();
        // 获得AP列表快照
        List<IKWiFiInfo> list = apScanner.getScanResults();
        if (null == list || list.size() <= 0) {
            return;
        }

        for (final IKWiFiInfo info : list) {
            // Thread.interrupted() clears the flag; on interrupt the lists keep only what was
            // added before this AP.
            if (Thread.interrupted()) {
                Logger.debug("APMonitor", "doScan(): thread is interrupted");
                return;
            }
            Logger.debug("APMonitor", "info: " + info.getSsid() + ", signal level: " + WifiUtils.rssiToLevel(info.getLevel(), 100, 0));

            KAPProducerMgr.KProducerInfo producerInfo = info.getProducerInfo();
            int flag = info.getNetworkId();
            boolean needLogin = ((producerInfo != null) && producerInfo.isNeedLogin());
            // An AP with auth type not 0 counts as free when it has a server password or a saved
            // network id (getNetworkId() >= 0). An open AP goes to the encrypted list only when
            // its producer info needs a login. Example: open with needLogin true gives encrypted;
            // WPA with network id 3 gives free; WPA with id -1 and no server password gives
            // encrypted.
            if ((info.hasServerPassword() || flag >= 0) && info.getAuthType() != 0) {
                freeAps.add(info);
            } else if (info.getAuthType() == 0) {
                if (needLogin) {
                    encryptedAps.add(info);
                } else {
                    freeAps.add(info);
                }
            } else {
                encryptedAps.add(info);
            }
        }
    }

    /**
     * Returns a new, never null list of free APs whose key is absent from filterAps and whose
     * rssiToLevel(level, 100, 0) is above 50. A null filterAps disables the history check, and an
     * AP found in history is dropped whatever its signal. Example: level 50 is dropped, 51 is
     * kept.
     */
    static ArrayList<RecommendedAp> filterFreeAps(final HashMap<String, RecommendedAp> filterAps, final ArrayList<IKWiFiInfo> wirelessAps) {
        ArrayList<RecommendedAp> result = new ArrayList<RecommendedAp>();
        if (ListUtils.isEmpty(wirelessAps)) {
            return result;
        }

        int minStrength = 50; // 信号强度判断阈值, 只显示信号质量在50%以上的免费Wi-Fi
        for (IKWiFiInfo info : wirelessAps) {
            if (null == info) {
                continue;
            }

            RecommendedAp rec = null;
            if (filterAps != null) { // 已经推荐过的AP, 不重复推荐
                String key = WifiUtils.joinKey(info.getSsid(), info.getAuthType());
                rec = filterAps.get(key);
            }
            if (rec == null) {
                int level = WifiUtils.rssiToLevel(info.getLevel(), 100, 0);
                if (level <= minStrength) { // 信号强度太小, 忽略
                    continue;
                }
                result.add(toRecord(info));
            }
        }

        return result;
    }

    /**
     * Unlike filterFreeAps, history does not exclude an AP. One without a stored record needs a
     * level above 70, while one with a record is kept at any signal if it lies within both
     * accuracies of the stored location.
     */
    static ArrayList<RecommendedAp> filterEncryptedAps(final HashMap<String, RecommendedAp> filterAps, final List<IKWiFiInfo> wirelessAps) {
        ArrayList<RecommendedAp> result = new ArrayList<RecommendedAp>();
        if (ListUtils.isEmpty(wirelessAps)) {
            return result;
        }

        int minStrength = 70; // 信号强度判断阈值, 只显示信号质量在70%以上的加密Wi-Fi
        for (IKWiFiInfo info : wirelessAps) {
            if (null == info) {
                continue;
            }
            RecommendedAp rec = null;
            if (null != filterAps) { // 查找已经推荐过的AP的历史记录
                String key = WifiUtils.joinKey(info.getSsid(), info.getAuthType());
                rec = filterAps.get(key);
            }
            if (rec == null) { // 缺少历史记录信息的, 必须满足信号强度判断
                int level = WifiUtils.rssiToLevel(info.getLevel(), 100, 0);
                if (level <= minStrength) { // 信号强度太小, 忽略
                    continue;
                }
                result.add(toRecord(info));
            } else { // 有历史记录信息且位置验证, 忽略信号强度的判断
                float[] distance = new float[1];
                // 100000 = 精度
                // - 180=基准
                double x1 = rec.locationX / 100000.0 - 180;
                double y1 = rec.locationY / 100000.0 - 180;
                SrvAPInfo srvInfo = info.getSrvInfo();
                double x2 = srvInfo.locationX / 100000.0 - 180;
                double y2 = srvInfo.locationY / 100000.0 - 180;
                Location.distanceBetween(x1, y1, x2, y2, distance);
                // distanceBetween writes metres into distance[0], with locationX passed as
                // latitude and locationY as longitude. Example: accuracies 30 and 20 keep the AP
                // only under 50 m apart; a stored locationX of 21234567 becomes 32.34567 degrees.
                if (distance[0] < rec.accuracy + srvInfo.accuracy) {
                    result.add(toRecord(info));
                }
            }
        }
        return result;
    }

}
