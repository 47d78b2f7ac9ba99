package com.drarivik.common.util.log;

import android.os.Environment;
import android.util.Log;

import java.io.File;

/**
 * Stand-in for the maker's logging library, which is not in the tree: one logger for the five
 * Logger imports the code had, writing to android.util.Log.
 */
public final class Logger {
	private Logger() {
	}

	public static void d(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}

	public static void debug(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}

	public static void debug(String tag, String msg, Throwable tr) {
		Log.d(tag, String.valueOf(msg), tr);
	}

	public static void verbose(String tag, String msg) {
		Log.v(tag, String.valueOf(msg));
	}

	public static void info(String tag, String msg) {
		Log.i(tag, String.valueOf(msg));
	}

	public static void log(String tag, String msg) {
		Log.i(tag, String.valueOf(msg));
	}

	public static void log(String tag, String msg, Throwable tr) {
		Log.i(tag, String.valueOf(msg), tr);
	}

	public static void warn(String tag, String msg) {
		Log.w(tag, String.valueOf(msg));
	}

	public static void error(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}

	public static void trace(String tag, String msg, Throwable tr) {
		Log.v(tag, String.valueOf(msg), tr);
	}

	/** The log file of that name, in the external storage folder. */
	public static File getLogFile(String name) {
		return new File(Environment.getExternalStorageDirectory(), name);
	}
}
