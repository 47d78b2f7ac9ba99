/*
 * Collects access-point indicator statistics for the mwifi_ap_ind report through the inherited put
 * and mark. Signal and free levels are stored as given, several show fields are set with mark, and
 * the total and connectable counts are stored directly. Category counters accumulate in a local
 * map, and each increment copies the new running total into the report.
 */
package com.drarivik.kwifi.stat;

import java.util.HashMap;
import java.util.Map;

public final class ApIndicatorStat extends StatReport
{
    public ApIndicatorStat()
    {
        super("mwifi_ap_ind");
    }

    @Override
    public final void resetDefaults()
    {
        // Zeroes each show field, then lets the base class reset its own fields.
        put("show1", 0);
        put("show2", 0);
        put("show3", 0);
        put("show_free", 0);
        put("show_free1", 0);
        put("show_free2", 0);
        put("show_free3", 0);
        put("show_fish", 0);
        put("show_fake", 0);
        put("show_cmcc", 0);
        put("show_cmcc_auto", 0);
        put("show_cmcc_edu", 0);
        put("show_chinaunicom", 0);
        super.resetDefaults();
    }

    public final void setShow1(int signalLevel)
    {
        put("show1", signalLevel);
    }

    public final void setShow2()
    {
        mark("show2");
    }

    public final void setShow3()
    {
        mark("show3");
    }

    public final void setShowFree(int freeLevel)
    {
        put("show_free", freeLevel);
    }

    public final void setShowFree3()
    {
        mark("show_free3");
    }

    public final void setShowFish()
    {
        mark("show_fish");
    }

    public final void setShowFake()
    {
        mark("show_fake");
    }

    public final void setShowCmcc()
    {
        mark("show_cmcc");
    }

    public final void setShowCmccAuto()
    {
        mark("show_cmcc_auto");
    }

    public final void setShowCmccEdu()
    {
        mark("show_cmcc_edu");
    }

    public final void setShowChinaUnicom()
    {
        mark("show_chinaunicom");
    }

    /**
     * Running tallies per key for this instance; count reads the previous value from here, not
     * from the report.
     */
    private final Map<String, Integer> counts = new HashMap<String, Integer>();

    /** Adds one to the field's count. */
    private void count(String key)
    {
        // A missing key starts at 1, so two addVerified calls store verified as 1 and then 2.
        Integer n = counts.get(key);
        counts.put(key, n == null ? 1 : n + 1);
        put(key, counts.get(key));
    }

    /**
     * The total and connectable counts overwrite any earlier value instead of accumulating.
     */
    public final void setTotalCount(int total)
    {
        put("total", total);
    }

    public final void setConnectableCount(int connectable)
    {
        put("connectable", connectable);
    }

    /**
     * Each add method increments its own key by one through count.
     */
    public final void addVerified()
    {
        count("verified");
    }

    public final void addUnverified()
    {
        count("unverified");
    }

    public final void addMerchant()
    {
        count("merchant");
    }

    public final void addPersonal()
    {
        count("personal");
    }

    public final void addOperatorAp()
    {
        count("operator");
    }

    public final void addPortalAp()
    {
        count("portal");
    }

    public final void addPublicAp()
    {
        count("public");
    }

    public final void addEnterpriseAp()
    {
        count("enterprise");
    }

    public final void addMarked()
    {
        count("marked");
    }
}
