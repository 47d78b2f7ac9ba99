package com.drarivik.kwifi.stat;

public final class ApIndicatorStat extends StatReport
{
    public ApIndicatorStat()
    {
        super("mwifi_ap_ind");
    }

    @Override
    public final void resetDefaults()
    {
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
}
