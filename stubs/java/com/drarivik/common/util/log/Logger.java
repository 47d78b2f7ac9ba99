package com.drarivik.common.util.log;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Stand-in for the maker's logging library, which is not in the tree: one logger for the five
 * Logger imports the code had, writing to android.util.Log and appending each line to the run log
 * (getLogFile("run.log")), which the menu's Feedback attaches.
 */
public final class Logger {
	private Logger() {
	}

	public static void d(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
		append(tag, msg);
	}

	public static void debug(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
		append(tag, msg);
	}

	public static void debug(String tag, String msg, Throwable tr) {
		Log.d(tag, String.valueOf(msg), tr);
		append(tag, msg);
	}

	public static void verbose(String tag, String msg) {
		Log.v(tag, String.valueOf(msg));
		append(tag, msg);
	}

	public static void info(String tag, String msg) {
		Log.i(tag, String.valueOf(msg));
		append(tag, msg);
	}

	public static void log(String tag, String msg) {
		Log.i(tag, String.valueOf(msg));
		append(tag, msg);
	}

	public static void log(String tag, String msg, Throwable tr) {
		Log.i(tag, String.valueOf(msg), tr);
		append(tag, msg);
	}

	public static void warn(String tag, String msg) {
		Log.w(tag, String.valueOf(msg));
		append(tag, msg);
	}

	public static void error(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
		append(tag, msg);
	}

	public static void trace(String tag, String msg, Throwable tr) {
		Log.v(tag, String.valueOf(msg), tr);
		append(tag, msg);
	}

	private static synchronized void append(String tag, String msg) {
		try (FileWriter out = new FileWriter(getLogFile("run.log"), true)) {
			out.write(tag + ": " + msg + "\n");
		} catch (IOException e) {
		}
	}

	/** The log file of that name, in the external storage folder. */
	public static File getLogFile(String name) {
		return new File(Environment.getExternalStorageDirectory(), name);
	}
}
