package org.qtproject.qt.android.bindings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: Android starts the app, then the Qt side does its part at game start. Prints each
 * callback that the Qt side receives.
 */
@RunWith(RobolectricTestRunner.class)
public class GameStart {
    @Test public void start() throws Exception {
        App.start();
        MyQtActivity.checkCapabilities();
        MyQtActivity.checkInternetConnection();
        MyQtActivity.computeInsets();
        MyFyber.initAds();
        MyQtActivity.requestBanner();
        MyQtActivity.showBannerAd(true, 0, 1000, 320, 50);
        App.idle();
        for (QtSide.Call call : QtSide.calls) System.out.println("Qt side <- " + call);
    }
}
