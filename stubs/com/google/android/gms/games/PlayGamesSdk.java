// Stand-in for the Play Games SDK's start-up (play-services-games-v2 is not served): a plain stand-in with nothing to set up.
package com.google.android.gms.games;

import android.content.Context;

public class PlayGamesSdk {
    public static void initialize(Context context) {
    }
}
