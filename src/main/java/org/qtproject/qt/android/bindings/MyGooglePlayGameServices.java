/*
 * Connects the game's native layer to the Play Games SDK for sign-in, cloud saves, leaderboards
 * and achievements, and keeps all its state in static fields that every call shares.
 * initGooglePlayGameServices creates the clients and checks whether a sign-in already exists. The
 * result goes to onConnected or onDisconnected, which set isLoggedIn and copy it into the app
 * property isLoggedToGS. pushSave, fetchSave and deleteSave each fetch the snapshots client again
 * and open the named snapshot asynchronously. pushSave and fetchSave send their results back
 * through the native callbacks on the UI thread. The score, leaderboard and achievement calls
 * return early or show a dialog while isLoggedIn is false, so they depend on an earlier successful
 * sign-in.
 */
package org.qtproject.qt.android.bindings;

import android.content.Intent;
import android.util.Log;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.games.AuthenticationResult;
import com.google.android.gms.games.GamesSignInClient;
import com.google.android.gms.games.PlayGames;
import com.google.android.gms.games.PlayGamesSdk;
import com.google.android.gms.games.SnapshotsClient;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import java.io.IOException;
import java.util.Calendar;

public class MyGooglePlayGameServices {
    // Request code used to invoke sign in user interactions.
    private static final int RC_SIGN_IN = 9001;
    private static final int RC_UNUSED = 5001;

    /**
     * Request codes passed to startActivityForResult when the achievements screen and the
     * leaderboard screens are launched.
     */
    private static final int RC_ACHIEVEMENT_UI = 9003;
    private static final int RC_LEADERBOARD_UI = 9004;

    /**
     * Set to true by onConnected and to false by onDisconnected. submitScore, showLeaderboard,
     * unLockAchivement and showAchievements all check it before doing anything.
     */
    public static boolean isLoggedIn = false;
    /**
     * Assigned on each initGooglePlayGameServices call. After that, every logIn call reuses it for
     * signIn().
     */
    public static GamesSignInClient mGamesSignInClient;
    /**
     * Reassigned by onConnected and at the start of every save operation. The save callbacks read
     * this static field when they run, so they use whichever client was assigned last.
     */
    public static SnapshotsClient mSnapshotsClient;

    /**
     * When false, pushSave, fetchSave and deleteSave return at once and send no callback at all.
     */
    static public boolean doCloudSave = true;
    /**
     * Non-null after the first initGooglePlayGameServices call. logIn uses it to tell that first
     * call apart from later ones.
     */
    public static MyGooglePlayGameServices m_instance = null;

    /**
     * Snapshot key fetched when the first successful connection is made. doFetchSaveAtConnect is
     * cleared as soon as that fetch starts, so later connections skip it.
     */
    static public String fetchKeyAtConnect = "globalJSON";
    static public boolean doFetchSaveAtConnect = true;

    /**
     * These are native methods. Every call to them in this class is wrapped in runOnUiThread.
     */
    public static native void setPushSaveReady(final String key, final boolean value);
    public static native void setFetchSaveReady(final String key, final String valueStr);

    /**
     * Initializes the SDK against the activity and creates both clients. It then asks
     * asynchronously whether a sign-in already exists. The result either connects or disconnects,
     * and no interactive sign-in is started from here.
     */
    public static void initGooglePlayGameServices() {
        if (m_instance == null) m_instance = new MyGooglePlayGameServices();

        PlayGamesSdk.initialize(MyQtActivity.m_instance);

        mGamesSignInClient = PlayGames.getGamesSignInClient(MyQtActivity.m_instance);
        mSnapshotsClient = PlayGames.getSnapshotsClient(MyQtActivity.m_instance);

        mGamesSignInClient.isAuthenticated().addOnCompleteListener(isAuthenticatedTask -> {
            // isSuccessful() is tested first because getResult() throws on a failed task. A failed
            // task is treated the same as a result that is not authenticated.
            boolean isAuthenticated =
                    (isAuthenticatedTask.isSuccessful() &&
                     isAuthenticatedTask.getResult().isAuthenticated());

            if (isAuthenticated) {
                // Continue with Sign-In Flow
                Log.d("Bubble Buster: Android-MyGooglePlayGameServices", "isAuthenticated(): success");

                onConnected();
            } else {
                // When the task succeeded but reported that the user is not authenticated,
                // getException() is null, so this log may carry no exception.
                Log.d("Bubble Buster: Android-MyGooglePlayGameServices", "isAuthenticated(): failure", isAuthenticatedTask.getException());

                onDisconnected();
            }
        });
    }

