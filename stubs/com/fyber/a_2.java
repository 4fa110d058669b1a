// Stand-in for the ad service's start-up entry (the FairBid SDK is not served): a plain stand-in,
// no SDK. Its short names are kept exactly as MyFyber calls them.
package com.fyber;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.fyber.fairbid.ads.mediation.MediatedNetwork;
import com.fyber.fairbid.ads.mediation.MediationStartedListener;

public class a_2 {
    public static Starter b(String appId) {
        return new Starter();
    }

    public static class Starter {
        private MediationStartedListener listener = null;

        public Starter e() { return this; }
        public Starter d() { return this; }
        public Starter m(MediationStartedListener listener) { this.listener = listener; return this; }

        /** Starts the service; the started network is reported later on the main looper. */
        public void k(Activity activity) {
            if (listener != null) {
                new Handler(Looper.getMainLooper()).post(() -> listener.onNetworkStarted(new MediatedNetwork("stand-in", "1.0")));
            }
        }
    }

    public static class a_3 {
        public static boolean muted = false;
        public static void a(boolean muted) { a_3.muted = muted; }
    }
}
