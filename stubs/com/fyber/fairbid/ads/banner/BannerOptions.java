// Stand-in for the ad service's banner options (the FairBid SDK is not served).
package com.fyber.fairbid.ads.banner;

import android.view.ViewGroup;

public class BannerOptions {
    public ViewGroup container = null;
    public boolean adaptive = false;

    public BannerOptions placeInContainer(ViewGroup container) { this.container = container; return this; }
    public BannerOptions setAdaptive(boolean adaptive) { this.adaptive = adaptive; return this; }
}
