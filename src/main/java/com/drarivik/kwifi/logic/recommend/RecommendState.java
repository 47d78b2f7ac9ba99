/*
 * Holds which recommendation notification is shown, free or encrypted, and a copy of its APs for
 * CheckTask.
 */
package com.drarivik.kwifi.logic.recommend;

import java.util.ArrayList;

final class RecommendState {
    RecommendState(APMonitor owner) {
        this.owner = owner;
    }

    final APMonitor owner;

    static final byte STATE_FREE_AP_NOTIFICATION_SHOWN = 1;
    static final byte STATE_ENCRYPTED_AP_NOTIFICATION_SHOWN = 2;
    byte state;
    ArrayList<RecommendedAp> apList;
}
