// Stand-in for the ad service (the FairBid SDK is not served): the callbacks that interstitial
// and rewarded listeners share.
package com.fyber.fairbid.ads;

public interface FullscreenListener {
    void onAvailable(String placement);
    void onUnavailable(String placement);
    void onRequestStart(String placement, String impressionId);
    void onShow(String placement, ImpressionData impressionData);
    void onShowFailure(String placement, ImpressionData impressionData);
    void onClick(String placement);
    void onHide(String placement);
}
