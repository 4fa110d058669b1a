// Stand-in for the ad service's banner listener (the FairBid SDK is not served).
package com.fyber.fairbid.ads.banner;

import com.fyber.fairbid.ads.ImpressionData;

public interface BannerListener {
    void onLoad(String placement);
    void onShow(String placement, ImpressionData impressionData);
    void onClick(String placement);
    void onRequestStart(String placement, String impressionId);
    void onError(String placement, BannerError error);
}
