/*
 * Checks the Play Games bridge from MyGooglePlayGameServices through the games clients to the
 * values reported to the Qt side. Each test starts the app fresh and resets the clients' static
 * switches to signed in, no leaderboard failure and online, so one test's settings do not carry
 * into the next. Results arrive through the main looper, so every call is followed by App.idle()
 * before the recorded calls are read. fetch clears those calls first, so its answer comes from
 * that fetch alone.
 */
package org.qtproject.qt.android.bindings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.GamesSignInClient;
import com.google.android.gms.games.LeaderboardsClient;
import com.google.android.gms.games.SnapshotsClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GamesTest {
    private MyQtActivity game;

    @Before public void startApp() throws Exception {
        game = App.start();
        GamesSignInClient.signedIn = true;
        LeaderboardsClient.failure = null;
        SnapshotsClient.offline = false;
        // With this on, logging in also fetches the global save, which the first test checks.
        MyGooglePlayGameServices.doFetchSaveAtConnect = true;
    }

    private static void logIn() {
        MyGooglePlayGameServices.logIn();
        App.idle();
    }

    private static String fetch(String key) {
        QtSide.calls.clear();
        MyGooglePlayGameServices.fetchSave(key);
        App.idle();
        return QtSide.last(key);
    }

    @Test public void logInConnectsAndFetchesTheGlobalSave() {
        logIn();
        assertEquals("true", QtSide.last("isLoggedToGS"));
        // The fetch made at connect reports setFetchSaveReady for globalJSON with an empty value,
        // because nothing was saved in this fresh start.
        assertTrue(QtSide.calls.contains(new QtSide.Call("setFetchSaveReady", "globalJSON", "")));
    }

    /**
     * A failed sign-in reports false and fetches no global save. A later logIn, once signed in,
     * still succeeds, so the earlier failure does not persist.
     */
    @Test public void aFailedSignInReportsLoggedOutUntilTheUserSignsIn() {
        GamesSignInClient.signedIn = false;
        logIn();
        assertEquals("false", QtSide.last("isLoggedToGS"));
        assertNull(QtSide.last("globalJSON"));

        GamesSignInClient.signedIn = true;
        logIn();
        assertEquals("true", QtSide.last("isLoggedToGS"));
        assertTrue(MyGooglePlayGameServices.isLoggedIn());
    }

    @Test public void pushedSaveIsFetchedBack() {
        MyGooglePlayGameServices.pushSave("slot1", "{\"level\":12}", 12, 60000);
        App.idle();
        // The last report of pushSave must be setPushSaveReady with the key and true, and the data
        // must then read back unchanged.
        assertEquals(new QtSide.Call("setPushSaveReady", "slot1", "true"), QtSide.calls.get(QtSide.calls.size() - 1));
        assertEquals("{\"level\":12}", fetch("slot1"));
    }

    @Test public void deletedSaveFetchesEmpty() {
        MyGooglePlayGameServices.pushSave("slot2", "{\"level\":3}", 3, 1000);
        App.idle();
        // The connection drops after the open: the delete fails and the save stays.
        MyGooglePlayGameServices.deleteSave("slot2");
        // The switch flips after deleteSave is called but before the looper runs, so the queued
        // delete step sees the connection as offline.
        SnapshotsClient.offline = true;
        App.idle();
        SnapshotsClient.offline = false;
        assertEquals("{\"level\":3}", fetch("slot2"));

        MyGooglePlayGameServices.deleteSave("slot2");
        App.idle();
        // A successful delete makes the fetch report an empty string, not a missing value.
        assertEquals("", fetch("slot2"));
    }

    @Test public void scoresAndAchievementsReachTheServiceOnlyWhenLoggedIn() {
        MyGooglePlayGameServices.submitScore("board", 100);
        MyGooglePlayGameServices.unLockAchivement("first_pop");
        // Before logIn, neither the score of 100 nor the achievement reaches the clients. After
        // logIn, the score 250 and the achievement do.
        assertFalse(LeaderboardsClient.scores.containsKey("board"));
        assertFalse(AchievementsClient.unlocked.contains("first_pop"));

        logIn();
        MyGooglePlayGameServices.submitScore("board", 250);
        MyGooglePlayGameServices.unLockAchivement("first_pop");
        assertEquals(Long.valueOf(250), LeaderboardsClient.scores.get("board"));
        assertTrue(AchievementsClient.unlocked.contains("first_pop"));
    }

    @Test public void showLeaderboardOpensOneAllOrTheUnavailableDialog() {
        MyGooglePlayGameServices.showLeaderboard("board");
        App.idle();
        // While logged out, the game reports a dialog to the Qt side under the app's title key,
        // with the message and button text joined by " | ", and starts no activity.
        assertEquals("Leaderboards are not available now. | OK", QtSide.last("Bubble Buster"));
        assertNull(shadowOf(game).getNextStartedActivity());

        logIn();
        MyGooglePlayGameServices.showLeaderboard("board");
        App.idle();
        Intent one = shadowOf(game).getNextStartedActivity();
        assertEquals("board", one.getStringExtra("leaderboardId"));

        // An empty id opens the screen with all leaderboards rather than a single board.
        MyGooglePlayGameServices.showLeaderboard("");
        App.idle();
        assertEquals("com.google.android.gms.games.SHOW_LEADERBOARDS", shadowOf(game).getNextStartedActivity().getAction());
    }

    @Test public void showAchievementsOpensTheirScreen() {
        logIn();
        MyGooglePlayGameServices.showAchievements();
        App.idle();
        assertEquals("com.google.android.gms.games.SHOW_ACHIEVEMENTS", shadowOf(game).getNextStartedActivity().getAction());
    }

    @Test public void aFailingLeaderboardShowsTheErrorDialog() {
        logIn();
        ApiException failure = new ApiException(new Status(CommonStatusCodes.NETWORK_ERROR));
        LeaderboardsClient.failure = failure;
        MyGooglePlayGameServices.showLeaderboard("board");
        App.idle();
        // The failure text adds the status code, 7 for NETWORK_ERROR, and the exception's string
        // form, and no leaderboard screen opens.
        assertEquals("Leaderboards are not available now. (status 7, " + failure + ") | OK", QtSide.last("Bubble Buster"));
        assertNull(shadowOf(game).getNextStartedActivity());
    }
}
