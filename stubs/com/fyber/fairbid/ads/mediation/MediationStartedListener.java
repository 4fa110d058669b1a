// Stand-in for the ad service's start-up listener (the FairBid SDK is not served).
package com.fyber.fairbid.ads.mediation;

public interface MediationStartedListener {
    void onNetworkFailedToStart(MediatedNetwork network, String failureMessage);
    void onNetworkStarted(MediatedNetwork network);
}
