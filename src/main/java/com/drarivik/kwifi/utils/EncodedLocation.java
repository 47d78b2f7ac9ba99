/*
 * Holds a longitude and latitude as integers, both zero until set.
 */
package com.drarivik.kwifi.utils;

public final class EncodedLocation {
	public int longitude=0;
	public int latitude=0;
}
