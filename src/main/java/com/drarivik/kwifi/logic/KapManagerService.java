/*
 * Serves the KAP manager binder interface as a process-wide singleton and moves its slow work onto
 * one background HandlerThread. start() posts message 100, which downloads the user's shared AP
 * list, makes the SharedApDao store match it and notifies the registered client; stop() posts 102,
 * which runs ContactChecker.check(). Because both pass through the same Handler, a download and a
 * contact check never overlap and run in the order they were posted. Config calls go straight to
 * ConfigManager, and forbidShare runs on the caller's thread.
 */
package com.drarivik.kwifi.logic;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;

import com.drarivik.common.util.log.Logger;
import com.drarivik.kwifi.aidl.KAPManagerClient;
import com.drarivik.kwifi.aidl.KAPManagerServiceStub;
import com.drarivik.kwifi.utils.http.HttpUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * KAP管理类
 *
 */
public final class KapManagerService extends KAPManagerServiceStub {
	
	private static KapManagerService instance = null;
	/**
	 * Only one client is kept: registering replaces it, and unregistering clears it whichever
	 * client is passed.
	 */
	private KAPManagerClient callback = null;
	private HandlerThread downloadThread = new HandlerThread("DownloadThread");
	private Handler handler;
	private final SharedApDao apDatabase = new SharedApDao(KWifiApplication.getInstance());

	/**
	 * The instance is created lazily under the class lock, so concurrent first calls still share
	 * one instance and one download thread.
	 */
	public static synchronized KapManagerService getInstance() {
		if (instance == null)
			instance = new KapManagerService();

		return instance;
	}

	private KapManagerService() {
		// The thread must be started before getLooper(), which returns null for an unstarted
		// thread and otherwise waits until its looper exists.
		downloadThread.start();
		handler = new Handler(downloadThread.getLooper()) {
			public final void handleMessage(Message msg) {
				switch (msg.what) {
					case 100:
                        // A false result triggers nothing here; the stored list stays as it was.
                        if(!downloadApList()){

                        }
                        break;
					case 102:
                        ContactChecker.check();
                        break;

					default:
						Logger.d("KAPManagerService", "unkown msg");
						break;
				}
			}
		};
	}
			
	@Override
	public void putConfig(String type, String value) throws RemoteException {
		ConfigManager.save(type, value);
	}
	
	@Override
	public List<KConfig> getConfigs() throws RemoteException {
		return ConfigManager.load();
	}
	
	@Override
	public void registerCallback(KAPManagerClient client) throws RemoteException {
		callback = client;
	}

	@Override
	public void start() throws RemoteException {
		Log.d("KAPManagerService", "call server reload");
		
		// Only queues the download and returns at once; the work runs on DownloadThread.
		Message msg = handler.obtainMessage(100);
		handler.sendMessage(msg);
		
	}
	
	@Override
	public void stop() throws RemoteException {
		Log.d("KAPManagerService", "call check contacts");
		Message msg = handler.obtainMessage(102);
		handler.sendMessage(msg);
	}
	
	@Override
	public void unregisterCallback(KAPManagerClient client) throws RemoteException {
		callback = null;
	}
	
