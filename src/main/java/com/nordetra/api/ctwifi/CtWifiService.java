/*
 * Runs a sticky Android service that owns the controller and keeps a status-bar notification up
 * while it lives. onCreate fills any localized text still null from a resource bundle, builds the
 * controller with a ServiceHelper callback, switches to foreground mode and posts the welcome
 * notification under notificationId. onDestroy cancels that notification and leaves foreground
 * mode. The protected static fields let a host app choose the activity, icons and texts before the
 * service is created.
 */
package com.nordetra.api.ctwifi;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import java.lang.reflect.Method;
import java.util.ResourceBundle;

public class CtWifiService 
	extends Service {
	
	private NotificationManager notificationManager;
	
	/**
	 * Same id for startForeground, the welcome notification and the cancel in onDestroy.
	 */
	protected static int notificationId = 315433;
	
	// Default Activity
	protected static Class activityClass = null;
	
	// Notification Icon
	protected static int iconResId = android.R.drawable.stat_sys_warning;
	protected static int largeIconResId = android.R.drawable.stat_sys_warning;
	
	// Localized Messages
	protected static String appName = null;
	protected static String welcomeText = null;
	protected static String connectedText = null;
	protected static String disconnectedText = null;
	protected static String connectionLostText = null;
	
	/**
	 * One binder per service instance, returned by every onBind call.
	 */
	private ServiceBinder mBinder = new ServiceBinder(this);

	@Override
	public IBinder onBind(Intent intent) {
		return this.mBinder;
	}
	
	private CtWifiController controller;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Ask the system to restart the service if it gets killed
		return START_STICKY;
	}

	@Override
	public void onCreate() {
		
		// 读取Localized resources定义的国际化字符串
		ResourceBundle messages = ResourceBundle.getBundle(
				"com.nordetra.api.ctwifi.res.ctwifi_service", 
				getResources().getConfiguration().locale);
		
		// Only null texts are loaded, so values a host set beforehand win; a missing bundle key
		// makes getString throw MissingResourceException.
		if (welcomeText == null)
			welcomeText = messages.getString("notify_welcome");
		
		if (connectedText == null)
			connectedText = messages.getString("notify_connected");
		
		if (disconnectedText == null)
			disconnectedText = messages.getString("notify_disconnected");
		
		if (connectionLostText == null)
			connectionLostText = messages.getString("notify_connectionlost");
		
		if (appName == null)
			appName = messages.getString("app_name");
		
		// 初始化服务实例
		this.controller = new CtWifiController(
				this,
				new ServiceHelper(this));
		
		// 将服务转为前台模式
		this.notificationManager =
				(NotificationManager) getSystemService(
						Context.NOTIFICATION_SERVICE);
		
		try {
			
			// startForeground is looked up by reflection at run time; if the lookup or call
			// throws, the catch falls back to setForeground and an empty notification under id 0.
			getClass().getMethod(
					"startForeground", int.class, android.app.Notification.class).invoke(
							this, notificationId, new Notification());
			
		} catch (Exception ex) {
			
			setForeground(true);
			notificationManager.notify(0, new Notification());
		}
		
		// 定义Activity用于点击状态栏中的通知时启动
		Intent activityIntent = new Intent();
		// With activityClass unset the intent names no class.
		if (activityClass != null)
			activityIntent.setClass(this, activityClass);
		
		// 判断是否已定义大图标
		boolean useLargeIcon = (largeIconResId != android.R.drawable.stat_sys_warning);
		
		// 创建欢迎通知
		Notification initNotification = new Notification(
				iconResId, 
				welcomeText, 
				System.currentTimeMillis());
		
		// set flags
		initNotification.flags |= 
				(useLargeIcon ? Notification.FLAG_NO_CLEAR : Notification.FLAG_AUTO_CANCEL);
		
		// set info
		initNotification.setLatestEventInfo(this, 
				appName, 
				disconnectedText, 
				PendingIntent.getActivity(this, 0, activityIntent, PendingIntent.FLAG_UPDATE_CURRENT));
		
		// Send the notification.
		// We use the id later to cancel it.
		this.notificationManager.notify(
				notificationId, 
				initNotification);
	}
	
	/**
	 * Cancels the welcome notification, then stopForeground(true) also removes the foreground
	 * notification; the fallback instead cancels id 0 and calls setForeground(false).
	 */
	@Override
	public void onDestroy() {
		
		// Cancel the notification broadcast
		this.notificationManager.cancel(notificationId);
		
		try {
			
			Method mStopForeground = getClass().getMethod("stopForeground",
					new Class[] { boolean.class });
			
			mStopForeground.invoke(this, true);
			
		} catch (Exception ex) {
			
			notificationManager.cancel(0);
			setForeground(false);
		}
	}

	@Override
	public boolean onUnbind(Intent intent) {
		// Returning false means onRebind is not called when clients bind again.
		return false;
	}

}
