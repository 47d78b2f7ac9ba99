/*
 * Carries longitude and latitude as shifted, scaled integers from LocationHelper.
 */
package com.drarivik.kwifi.utils;

public final class ScaledLocation {
	public int longitude;
	public int latitude;
}
