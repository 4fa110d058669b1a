// Stand-in for the ad service's rewarded listener (the FairBid SDK is not served).
package com.fyber.fairbid.ads.rewarded;

import com.fyber.fairbid.ads.FullscreenListener;

public interface RewardedListener extends FullscreenListener {
    void onCompletion(String placement, boolean userReceivedReward);
}
