/*
 * Keeps a process-wide list of nearby Wi-Fi access points. The list is built from platform scan
 * results and enriched with stored server data, producer risk checks and the device's saved
 * configurations. A background ScanThread runs doScan whenever scanPending is false, and
 * startScanning, requestScan, stopScanning and setForceUpdate steer it by changing flags under
 * lock and notifying that thread. doScan builds a fresh map keyed by WifiUtils.scanResultKey, runs
 * it through reportRiskAps, mergeServerInfo, saveNewAps and applyWifiConfigs in that order, then
 * swaps it in as scanCache and broadcasts an update. getScanResults serves the cache, or builds a
 * lighter, uncached result when the cache is empty.
 */
package com.drarivik.kwifi.logic.apscan;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;

import com.drarivik.common.util.log.Logger;
import com.drarivik.common.kinfoc.KinfocReporter;
import com.drarivik.kwifi.interfaces.ActionNames;
import com.drarivik.kwifi.interfaces.IKWiFiInfo;
import com.drarivik.kwifi.logic.KAPProducerMgr;
import com.drarivik.kwifi.logic.KWifiManager;
import com.drarivik.kwifi.utils.ListUtils;
import com.drarivik.kwifi.utils.LocationHelper;
import com.drarivik.kwifi.utils.TextFormatUtils;
import com.drarivik.kwifi.utils.WifiConstants;
import com.drarivik.kwifi.utils.WifiScanner;
import com.drarivik.kwifi.utils.WifiSecurityUtil;
import com.drarivik.kwifi.utils.WifiUtils;
import com.drarivik.kwifi.viewdata.KWiFiItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 *  扫描工作类
 */
public final class APScanner {

    /**
     * Supplies stored server data for scanned APs in mergeServerInfo.
     */
    private LocalScanner localScanner;
    private WifiScanner scanController; //扫描调度
    private KWifiManager wifiConfigProvider; //获取手机连接过的WiFi配置信息
    private Context context;
    /**
     * Writes APs that have no stored row yet, in saveNewAps.
     */
    private ApDao apDatabase;
    /**
     * Guarded by synchronizing on the map object itself; doScan replaces the reference with a new
     * map instead of refilling it.
     */
    private HashMap<String, KWifiInfo> scanCache; //扫描结果缓存
    /**
     * Only keys are consulted; values are stored as null. Nothing here clears it, so each AP key
     * is reported at most once while this instance lives.
     */
    private HashMap<String, KWifiInfo> riskApCache;
    private ScanThread scanThread;

    /**
     * True makes ScanThread wait without timeout; false makes it run doScan on each pass. It is
     * volatile because the thread reads it outside the lock, and it starts true so nothing scans
     * until startScanning or requestScan.
     */
    volatile boolean scanPending;

    /**
     * Cleared by doScan only after a full pass finishes without a restart request.
     */
    private boolean forceUpdate;

    /**
     * Polled by doScan between its steps; when set, doScan repeats its steps on the same collected
     * results.
     */
    private volatile boolean restartRequested;
    /**
     * Monitor shared with ScanThread for wait/notify; each flag change that should wake the thread
     * notifies on it.
     */
    Object lock;

    private static APScanner instance;

    /**
     * Lazily creates the singleton; the ctx of the first call is kept, and later ctx arguments are
     * ignored.
     */
    public static synchronized APScanner getInstance(Context ctx) {
        if (instance == null) {
            instance = new APScanner(ctx);
        }
        return instance;
    }

    /**
     * The thread is started here, but because scanPending starts true its first pass skips doScan
     * and waits without a timeout.
     */
    private APScanner(Context ctx) {
        this.localScanner = LocalScanner.getInstance(ctx);
        this.scanController = WifiScanner.getInstance(ctx);
        this.wifiConfigProvider = KWifiManager.getInstance();
        this.context = ctx;
        this.apDatabase = new ApDao(this.context);
        this.scanCache = new HashMap<String, KWifiInfo>();

        // 本地已被风险ap报告过的ap，不能再报告该ap，需要缓存起来
        this.riskApCache = new HashMap<String, KWifiInfo>();

        this.scanPending = true;
        this.forceUpdate = false;
        this.lock = new Object();
        this.scanThread = new ScanThread(this);
        this.scanThread.start();
    }