    /**
     * Builds the error text from gs_error_format using details, the API status code and the
     * exception, then shows it in an OK dialog on the UI thread. An exception that is not an
     * ApiException is reported with status 0.
     */
    private static void handleException(Exception e, String details) {
        int status = 0;
        if (e instanceof ApiException) {
            ApiException apiException = (ApiException) e;
            status = apiException.getStatusCode();
        }
        final String message = MyQtActivity.m_instance.getString(R.string.gs_error_format, details, status, e);
        MyQtActivity.m_instance.runOnUiThread(new Runnable() {
            public void run () {
                MyQtActivity.setShowOkDialogFor("Bubble Buster", message, MyQtActivity.m_instance.getResources().getString(R.string.ok_button));
            }
        });
    }
    public static boolean isLoggedIn() {
        return isLoggedIn;
    }
    /**
     * The first call only initializes and checks the existing sign-in. Later calls start the
     * interactive signIn(), whose result connects or disconnects as the first check does.
     */
    public static void logIn() {
        Log.d("Bubble Buster: Android-MyGooglePlayGameServices", "logIn(): connecting");

        if (m_instance == null) {
            initGooglePlayGameServices();
        } else {
            try {
                // signIn() may show the interactive sign-in. Its task is judged by the same two
                // conditions as the check in initGooglePlayGameServices.
                mGamesSignInClient.signIn().addOnCompleteListener(signInTask -> {
                    if (signInTask.isSuccessful() && signInTask.getResult().isAuthenticated()) onConnected();
                    else onDisconnected();
                });
            }
            catch(Exception e) {
                // Only exceptions thrown while starting signIn land here. They are only logged,
                // and isLoggedIn and isLoggedToGS keep their current values.
                Log.d("Bubble Buster: Android", "MyGooglePlayGameServices - MAJOR FAILURE to logIn");
            }
        }
    }
    /**
     * Only logs. The clients and isLoggedIn are left as they are, so the login state lasts across
     * a stop.
     */
    public static void onStop() {
        Log.d("Bubble Buster: Android-MyGooglePlayGameServices", "onStop(): disconnecting");
    }

    /**
     * Marks the session as logged in, fetches a fresh snapshots client and starts the one-time
     * fetch of fetchKeyAtConnect. It then publishes isLoggedToGS = true on the UI thread.
     */
    private static void onConnected() {
        Log.d("Bubble Buster: Android-MyGooglePlayGameServices", "onConnected(): connected to Google APIs");

        isLoggedIn = true;
        mSnapshotsClient = PlayGames.getSnapshotsClient(MyQtActivity.m_instance);

        // The flag is cleared right after the fetch starts, so a reconnect never fetches again,
        // even if this first fetch fails.
        if (doFetchSaveAtConnect) {
            fetchSave(fetchKeyAtConnect);
            doFetchSaveAtConnect = false;
        }
        MyQtActivity.m_instance.runOnUiThread(new Runnable() { public void run() {
            MyQtActivity.setAppProperty_Bool("isLoggedToGS", true);
        }});
    }
    // Handle the case where we were unable to sign in.
    private static void onDisconnected() {
        // Unlike onConnected, isLoggedIn is cleared inside the UI-thread runnable. It therefore
        // changes only when that runnable runs, not when the sign-in result arrives.
        MyQtActivity.m_instance.runOnUiThread(new Runnable() { public void run() {
            Log.d("Bubble Buster: Android-MyGooglePlayGameServices", "onDisconnected()");

            isLoggedIn = false;

            // We cannot do any Google Play Games Services related actions.
            MyQtActivity.setAppProperty_Bool("isLoggedToGS", false);
        }});
    }

