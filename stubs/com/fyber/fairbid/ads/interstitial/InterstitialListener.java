// Stand-in for the ad service's interstitial listener (the FairBid SDK is not served).
package com.fyber.fairbid.ads.interstitial;

import com.fyber.fairbid.ads.FullscreenListener;

public interface InterstitialListener extends FullscreenListener {
}