    /**
     * 开始AP扫描
     */
    public final boolean startScanning() {
        // Triggers a platform scan, then clears scanPending so the woken thread runs doScan.
        // Always returns true.
        synchronized (this.lock) {
            this.scanController.startScan();
            this.scanPending = false;
            this.lock.notify();
        }
        return true;
    }

    /**
     * 请求扫描
     */
    public final boolean requestScan() {
        // Same as startScanning but without triggering a platform scan first. Always returns true.
        synchronized (this.lock) {
            this.scanPending = false;
            this.lock.notify();
        }
        return true;
    }

    /**
     * 暂停AP扫描
     */
    public final boolean stopScanning() {
        // With scanPending set, the thread finishes any pass in progress and then waits without
        // timeout. Clearing scanCache makes the next getScanResults rebuild from raw results.
        synchronized (this.lock) {
            this.scanController.resetScan();
            this.scanPending = true;
            this.lock.notify();
        }
        synchronized (this.scanCache) {
            this.scanCache.clear();
        }
        return true;
    }

    /**
     * 设置强制更新状态，并要求正在进行的扫描重新开始
     */
    public final void setForceUpdate(boolean val) {
        // true both marks a forced update and asks a running doScan to restart; false clears both.
        // scanPending is not changed, so a paused thread wakes, skips, and waits again.
        synchronized (this.lock) {
            this.forceUpdate = val;
            this.restartRequested = val;
            this.lock.notify();
        }
    }

    /**
     * 是否是正在强制更新的状态
     */
    public final boolean isForceUpdate() {
        // True from setForceUpdate(true) until a doScan pass completes without a restart.
        return this.forceUpdate;
    }

    /**
     * 获取过滤后的ap信息
     *
     * @return 所有ap的信息
     */
    public final List<IKWiFiInfo> getScanResults() {
        // Returns a new list holding the map's values, in HashMap iteration order, which is
        // unspecified.
        List<IKWiFiInfo> results = null;
        synchronized (this.scanCache) {
            // Empty-cache path: uses the latest platform results without forcing a scan, and runs
            // risk reporting and saved-config marking only when at least one AP passed the filter.
            // It skips database merging and saving, and the result is not stored in scanCache.
            if (this.scanCache.size() == 0) {
                HashMap<String, KWifiInfo> fresh = new HashMap<String, KWifiInfo>();
                List<SrvAPInfo> srvInfos = this.collectScanResults(fresh, false);
                if (null != srvInfos && srvInfos.size() != 0) {
                    // 上报风险ap信息
                    this.reportRiskAps(fresh);
                    this.applyWifiConfigs(fresh);
                }
                results = new ArrayList<IKWiFiInfo>(fresh.size());
                for (Map.Entry<String, KWifiInfo> entry : fresh.entrySet()) {
                    results.add(entry.getValue());
                }

                // The first read while scanning is paused also starts scanning.
                if (this.scanPending) {
                    this.startScanning();
                }
            } else {
                results = new ArrayList<IKWiFiInfo>(scanCache.size());
                for (Map.Entry<String, KWifiInfo> entry : scanCache.entrySet()) {
                    results.add(entry.getValue());
                }
            }
        }

        return results;
    }

    /**
     * 刷新周围AP的最新信息
     */
    public final void refresh() {
        this.doScan();
    }

