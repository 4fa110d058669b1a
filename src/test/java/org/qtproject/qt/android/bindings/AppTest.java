/*
 * Checks the game's own Android behaviour: the splash hand-off, the window background and flags,
 * device facts sent to the Qt side, network checks, vibration, the screens the game opens,
 * scheduled notifications and the quit sequence. Most tests begin with App.start(), which runs the
 * manifest's launcher, lets it draw once and builds MyQtActivity from the intent that the launcher
 * started. Robolectric shadows record what the code asked of system services, and the assertions
 * read that recorded state. Delayed work runs only during App.idle(), so waits in the code under
 * test are crossed with explicit idle durations.
 */
package org.qtproject.qt.android.bindings;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Bundle;
import android.os.Process;
import android.os.Vibrator;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    /**
     * Resolves a drawable back to the resource id it was created from, so tests can compare it
     * with R.drawable values.
     */
    private static int drawableId(android.graphics.drawable.Drawable drawable) {
        return shadowOf(drawable).getCreatedFromResId();
    }

    @Test public void splashShowsItsDrawableThenHandsOverToTheGame() throws Exception {
        MyQtActivity game = App.start();
        Activity splash = App.splash.get();
        ImageView image = (ImageView) ((ViewGroup) splash.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(R.drawable.splash_portrait, drawableId(image.getDrawable()));
        assertTrue(splash.isFinishing());
        assertEquals(MyQtActivity.class.getName(), game.getIntent().getComponent().getClassName());
        // The bitwise AND checks for FLAG_ACTIVITY_CLEAR_TOP whatever other flags are set.
        assertTrue((game.getIntent().getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

        // A later draw of the splash starts nothing more.
        splash.getWindow().getDecorView().getViewTreeObserver().dispatchOnDraw();
        App.idle();
        // getNextStartedActivity removes the intent it returns, and App.start() already took the
        // first one, so null here means the second draw started no second game.
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test public void withoutASplashDrawableTheSplashStartsTheGameAtOnce() throws Exception {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        ActivityInfo info = pm.getActivityInfo(new ComponentName(RuntimeEnvironment.getApplication(), MySplashScreenActivity.class), PackageManager.GET_META_DATA);
        Bundle otherMetaData = new Bundle();
        otherMetaData.putString("android.app.lib_name", "bubblebuster");
        // Both cases must work: no metaData bundle at all, and a bundle without the splash
        // drawable entry.
        for (Bundle metaData : new Bundle[] { null, otherMetaData }) {
            info.metaData = metaData;
            // Registers the changed ActivityInfo so that the next splash created reads this
            // metaData.
            shadowOf(pm).addOrUpdateActivity(info);

            // Only create() runs here, with no draw pass, so the game must be started from
            // creation alone.
            Activity splash = Robolectric.buildActivity(MySplashScreenActivity.class).create().get();
            App.idle();
            assertEquals(MyQtActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
            assertTrue(splash.isFinishing());
        }
    }

    @Test public void backgroundFollowsTheOrientation() throws Exception {
        MyQtActivity game = App.start();
        assertEquals(R.drawable.splash_portrait, drawableId(game.getWindow().getDecorView().getBackground()));

        // The leading + adds landscape to the current qualifiers. configurationChange then hands
        // the new configuration to the running game, which must switch its background to
        // splash_landscape.
        RuntimeEnvironment.setQualifiers("+land");
        App.game.configurationChange();
        assertEquals(R.drawable.splash_landscape, drawableId(game.getWindow().getDecorView().getBackground()));
    }

    @Test public void keepsTheScreenOn() throws Exception {
        MyQtActivity game = App.start();
        assertTrue((game.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
    }

    @Test public void deviceFactsReachTheQtSide() throws Exception {
        App.start();
        MyQtActivity.checkCapabilities();
        MyQtActivity.computeInsets();
        // The expected SDK_INT of 35 ties this test to the SDK level the tests run at. Zero insets
        // are expected, and the default screen is not a tablet.
        assertEquals("35", QtSide.last("Android_SDK_INT"));
        assertEquals("true", QtSide.last("hasHaptic"));
        assertEquals("0", QtSide.last("insetLeft"));
        assertEquals("0", QtSide.last("insetTop"));
        assertFalse(MyQtActivity.isTablet());
    }

    /**
     * The diagonal is sqrt(800² + 1280²) ≈ 1509 dp, which is about 9.4 inches at 160 dp per inch,
     * and the test expects isTablet() to count it as a tablet.
     */
    @Config(qualifiers = "w800dp-h1280dp")
    @Test public void aScreenOfAtLeast6Point8InchesIsATablet() throws Exception {
        App.start();
        assertTrue(MyQtActivity.isTablet());
    }

    @Test public void internetConnectionFollowsTheNetwork() throws Exception {
        MyQtActivity game = App.start();
        ConnectivityManager connectivity = game.getSystemService(ConnectivityManager.class);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        // The active network is given the INTERNET capability, so the first check must report
        // InternetOn true.
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), capabilities);
        MyQtActivity.checkInternetConnection();
        assertEquals("true", QtSide.last("InternetOn"));
        assertEquals("false", QtSide.last("checkIC_Pending"));

        shadowOf(connectivity).setActiveNetworkInfo(null);
        // Clearing the recorded calls makes the next values come only from the second check. In
        // both checks checkIC_Pending must end false, whatever the outcome.
        QtSide.calls.clear();
        MyQtActivity.checkInternetConnection();
        assertEquals("false", QtSide.last("InternetOn"));
        assertEquals("false", QtSide.last("checkIC_Pending"));
    }

    @Test public void vibratePlaysThePatternAndIgnoresUnknownTypes() throws Exception {
        MyQtActivity game = App.start();
        Vibrator vibrator = game.getSystemService(Vibrator.class);
        // An unknown type must start no vibration, while "success" must play the pattern 50, 100,
        // 150 ms.
        MyQtActivity.vibrate("unknown", 1);
        assertFalse(shadowOf(vibrator).isVibrating());

        MyQtActivity.vibrate("success", 1);
        assertTrue(shadowOf(vibrator).isVibrating());
        assertArrayEquals(new long[]{50, 100, 150}, shadowOf(vibrator).getPattern());
    }

    @Test public void screensThatTheGameOpens() throws Exception {
        MyQtActivity game = App.start();
        MyQtActivity.setScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, game.getRequestedOrientation());

        // The result is expected to be a chooser wrapping a share intent whose EXTRA_TEXT is the
        // third argument.
        MyQtActivity.shareApp("", "Share", "Play with me");
        Intent chooser = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals("Play with me", share.getStringExtra(Intent.EXTRA_TEXT));

        MyQtActivity.openSettingsForTTS();
        assertEquals("com.android.settings.TTS_SETTINGS", shadowOf(game).getNextStartedActivity().getAction());

        // reportFullyDrawnFunc must reach the activity's reportFullyDrawn.
        MyQtActivity.reportFullyDrawnFunc();
        assertTrue(shadowOf(game).getReportFullyDrawn());
    }

    /**
     * Idling 1000 ms gives any delayed review flow time to run. With no Play Store service
     * available, no activity may be started.
     */
    @Test public void askReviewShowsNothingWithoutAPlayStore() throws Exception {
        MyQtActivity game = App.start();
        MyQtActivity.askReview();
        App.idle(1000);
        assertNull(shadowOf(game).getNextStartedActivity());
    }

    /**
     * Finds the scheduled alarm whose PendingIntent request code equals notifyID, then hands its
     * saved intent straight to MyNotifierReceiver, as the alarm firing would. It then reads the
     * notification posted under id 0, so each delivery is read right after it is made.
     */
    private static Notification deliver(MyQtActivity game, int notifyID) {
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(game.getSystemService(AlarmManager.class)).getScheduledAlarms()) {
            if (shadowOf(alarm.operation).getRequestCode() == notifyID) {
                new MyNotifierReceiver().onReceive(game, shadowOf(alarm.operation).getSavedIntent());
                return shadowOf(game.getSystemService(NotificationManager.class)).getNotification(0);
            }
        }
        // Reached when no scheduled alarm carries that request code.
        throw new AssertionError("no alarm " + notifyID);
    }

    @Test public void notificationsAreScheduledPostedAndCancelled() throws Exception {
        MyQtActivity game = App.start();
        NotificationManager notifications = game.getSystemService(NotificationManager.class);
        // Id 7 is sent with true and a 60000 ms delay, and id 8 with false and 1000 ms. Each gets
        // its own alarm keyed by its id.
        MyNotifier.notify(game, 7, "Daily", "Come back", "Bubbles wait", true, 60000);
        MyNotifier.notify(game, 8, "Quiet", "Shh", "Quiet one", false, 1000);

        Notification loud = deliver(game, 7);
        assertEquals("Come back", loud.extras.getString(Notification.EXTRA_TITLE));
        NotificationChannel loudChannel = notifications.getNotificationChannel(loud.getChannelId());
        // The channel id is the notification id as text. The true case must give default
        // importance and a sound, and the false case low importance.
        assertEquals("7", loudChannel.getId());
        assertEquals(NotificationManager.IMPORTANCE_DEFAULT, loudChannel.getImportance());
        assertNotNull(loudChannel.getSound());
        Intent open = shadowOf(loud.contentIntent).getSavedIntent();
        // Tapping the notification must open the splash activity, so the app starts through its
        // usual launch path.
        assertEquals(MySplashScreenActivity.class.getName(), open.getComponent().getClassName());

        Notification quiet = deliver(game, 8);
        assertEquals(NotificationManager.IMPORTANCE_LOW, notifications.getNotificationChannel(quiet.getChannelId()).getImportance());

        MyNotifier.cancelNotification(game, 7);
        MyNotifier.cancelNotification(game, 8);
        // Cancelling both ids must leave no scheduled alarm.
        assertTrue(shadowOf(game.getSystemService(AlarmManager.class)).getScheduledAlarms().isEmpty());
    }

    @Test public void aboutToQuitThenPauseFinishesTheTask() throws Exception {
        MyQtActivity game = App.start();
        MyQtActivity.aboutToQuit();
        App.game.pause();
        assertTrue(game.isFinishing());
        // The pause after aboutToQuit finishes the activity at once, while the process kill comes
        // later, so 4000 ms of idle lets it happen before the check.
        App.idle(4000);
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
