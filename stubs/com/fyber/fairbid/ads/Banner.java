// Stand-in for the ad service's banner ads (the FairBid SDK is not served). The first show of a
// placement puts a plain ad view into the container, then gives onLoad and onShow later on the
// main looper; later shows only show it again.
package com.fyber.fairbid.ads;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.fyber.fairbid.ads.banner.BannerListener;
import com.fyber.fairbid.ads.banner.BannerOptions;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class Banner {
    private static final Map<String, View> shown = new HashMap<>();
    private static BannerListener listener = null;

    public static void setBannerListener(BannerListener bannerListener) { listener = bannerListener; }

    public static void show(String placement, BannerOptions options, Activity activity) {
        View ad = shown.get(placement);
        if (ad != null) {
            ad.setVisibility(View.VISIBLE);
            return;
        }
        float density = activity.getResources().getDisplayMetrics().density;
        ad = new View(activity);
        ad.setBackgroundColor(Color.rgb(0x33, 0x66, 0xcc));
        ad.setLayoutParams(new FrameLayout.LayoutParams(options.adaptive ? ViewGroup.LayoutParams.MATCH_PARENT : (int) (320 * density), (int) (50 * density)));
        options.container.addView(ad);
        shown.put(placement, ad);
        Fullscreen.later(() -> {
            listener.onRequestStart(placement, UUID.randomUUID().toString());
            listener.onLoad(placement);
            listener.onShow(placement, new ImpressionData(PlacementType.BANNER, placement));
        });
    }

    public static void hide(String placement) {
        View ad = shown.get(placement);
        if (ad != null) ad.setVisibility(View.INVISIBLE);
    }

    public static void destroy(String placement) {
        View ad = shown.remove(placement);
        if (ad != null && ad.getParent() instanceof ViewGroup) ((ViewGroup) ad.getParent()).removeView(ad);
    }
}