    /**
     * 刷新周围AP的最新信息，强制更新时重新开始处理
     */
    final void doScan() {
        // Listeners get a start broadcast and, at the end, an update broadcast; the latter is sent
        // even when nothing was found.
        Intent scanStartIntent = new Intent(ActionNames.ACTION_SCAN_STARTED);
        this.context.sendBroadcast(scanStartIntent);

        HashMap<String, KWifiInfo> fresh = new HashMap<String, KWifiInfo>();
        // Results are collected once per call; restarts reuse this map and list instead of
        // rescanning.
        List<SrvAPInfo> servedNetworks = this.collectScanResults(fresh, true);

        // continue jumps to the always-true check, so the loop reruns from the top:
        // restartRequested is cleared and every step repeats on fresh. Saving must follow merging,
        // so an AP that already has a stored row keeps that id instead of being inserted again.
        do {
            this.restartRequested = false;

            // null means the platform returned no list, and empty means every result was filtered
            // out. Either way, the previous cache and forceUpdate stay as they are.
            if (null == servedNetworks || servedNetworks.size() == 0) break;
            // 上报风险ap信息
            this.reportRiskAps(fresh);

            if (this.restartRequested) continue;
            this.mergeServerInfo(fresh, servedNetworks);
            if (this.restartRequested) continue;
            this.saveNewAps(fresh);
            if (this.restartRequested) continue;
            this.applyWifiConfigs(fresh);
            if (this.restartRequested) continue;

            synchronized (this.scanCache) {
                this.scanCache.clear();
                this.scanCache = fresh;
            }
            // Checked under lock, so a setForceUpdate(true) arriving after the swap reruns the
            // pass rather than being cleared unseen.
            synchronized (this.lock) {
                if (this.restartRequested) continue;
                this.forceUpdate = false;
            }
            break;
        } while (true);

        Intent intent = new Intent();
        intent.setAction(ActionNames.ACTION_SCAN_UPDATED);
        intent.putExtra("update", true);
        this.context.sendBroadcast(intent);
    }

    /**
     * 收集扫描结果
     *
     * @param forceScan    是否强制执行扫描
     * @return 有效的ap列表
     */
    private List<SrvAPInfo> collectScanResults(HashMap<String, KWifiInfo> cacheResults, boolean forceScan) {
        // Fills cacheResults with one entry per key, keeping the strongest signal. It returns the
        // srvInfo of newly created entries, or null when the platform list is null.
        List<ScanResult> scanResults = this.scanController.getScanResults(forceScan);
        List<SrvAPInfo> validResults = null;
        if (null == scanResults) {
            Logger.d("APScanner", "ScanResult is null!");
        } else {
            validResults = new ArrayList<SrvAPInfo>();
            float accuracy = 0;
            int x = 0;
            int y = 0;
            Location location = LocationHelper.getLastLocation();
            if (null != location) {
                // Encodes degrees as fixed-point integers after shifting by 180. For example,
                // longitude 116.4 gives (296.4 × 100000) ≈ 29640000. Without a known location, x,
                // y and accuracy stay 0.
                x = (int) ((location.getLongitude() + 180) * 100000);
                y = (int) ((location.getLatitude() + 180) * 100000);
                accuracy = location.getAccuracy();
            }
            for (ScanResult aScanResult : scanResults) {
                // Drops results with a null or empty SSID and results weaker than
                // MIN_SIGNAL_LEVEL.
                boolean show = aScanResult.SSID != null && aScanResult.SSID.length() != 0 && aScanResult.level >= WifiConstants.MIN_SIGNAL_LEVEL;
                if (show) {
                    String key = WifiUtils.scanResultKey(aScanResult);
                    KWifiInfo aInfo = cacheResults.get(key);
                    if (null == aInfo) {
                        aInfo = new KWifiInfo();
                        aInfo.ssid = aScanResult.SSID;
                        aInfo.bssid = aScanResult.BSSID;
                        aInfo.encType = WifiSecurityUtil.getSecurity(aScanResult);
                        aInfo.level = aScanResult.level;
                        aInfo.srvInfo = new SrvAPInfo();
                        aInfo.producerInfo = null;
                        // Seeds srvInfo from the fields set above; its id starts at -1, which
                        // saveNewAps reads as not yet stored.
                        aInfo.srvInfo = new SrvAPInfo(aInfo);
                        aInfo.srvInfo.locationX = x;
                        aInfo.srvInfo.locationY = y;
                        aInfo.srvInfo.accuracy = accuracy;
                        // The list holds the same SrvAPInfo objects as the map entries, so changes
                        // LocalScanner makes to list items show up in the entries.
                        validResults.add(aInfo.srvInfo);
                    } else {
                        // For example, two results with the same key at -70 and then -55 leave the
                        // entry with level -55 and the second result's BSSID and encryption type.
                        if (aScanResult.level > aInfo.level) {
                            // 信号更强
                            aInfo.level = aScanResult.level;
                            aInfo.bssid = aScanResult.BSSID;
                            aInfo.encType = WifiSecurityUtil.getSecurity(aScanResult);
                        }
                    }

                    cacheResults.put(key, aInfo);
                }
            }
        }

        return validResults;
    }

