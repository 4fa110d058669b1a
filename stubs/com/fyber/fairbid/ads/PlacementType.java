// Stand-in for the ad service's placement types (the FairBid SDK is not served).
package com.fyber.fairbid.ads;

public enum PlacementType {
    BANNER, INTERSTITIAL, REWARDED;

    /** 0, 1 and 2 for banner, interstitial and rewarded. */
    public int getInternalCode() { return ordinal(); }
}