	/**
	 * Runs on DownloadThread. Returns false with the store untouched when there is no user, no
	 * reply, a non-zero err or unparseable JSON; otherwise it makes the store match the reply and
	 * returns true.
	 */
	boolean downloadApList(){
		
		List<KAPItem> itemList;
		try {
			String userId = UserManager.getUserId();
			if(userId == null){
				return false;
			}
			
			itemList = new ArrayList<KAPItem>();
			if (userId != null) {
				Map<String, String> params = new HashMap<String, String>();
				params.put("c", userId);
				String result = HttpUtils.postForm("http://203.0.113.10:80" + "/query_share/", params, "SIGN_KEY_PLACEHOLDER", 3);
				if (result == null){
					Logger.d("KAPManagerService", "network err");
					// This goes to the generic catch below and ends in false.
					throw new Exception("network err");
				}
				// the response carries shared passwords, so only its size is logged
				Log.d("KAPManagerService", "response length: " + result.length());
				JSONObject json = new JSONObject(result);
				String err = json.getString("err");
				if (!err.equals("0")) {
					Logger.d("KAPManagerService", "download ap item page err,errcode:" + json.getString("err"));
					return false;
				}
				else{
					if(json.has("ret")){
						JSONArray array = json.getJSONArray("ret");
						// Fields are copied only when present, so absent keys leave KAPItem's
						// defaults; any non-zero share, e.g. 2, counts as shared.
						for(int i=0; i< array.length(); i++){
							JSONObject obj = array.getJSONObject(i);
							KAPItem item = new KAPItem();
							if(obj.has("wid"))
								item.wid = obj.getString("wid");
							if(obj.has("mac"))
								item.mac = obj.getString("mac");
							if(obj.has("ssid"))
								item.ssid = obj.getString("ssid");
							if(obj.has("pw"))
								item.password = obj.getString("pw");
							if(obj.has("share")){
								int flag = obj.getInt("share");
								if (flag == 0){
									item.shared = false;
								}else{
									item.shared = true;
								}
							}
							if(obj.has("auth")){
								item.auth = obj.getInt("auth");
							}
							if(obj.has("aprvc")){
								item.approveCount = obj.getLong("aprvc");
							}
							if(obj.has("connc")){
								item.connectCount = obj.getLong("connc");
							}
							if(obj.has("tcc")){
								item.tcc = obj.getInt("tcc");
							}
							if(obj.has("status")){
								item.status = obj.getInt("status");
								// Items with status 0 are not kept, so the step below also deletes
								// any stored copy with that wid.
								if(item.status == 0)
									continue;
							}
							itemList.add(item);
						}
					}
				}

			}
		} 
		catch (JSONException e1) {
			Logger.d("KAPManagerService", "can not parse the result!");
			e1.printStackTrace();
			return false;
		} 
		catch (Exception e) {
			Logger.d("KAPManagerService", "network err");
			e.printStackTrace();
			return false;
		}
		
		// drop stored items that the server no longer returns
		List<KAPItem> storedItems = apDatabase.getAll();
		List<KAPItem> removedItems = new ArrayList<KAPItem>();
		boolean found = false;
		// Each stored item is compared by wid with every downloaded item, and the ones that match
		// none are removed.
		for (KAPItem it : storedItems) {
			found = false;
			for(KAPItem item: itemList){
				if(item.wid.equals(it.wid)){
					found = true;
					break;
				}
			}
			if (!found){
				removedItems.add(it);
				apDatabase.removeByWid(it.wid);
			}
		}
		
		// After the removals, every downloaded item is inserted.
		for(KAPItem item: itemList){
			apDatabase.insert(item);
		}
		
		try {
			if(callback != null){
				Log.d("KAPManagerService", "download complete...notify client!");
		        // A failed client notification is only printed; the download still counts as
		        // successful.
		        callback.notifyStatus(100, 0, 0);
			}
	    } 
        catch (RemoteException e) {
    		e.printStackTrace();
	    }
		
		return true;
	}

	/**
	 * Asks the share server to stop sharing the AP whose wid is item.summary, for the signed-in
	 * user. On success the stored AP is no longer shared and the item is disabled. Returns 0 on
	 * success, the server's error code, or -1 without a user or an answer.
	 */
	public Integer forbidShare(KAPItem item) {
		String userId = UserManager.getUserId();
		if (userId == null) {
			return -1;
		}
		try {
			JSONObject request = new JSONObject();
			request.put("wid", item.summary);
			request.put("uid", userId);
			Map<String, String> params = new HashMap<String, String>();
			params.put("c", request.toString());
			String result = HttpUtils.postForm("http://203.0.113.10:80/forbid_share/", params, "SIGN_KEY_PLACEHOLDER", 3);
			if (result == null) {
				return -1;
			}
			// err arrives as a string and is parsed to an int, so "0" takes the success branch.
			int err = Integer.parseInt(new JSONObject(result).getString("err"));
			if (err == 0) {
				apDatabase.setShared(item.summary, false);
				item.enabled = false;
			}
			return err;
		} catch (JSONException e) {
			e.printStackTrace();
			return -1;
		}
	}
}