    /**
     * Looks up producer info for every entry, overwriting producerInfo, and reports APs flagged
     * fishing or fake. It synchronizes on this instance, so calls from getScanResults and doScan
     * do not interleave.
     */
    private synchronized void reportRiskAps(HashMap<String, KWifiInfo> cacheResults) {
        for (Map.Entry<String, KWifiInfo> entry : cacheResults.entrySet()) {
            KWifiInfo aInfo = entry.getValue();
            aInfo.producerInfo = KAPProducerMgr.getInstance().getProducer(aInfo.getBssid(), aInfo.getSsid(), aInfo.getAuthType());
            if (aInfo.producerInfo != null && (aInfo.producerInfo.isFishing() || aInfo.producerInfo.isFake())) {
                if (riskApCache.containsKey(WifiUtils.getApKey(aInfo))) {
                    continue;
                }
                Map<String, String> reportInfo = new HashMap<String, String>();
                reportInfo.put("ssid", aInfo.ssid);
                reportInfo.put("macid", aInfo.bssid);
                reportInfo.put("x", Integer.toString(aInfo.srvInfo.locationX));
                reportInfo.put("y", Integer.toString(aInfo.srvInfo.locationY));
                reportInfo.put("auth", Integer.toString(aInfo.encType));
                // A producer flagged both fake and fishing is reported as fake (risk_type 1);
                // fishing alone is 2.
                if (aInfo.producerInfo.isFake()) {
                    reportInfo.put("risk_type", "1");
                } else if (aInfo.producerInfo.isFishing()) {
                    reportInfo.put("risk_type", "2");
                } else {
                    reportInfo.put("risk_type", "0");
                }
                KinfocReporter.report(reportInfo, "mwifi_risk_type", false);
                // Recorded only after reporting, so the containsKey check above skips this AP from
                // now on.
                riskApCache.put(WifiUtils.getApKey(aInfo), null);
            }
        }
    }

    /**
     * 合并本地数据库中的AP信息
     *
     * @param cacheResults   要被合并的列表
     * @param servedNetworks 扫描到的AP
     */
    private void mergeServerInfo(HashMap<String, KWifiInfo> cacheResults, List<SrvAPInfo> servedNetworks) {
        // fillServerInfo fills the list items in place and returns the same list, or null when no
        // stored row matched. Since every entry's srvInfo is one of those items, shared-AP data it
        // sets reaches the entries even on null.
        List<SrvAPInfo> localNetworks = this.localScanner.fillServerInfo(servedNetworks);
        if (null != localNetworks && localNetworks.size() > 0) {
            for (SrvAPInfo aSrvInfo : localNetworks) {
                // A match needs getApKey to yield the same key that scanResultKey gave the scan
                // result.
                KWifiInfo existing = cacheResults.get(WifiUtils.getApKey(aSrvInfo));
                if (null != existing) {
                    // The location is saved before the copy replaces srvInfo, and then put back.
                    int x = existing.srvInfo.locationX;
                    int y = existing.srvInfo.locationY;
                    float acc = existing.srvInfo.accuracy;
                    existing.srvInfo = new SrvAPInfo(aSrvInfo);
                    existing.srvInfo.locationX = x;
                    existing.srvInfo.locationY = y;
                    existing.srvInfo.accuracy = acc;
                }
            }
        }
    }

