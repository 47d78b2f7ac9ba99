/*
 * Plain record of one recommended AP, as stored in the history tables.
 */
package com.drarivik.kwifi.logic.recommend;

public final class RecommendedAp {
    public String ssid;
    public String bssid;
    public int encType;
    public int locationX;
    public int locationY;
    public float accuracy;
}
