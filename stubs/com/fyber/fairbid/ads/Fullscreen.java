// Stand-in for the ad service (the FairBid SDK is not served): one fullscreen ad unit. Every
// request is filled unless a test asked otherwise; callbacks come later on the main looper.
package com.fyber.fairbid.ads;

import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

class Fullscreen<L extends FullscreenListener> {
    private static final Handler main = new Handler(Looper.getMainLooper());
    private final PlacementType type;
    private final Set<String> filled = new HashSet<>();
    L listener = null;
    boolean unfillNext = false;

    Fullscreen(PlacementType type) { this.type = type; }

    static void later(Runnable callback) { main.post(callback); }

    void request(String placement) {
        final boolean fill = !unfillNext;
        unfillNext = false;
        later(() -> {
            listener.onRequestStart(placement, UUID.randomUUID().toString());
            if (fill) {
                filled.add(placement);
                listener.onAvailable(placement);
            } else {
                listener.onUnavailable(placement);
            }
        });
    }

    boolean isAvailable(String placement) { return filled.contains(placement); }

    /** first, when given, runs before onShow. */
    void show(String placement, Runnable first) {
        final ImpressionData impression = new ImpressionData(type, placement);
        if (!filled.remove(placement)) {
            later(() -> listener.onShowFailure(placement, impression));
            return;
        }
        later(() -> {
            if (first != null) first.run();
            listener.onShow(placement, impression);
            listener.onHide(placement);
        });
    }
}