    /**
     * 保存新信息
     *
     * @param cacheResults 扫描结果
     */
    private void saveNewAps(HashMap<String, KWifiInfo> cacheResults) {
        for (Map.Entry<String, KWifiInfo> entry : cacheResults.entrySet()) {
            KWifiInfo aInfo = entry.getValue();
            // An id of -1 means no stored row was matched. If the insert fails, the id stays -1
            // and the AP is tried again on a later pass.
            if (aInfo.srvInfo.id == -1) {
                aInfo.srvInfo.id = this.apDatabase.saveServerInfo(aInfo.srvInfo);
            }
        }
    }

    /**
     * 处理手机连接过的WiFi信息
     *
     * @param cacheResults 扫描路由器的结果
     */
    private void applyWifiConfigs(HashMap<String, KWifiInfo> cacheResults) {
        // For each saved configuration, finds the scanned entry with the same SSID and encryption
        // type, and records its hidden flag and network id.
        List<WifiConfiguration> networks = this.wifiConfigProvider.getConfiguredNetworks();
        if (!ListUtils.isEmpty(networks)) {
            for (WifiConfiguration aConfig : networks) {
                int encType = WifiSecurityUtil.getSecurity(aConfig);
                // Configuration SSIDs are usually quoted, while scan SSIDs are not; stripping the
                // quotes lets the keys match.
                String ssid = TextFormatUtils.stripQuotes(aConfig.SSID);

                // Type 2 is narrowed to a scanned type 3, 4 or 5 when one exists. For example,
                // saved ("Home", 2) with a scanned ("Home", 4) marks the type-4 entry.
                if (encType == 2) {
                    int resolvedType = resolveEncType(cacheResults, ssid, encType);

                    KWifiInfo info = cacheResults.get(WifiUtils.joinKey(ssid, resolvedType));
                    if (null != info) {
                        // MARKED marks the entry as having a saved configuration on the device.
                        info.flags = info.flags | KWiFiItem.MARKED;
                        info.hiddenSsid = aConfig.hiddenSSID;
                        info.networkId = aConfig.networkId;
                    }
                } else {
                    KWifiInfo info = cacheResults.get(WifiUtils.joinKey(ssid, encType));
                    if (null != info) {
                        info.flags = info.flags | KWiFiItem.MARKED;
                        info.hiddenSsid = aConfig.hiddenSSID;
                        info.networkId = aConfig.networkId;
                    }
                }
            }
        }
    }

    /**
     * 决定真实的加密方式
     *
     * @param ssid         ssid
     * @param encType      需要解析的更准确的加密类型
     * @return 准确的加密类型
     */
    private static int resolveEncType(HashMap<String, KWifiInfo> cacheResults, String ssid, int encType) {
        // Types are checked in the order 3, 4, 5 and the first present wins, so if both 3 and 5
        // are scanned the result is 3. Any type other than 2 is returned unchanged.
        ssid = TextFormatUtils.stripQuotes(ssid);
        synchronized (cacheResults) {
            if (encType == 2) {
                if (cacheResults.containsKey(WifiUtils.joinKey(ssid, 3))) {
                    encType = 3;
                } else if (cacheResults.containsKey(WifiUtils.joinKey(ssid, 4))) {
                    encType = 4;
                } else if (cacheResults.containsKey(WifiUtils.joinKey(ssid, 5))) {
                    encType = 5;
                }
            }
        }

        return encType;
    }
}
