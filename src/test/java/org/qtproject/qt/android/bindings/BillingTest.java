/*
 * Checks the billing data source across the game activity's life cycle. A source exists after
 * start, a destroyed one is replaced when the activity resumes, and a full destroy closes the
 * client, drops the banner and kills the process. Connection attempts are counted from the log
 * lines that BillingDataSource writes.
 */
package org.qtproject.qt.android.bindings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Process;

import com.android.billingclient.api.BillingClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class BillingTest {

    /** Connection attempts that ended: no Play Store answers here, so billing is unavailable. */
    private static long unavailableSetups() {
        // Matches the exact text that onBillingSetupFinished logs, rebuilt from the response code
        // constant, so changing that format would make every count zero.
        return ShadowLog.getLogsForTag("Bubble Buster: Android").stream()
            .filter(log -> log.msg.equals("onBillingSetupFinished " + BillingClient.BillingResponseCode.BILLING_UNAVAILABLE)).count();
    }

    @Test public void onResumeRefreshesAndResumesTheDataSource() throws Exception {
        App.start();
        BillingDataSource first = MyGoogleInApp.billingDataSource;
        assertFalse(first.isDestroyed());
        assertEquals(1, unavailableSetups());

        first.destroy();
        // Resuming triggers the refresh. The destroyed source is replaced, and the new one makes
        // its own connection attempt, which takes the count from 1 to 2.
        App.game.pause().resume();
        assertNotSame(first, MyGoogleInApp.billingDataSource);
        assertFalse(MyGoogleInApp.billingDataSource.isDestroyed());
        assertEquals(2, unavailableSetups());
    }

    @Test public void onDestroyEndsBillingAdsAndTheProcess() throws Exception {
        App.startWithAds();
        MyQtActivity.requestBanner();
        App.idle();
        assertNotNull(MyFyber.bannerView);

        // The full pause, stop and destroy sequence is expected to end billing, clear the banner
        // view and kill the process.
        App.game.pause().stop().destroy();
        assertTrue(MyGoogleInApp.billingDataSource.isDestroyed());
        assertEquals(BillingClient.ConnectionState.CLOSED, MyGoogleInApp.billingDataSource.billingClient.getConnectionState());
        assertNull(MyFyber.bannerView);
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
