package org.qtproject.qt.android.bindings;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Starts the app as Android does: the manifest's launcher activity, then the activity it starts.
 * Each test class runs in its own JVM; within one, start() clears what a new process would.
 */
final class App {
    static ActivityController<? extends Activity> splash;
    static ActivityController<MyQtActivity> game;

    static void idle() { idle(100); }

    static void idle(long millis) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis)); }

    @SuppressWarnings("unchecked")
    static MyQtActivity start() throws ClassNotFoundException {
        QtSide.calls.clear();
        MyQtActivity.isAboutToQuit = false;
        MyFyber.m_instance = null;
        MyCMP.doInitAds_ConsentGiven = false;
        MyGooglePlayGameServices.m_instance = null;
        MyGooglePlayGameServices.isLoggedIn = false;

        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        splash = Robolectric.buildActivity(launcher, launch).setup();
        // Robolectric draws no frames: run the draw pass that Android would.
        splash.get().getWindow().getDecorView().getViewTreeObserver().dispatchOnDraw();
        idle();
        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        if (next == null) throw new AssertionError("the splash started nothing");
        game = Robolectric.buildActivity(MyQtActivity.class, next).setup();
        idle();
        return game.get();
    }

    /** Answers the consent dialog that the last call showed. */
    static void answerConsent(int button) {
        idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog == null || !dialog.isShowing()) throw new AssertionError("no consent dialog");
        ShadowAlertDialog.reset();
        dialog.getButton(button).performClick();
        idle();
    }

    static void startWithAds() throws Exception {
        start();
        MyFyber.initAds();
        answerConsent(DialogInterface.BUTTON_POSITIVE);
    }
}
