package com.drarivik.common.kinfoc;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.Map;

/**
 * Stand-in for the maker's statistics reporter, which is not in the tree and whose server is
 * not known: each report is appended as one line (table name, then the fields) to
 * files/kinfoc.log in the app's folder, and logged.
 */
public final class KinfocReporter {
	public static final String FILE_NAME = "kinfoc.log";
	private static Context context;
	private static boolean enabled = true;

	private KinfocReporter() {
	}

	public static synchronized void init(Context ctx) {
		context = ctx.getApplicationContext();
	}

	public static void initReporter(Context ctx) {
		init(ctx);
	}

	public static synchronized void enable(Context ctx, boolean enable) {
		init(ctx);
		enabled = enable;
	}

	static synchronized Context getContext() {
		return context;
	}

	/** The flag (send at once or batched) has no meaning here: every report is written at once. */
	public static synchronized void report(Map<String, String> fields, String table, boolean now) {
		StringBuilder line = new StringBuilder(table);
		if (fields != null) {
			for (Map.Entry<String, String> field : fields.entrySet()) {
				line.append(' ').append(field.getKey()).append('=').append(field.getValue());
			}
		}
		Log.i("kinfoc", line.toString());
		if (context == null || !enabled) {
			return;
		}
		try (Writer out = new FileWriter(new File(context.getFilesDir(), FILE_NAME), true)) {
			out.write(line.append('\n').toString());
		} catch (IOException e) {
			Log.w("kinfoc", "report not stored", e);
		}
	}

	public static void reportEvent(Map<String, String> fields, String table, boolean now) {
		report(fields, table, now);
	}

	public static void submit(Map<String, String> fields, String table) {
		report(fields, table, true);
	}
}
