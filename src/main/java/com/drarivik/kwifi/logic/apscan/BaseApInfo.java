/*
 * Fields shared by scan entries and stored AP records: identity, encryption type, fixed-point
 * location.
 */
package com.drarivik.kwifi.logic.apscan;

public class BaseApInfo {
	/**
	 * SSID
	 */
	public String ssid;
	/**
	 * BSSID(AP MAC)
	 */
	public String bssid;
	/**
	 * 加密方式
	 */
	public int encType;

	public int locationX;
	public int locationY;
	public float accuracy;
}