    /**
     * Writes value to the snapshot named key and reports setPushSaveReady(key, true/false) once
     * the commit completes or the open fails. Exceptions thrown while starting the request are
     * only logged and send no callback.
     */
    public static void pushSave(final String key, final String value, final long progressValue, final long playedTimeMillis) {
        if (!doCloudSave) return;

        try {
            if (null == (mSnapshotsClient = PlayGames.getSnapshotsClient(MyQtActivity.m_instance))) {
                logIn();
            }

            // The true argument creates the snapshot if it does not exist yet. The 3 is the
            // conflict policy handed to the SDK.
            mSnapshotsClient.open(key, true, 3)
            .addOnCompleteListener(new OnCompleteListener<SnapshotsClient.DataOrConflict<Snapshot>>() {
                // After a successful open, the value's bytes replace the snapshot contents,
                // encoded with the platform default charset, which matches the decoding in
                // fetchSave. The metadata change records progressValue, playedTimeMillis and the
                // current time as the description.
                @Override
                public void onComplete(Task<SnapshotsClient.DataOrConflict<Snapshot>> task) {
                    if (task.isSuccessful()) {
                        // Successfully opened the snapshot, so it should be OK to write to it.
                        Snapshot snapshot = task.getResult().getData();

                        // Modify the snapshot data.
                        snapshot.getSnapshotContents().writeBytes(value.getBytes());

                        // Create the change operation.
                        SnapshotMetadataChange metadataChange = new SnapshotMetadataChange.Builder()
                            .setProgressValue(progressValue)
                            .setPlayedTimeMillis(playedTimeMillis)
                            .setDescription("Modified data at: " + Calendar.getInstance().getTime())
                            .build();

                        // commitAndClose writes the change and releases the snapshot in one step.
                        // Each branch below ends with exactly one setPushSaveReady call for key.
                        if (null != mSnapshotsClient) {
                            // Commit the operation.
                            mSnapshotsClient.commitAndClose(snapshot, metadataChange).addOnCompleteListener(new OnCompleteListener<SnapshotMetadata>() {
                                @Override
                                public void onComplete(Task<SnapshotMetadata> task) {
                                    // The outcome of the commit task becomes the boolean sent for
                                    // key. For example, a failed upload reports
                                    // setPushSaveReady(key, false).
                                    if (task.isSuccessful()) {
                                        Log.d("Bubble Buster: Android-MyGooglePlayGameServices", "pushSave-Completed_SUCCESS()");

                                        MyQtActivity.m_instance.runOnUiThread(new Runnable() { public void run() {
                                            setPushSaveReady(key, true);
                                        }});
                                    } else {
                                        Log.d("Bubble Buster: Android-MyGooglePlayGameServices", "pushSave-Completed_FAIL()");

                                        MyQtActivity.m_instance.runOnUiThread(new Runnable() { public void run() {
                                            setPushSaveReady(key, false);
                                        }});
                                    }
                                }
                            });
                        } else {
                            Log.d("Bubble Buster: Android-MyGooglePlayGameServices", "pushSave-Completed_FAIL()");

                            MyQtActivity.m_instance.runOnUiThread(new Runnable() { public void run() {
                                setPushSaveReady(key, false);
                            }});
                        }
                    } else {
                        // When the open fails, false is reported and nothing is written or
                        // committed.
                        MyQtActivity.m_instance.runOnUiThread(new Runnable() { public void run() {
                            setPushSaveReady(key, false);
                        }});
                    }
                }});
        }
        catch(Throwable e) {
            // Only exceptions thrown synchronously while setting up the open are caught here. No
            // setPushSaveReady call comes from this path.
            Log.d("Bubble Buster: Android-MyGooglePlayGameServices", "Failed to pushSave.", e);
        }
    }

