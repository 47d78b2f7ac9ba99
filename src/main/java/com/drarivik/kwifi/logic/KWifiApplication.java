package com.drarivik.kwifi.logic;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.drarivik.kwifi.logic.crash.CrashHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * The application object named by the manifest. It keeps the process-wide instance and the
 * screens that are open, so that exitApp can close them all.
 */
public class KWifiApplication extends Application {
	private static KWifiApplication instance;
	private final List<Activity> activities = new ArrayList<Activity>();

	public static KWifiApplication getInstance() {
		return instance;
	}

	public static Context getContext() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		CrashHandler.getInstance().init(this);
	}

	public void addActivity(Activity activity) {
		synchronized (activities) {
			activities.add(activity);
		}
	}

	public void removeActivity(Activity activity) {
		synchronized (activities) {
			activities.remove(activity);
		}
	}

	/** Finishes every open screen. */
	public void exitApp() {
		List<Activity> open;
		synchronized (activities) {
			open = new ArrayList<Activity>(activities);
			activities.clear();
		}
		for (Activity activity : open) {
			activity.finish();
		}
	}
}
