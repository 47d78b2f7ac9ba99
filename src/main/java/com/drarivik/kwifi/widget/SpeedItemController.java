package com.drarivik.kwifi.widget;

/**
 * What the gauge (KDetectSpeedView) asks of the view that holds its four icons. Icons are indexed
 * 0 chat, 1 web page, 2 game and 3 movie. The gauge calls these from its animation threads.
 */
public interface SpeedItemController {
    /** Shows (true) or hides an icon, drawing it with the given alpha, 0 to 255. */
    void onIconStateChanged(boolean shown, int index, int alpha);

    /** Turns an icon gray: the speed is below its level. */
    void onIconDeactivated(int index);

    /** Turns an icon orange: the speed has reached its level. */
    void onIconActivated(int index);

    /** Event 0 asks for a fresh reading; event 2 says the result is on the gauge. */
    void onSpeedEvent(int event);
}
