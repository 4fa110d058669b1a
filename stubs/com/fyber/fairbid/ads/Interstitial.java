// Stand-in for the ad service's interstitial ads (the FairBid SDK is not served).
package com.fyber.fairbid.ads;

import android.app.Activity;

import com.fyber.fairbid.ads.interstitial.InterstitialListener;

public class Interstitial {
    private static final Fullscreen<InterstitialListener> unit = new Fullscreen<>(PlacementType.INTERSTITIAL);

    /** For a test's own call: the next request goes unfilled. */
    public static void unfillNextRequest() { unit.unfillNext = true; }

    public static void setInterstitialListener(InterstitialListener listener) { unit.listener = listener; }
    public static void request(String placement) { unit.request(placement); }
    public static boolean isAvailable(String placement) { return unit.isAvailable(placement); }
    public static void show(String placement, Activity activity) { unit.show(placement, null); }
}
