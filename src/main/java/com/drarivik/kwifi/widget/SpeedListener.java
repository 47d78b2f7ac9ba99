package com.drarivik.kwifi.widget;

/**
 * Hears when a speed test starts and ends. KDetectSpeedLayout reports the start and a cancel, and
 * KDetectSpeedGroupView reports the result.
 */
public interface SpeedListener {
    /** The test has started. */
    void onDetectStart();

    /**
     * The test has ended. speed is in bytes per second; level is WifiUtils.speedLevel(speed), 1 to
     * 4, or 0 when the test was cancelled.
     */
    void onDetectEnd(int speed, int level);
}
