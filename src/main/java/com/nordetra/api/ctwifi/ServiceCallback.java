/*
 * Receives signal levels; the controller also reports licence failures through it.
 */
package com.nordetra.api.ctwifi;

public interface ServiceCallback {
	void onSignalChanged(final int signalLevel);
}
