/*
 * Lazily created single holder of the ctwifi controller. init builds the controller with a
 * callback that only logs signal changes, and getLicenceText asks the controller for a key of the
 * given type. getLicenceText dereferences the controller, so init must have succeeded first.
 */
package com.drarivik.kwifi.chinanet;

import com.drarivik.common.util.log.Logger;
import com.drarivik.kwifi.logic.KWifiApplication;

public final class ChinaNetClient {
	private static ChinaNetClient instance;
	private com.nordetra.api.ctwifi.CtWifiController client;
	private ChinaNetListener listener;
	
	/**
	 * 获取中国网络客户端实例
	 * 
	 * @return 客户端实例
	 */
	public static final ChinaNetClient getInstance() {
		if (null == instance) {
			instance = new ChinaNetClient();
		}
		return instance;
	}

	
	/**
	 * 初始化ChinaNetClient. False when the ctwifi API refuses to start (no valid licence); the
	 * client then stays unset.
	 */
	public final boolean init(ChinaNetListener l) {
		// The listener is stored even when creating the controller fails.
		listener = l;
		try {
			// Each call to init builds a new controller that replaces the previous one.
			client = new com.nordetra.api.ctwifi.CtWifiController(KWifiApplication.getInstance()
					.getApplicationContext(), new com.nordetra.api.ctwifi.ServiceCallback() {

				@Override
				public void onSignalChanged(int type) {
					Logger.log("ChinaNet", "onLicenceStateMessage" + type);

					}
			});
		} catch (RuntimeException e) {
			Logger.log("ChinaNet", "ctwifi refused: " + e.getMessage());
			return false;
		}
		return true;
	}
	
	
	/**
	 * 获取一个licence
	 */
	public final String getLicenceText(int type) {
		return client.getKey(type);
	}
	String heartbeatUrl = "http://wifi-s.cloud.example/infos/wifi/heartbeat/?";
}