    /**
     * Reads the snapshot named key and hands its contents to setFetchSaveReady as a string. "" is
     * reported when the client is missing or the open or the read fails.
     */
    public static void fetchSave(final String key) {
        if (!doCloudSave) return;

        try {
            if (null == (mSnapshotsClient = PlayGames.getSnapshotsClient(MyQtActivity.m_instance))) {
                logIn();

                Log.d("Bubble Buster: Android-MyGooglePlayGameServices", "mSnapshotsClient is null before fetchSave.");

                MyQtActivity.m_instance.runOnUiThread(new Runnable() { public void run() {
                    setFetchSaveReady(key, "");
                }});
                Log.d("Bubble Buster: Android-MyGooglePlayGameServices", "fetchSave-Completed_FAIL()");
            }

            // The true argument creates an empty snapshot if none exists. The 4 is the conflict
            // policy handed to the SDK.
            mSnapshotsClient.open(key, true, 4)
            .addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(Exception exception) {
                    Log.d("Bubble Buster: Android-MyGooglePlayGameServices", "Error while opening { Snapshot: " + key + ", error: "+exception+" }");

                    MyQtActivity.m_instance.runOnUiThread(new Runnable() { public void run() {
                        setFetchSaveReady(key, "");
                    }});
                }
            })
            .continueWith(
            new Continuation<SnapshotsClient.DataOrConflict<Snapshot>, byte[]>() {
                @Override
                public byte[] then(Task<SnapshotsClient.DataOrConflict<Snapshot>> task) {
                    // If the open failed, the failure listener above has reported "" and
                    // getResult() rethrows its exception here. The continuation task then fails,
                    // and the completion listener below only logs it.
                    Snapshot snapshot = task.getResult().getData();
                    try {
                        // readFully returns the whole contents as bytes, and those bytes become
                        // the result of the continuation task.
                        return snapshot.getSnapshotContents().readFully();
                    }
                    catch (IOException e) {
                        Log.d("Bubble Buster: Android-MyGooglePlayGameServices", "Error while reading Snapshot.", e);

                        MyQtActivity.m_instance.runOnUiThread(new Runnable() { public void run() {
                            setFetchSaveReady(key, "");
                        }});
                        Log.d("Bubble Buster: Android-MyGooglePlayGameServices", "fetchSave-Completed_FAIL()");
                        return null;
                    }
                    finally {
                        // The snapshot is only read, so it is closed without a commit.
                        mSnapshotsClient.discardAndClose(snapshot);
                    }
                }})
            .addOnCompleteListener(new OnCompleteListener<byte[]>() {
                @Override
                public void onComplete(final Task<byte[]> task) {
                    try {
                        // The bytes are decoded with the platform default charset, the same one
                        // pushSave used when it called getBytes().
                        MyQtActivity.m_instance.runOnUiThread(new Runnable() { public void run() {
                            setFetchSaveReady(key, new String(task.getResult()));
                        }});
                        Log.d("Bubble Buster: Android-MyGooglePlayGameServices", "fetchSave-Completed_SUCCESS()"+new String(task.getResult()));
                    }
                    catch(Exception e) {
                        Log.d("Bubble Buster: Android-MyGooglePlayGameServices", "fetchSave-Completed_FAIL()", e);
                    }
                }});
        }
        catch(Throwable e) {
            // Catches exceptions thrown while building the task chain. No setFetchSaveReady call
            // is made from this catch.
            Log.d("Bubble Buster: Android-MyGooglePlayGameServices", "Failed to fetchSave.", e);
        }
    }

    /**
     * Opens the snapshot, creating it if it is absent, and then deletes it by its metadata in the
     * continuation. The outcome is only logged, and nothing is reported to native code.
     */
    public static void deleteSave(final String key) {
        if (!doCloudSave) return;

        try {
            if (null == (mSnapshotsClient = PlayGames.getSnapshotsClient(MyQtActivity.m_instance))) {
                logIn();

                Log.d("Bubble Buster: Android-MyGooglePlayGameServices", "mSnapshotsClient is null before deleteSave.");
            }

            // The true argument creates the snapshot if it is missing. The 1 is the conflict
            // policy handed to the SDK.
            mSnapshotsClient.open(key, true, 1)
            .addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(Exception exception) {
                    Log.d("Bubble Buster: Android-MyGooglePlayGameServices", "Error while opening for deletion { Snapshot: " + key + ", error: " + exception + " }");
                }
            })
            .continueWith(
            new Continuation<SnapshotsClient.DataOrConflict<Snapshot>, Task<String>>() {
                @Override
                public Task<String> then(Task<SnapshotsClient.DataOrConflict<Snapshot>> task) {
                    // If the open failed, getResult() throws here, outside the try. The
                    // continuation task then fails and no delete is attempted.
                    Snapshot snapshot = task.getResult().getData();
                    try {
                        // The delete task is returned as the result of the continuation. Its
                        // listener logs the returned string on success, or the exception
                        // otherwise.
                        return mSnapshotsClient.delete(snapshot.getMetadata()).addOnCompleteListener(new OnCompleteListener<String>() {
                            public void onComplete(final Task<String> task) {
                                Log.d("Bubble Buster: Android-MyGooglePlayGameServices", "deleteSave " + key + " " + (task.isSuccessful() ? task.getResult() : task.getException()) + " - Done");
                            }
                        });
                    }
                    catch (Exception e) {
                        Log.d("Bubble Buster: Android-MyGooglePlayGameServices", "Error while reading Snapshot for deletion.", e);
                    }
                    // Null is returned only when starting the delete threw.
                    return null;
                }});
        } catch(Throwable e) {
            Log.d("Bubble Buster: Android-MyGooglePlayGameServices", "Failed to deleteSave.", e);
        }
    }

    /**
     * Does nothing when not logged in. Otherwise the submit is sent without a listener, so its
     * result is never checked.
     */
    public static void submitScore(String leaderboardID, int score) {
        if (!MyGooglePlayGameServices.isLoggedIn()) return;

        PlayGames.getLeaderboardsClient(MyQtActivity.m_instance)
            .submitScore(leaderboardID, score);
    }
    /**
     * A non-empty leaderboardID opens that one board, and an empty ID opens the list of all
     * boards. Either intent is launched on the UI thread with RC_LEADERBOARD_UI. If the intent
     * cannot be obtained, handleException shows the leaderboards_unavailable message.
     */
    public static void showLeaderboard(String leaderboardID) {
        if (MyGooglePlayGameServices.isLoggedIn()) {
            try {
                // A null leaderboardID throws here, and the outer catch only logs it.
                if (leaderboardID.length() > 0) {
                    PlayGames.getLeaderboardsClient(MyQtActivity.m_instance)
                    .getLeaderboardIntent(leaderboardID)
                    .addOnSuccessListener(new OnSuccessListener<Intent>() {
                        public void onSuccess(final Intent intent) {
                        MyQtActivity.m_instance.runOnUiThread(new Runnable() { public void run() {
                            try {
                                MyQtActivity.m_instance.startActivityForResult(intent, RC_LEADERBOARD_UI);
                            }
                            catch(Exception e) {
                                Log.d("Bubble Buster: Android", "MyGooglePlayGameServices - FAILURE to showLeaderboard - onSuccess()");
                            }
                        }});
                    }})
                    .addOnFailureListener(new OnFailureListener() {
                        public void onFailure(Exception e) { handleException(e, MyQtActivity.m_instance.getString(R.string.leaderboards_unavailable)); }
                    });
                } else {
                    // show list of leaderboards
                    PlayGames.getLeaderboardsClient(MyQtActivity.m_instance)
                    .getAllLeaderboardsIntent()
                    .addOnSuccessListener(new OnSuccessListener<Intent>() {
                        public void onSuccess(final Intent intent) {
                        MyQtActivity.m_instance.runOnUiThread(new Runnable() { public void run() {
                            try {
                                MyQtActivity.m_instance.startActivityForResult(intent, RC_LEADERBOARD_UI);
                            }
                            catch(Exception e) {
                                Log.d("Bubble Buster: Android", "MyGooglePlayGameServices - FAILURE to showLeaderboard - onSuccess()");
                            }
                        }});
                    }})
                    .addOnFailureListener(new OnFailureListener() {
                        public void onFailure(Exception e) { handleException(e, MyQtActivity.m_instance.getString(R.string.leaderboards_unavailable)); }
                    });
                }
            }
            catch(Exception e) {
                Log.d("Bubble Buster: Android", "MyGooglePlayGameServices - MAJOR FAILURE to showLeaderboard");
            }
        } else {
            // When not logged in, the leaderboards_unavailable dialog is shown and no sign-in is
            // attempted.
            MyQtActivity.m_instance.runOnUiThread(new Runnable() { public void run() {
                MyQtActivity.setShowOkDialogFor("Bubble Buster", MyQtActivity.m_instance.getResources().getString(R.string.leaderboards_unavailable),
                    MyQtActivity.m_instance.getResources().getString(R.string.ok_button));
            }});
        }
    }

    /**
     * Does nothing when not logged in. The unlock request is sent without a listener.
     */
    public static void unLockAchivement(String achievementID) {
        if (!MyGooglePlayGameServices.isLoggedIn()) return;

        PlayGames.getAchievementsClient(MyQtActivity.m_instance)
            .unlock(achievementID);
    }

    /**
     * Follows the same flow as showLeaderboard for the achievements screen. It uses
     * RC_ACHIEVEMENT_UI and the achievements_unavailable message, both for a failed intent lookup
     * and for the logged-out dialog.
     */
    public static void showAchievements() {
        if (MyGooglePlayGameServices.isLoggedIn()) {
            PlayGames.getAchievementsClient(MyQtActivity.m_instance)
            .getAchievementsIntent()
            .addOnSuccessListener(new OnSuccessListener<Intent>() {
                public void onSuccess(final Intent intent) {
                    MyQtActivity.m_instance.runOnUiThread(new Runnable() { public void run() {
                        MyQtActivity.m_instance.startActivityForResult(intent, RC_ACHIEVEMENT_UI);
                    }});
            }})
            .addOnFailureListener(new OnFailureListener() {
                public void onFailure(Exception e) {
                    handleException(e, MyQtActivity.m_instance.getString(R.string.achievements_unavailable));
                }
            });
        } else {
            MyQtActivity.m_instance.runOnUiThread(new Runnable() { public void run() {
                MyQtActivity.setShowOkDialogFor("Bubble Buster", MyQtActivity.m_instance.getResources().getString(R.string.achievements_unavailable),
                    MyQtActivity.m_instance.getResources().getString(R.string.ok_button));
            }});
        }
    }
}
