package com.drarivik.kwifi.widget;

import com.drarivik.kwifi.logic.internet.SpeedTestListener;

/**
 * Passes the speed tester's countdown and result to the speed-test layout. SpeedTester calls it on
 * the thread that built the layout, the UI thread.
 */
final class DetectSpeedCallback implements SpeedTestListener {

    private final KDetectSpeedLayout layout;

    DetectSpeedCallback(KDetectSpeedLayout layout) {
        this.layout = layout;
    }

    @Override
    public void onTestFinished(int result) {
        // result is in bytes per second.
        layout.groupView.showResult(result);
    }

    @Override
    public void onCountingDown(int result) {
        layout.showCountdown(result);
    }
}
