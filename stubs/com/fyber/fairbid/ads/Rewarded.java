// Stand-in for the ad service's rewarded ads (the FairBid SDK is not served).
package com.fyber.fairbid.ads;

import android.app.Activity;

import com.fyber.fairbid.ads.rewarded.RewardedListener;

public class Rewarded {
    private static final Fullscreen<RewardedListener> unit = new Fullscreen<>(PlacementType.REWARDED);

    public static void setRewardedListener(RewardedListener listener) { unit.listener = listener; }
    public static void request(String placement) { unit.request(placement); }
    public static boolean isAvailable(String placement) { return unit.isAvailable(placement); }
    public static void show(String placement, Activity activity) {
        // Ignores the activity, which FairBid shows the ad in, and always reports the reward as
        // earned.
        unit.show(placement, () -> unit.listener.onCompletion(placement, true));
    }
}
