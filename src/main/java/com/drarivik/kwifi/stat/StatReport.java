package com.drarivik.kwifi.stat;

import com.drarivik.common.kinfoc.KinfocReporter;

import java.util.LinkedHashMap;
import java.util.Map;

/** One row of a statistics table: its fields, set with put or mark, sent by report. */
public abstract class StatReport {
	private final String tableName;
	private final Map<String, String> fields = new LinkedHashMap<String, String>();

	/** Starts from the table's defaults (resetDefaults). */
	protected StatReport(String tableName) {
		this.tableName = tableName;
		resetDefaults();
	}

	/** Sets every field to its default; subclasses put theirs and call super. */
	public void resetDefaults() {
	}

	protected final void put(String key, String value) {
		fields.put(key, value);
	}

	protected final void put(String key, int value) {
		fields.put(key, String.valueOf(value));
	}

	protected final void put(String key, short value) {
		fields.put(key, String.valueOf(value));
	}

	protected final void put(String key, long value) {
		fields.put(key, String.valueOf(value));
	}

	protected final void put(String key, boolean value) {
		fields.put(key, value ? "1" : "0");
	}

	/** Sets the field to 1. */
	protected final void mark(String key) {
		put(key, 1);
	}

	public void report() {
		KinfocReporter.report(new LinkedHashMap<String, String>(fields), tableName, false);
	}
}
