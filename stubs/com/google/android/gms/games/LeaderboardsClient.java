// Stand-in for the Play Games leaderboard service (play-services-games-v2 is not served): keeps the scores it gets and answers
// an Intent for the Play Games screen.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

public class LeaderboardsClient {
    public static final Map<String, Long> scores = new HashMap<>();
    /** For a test's own call: when set, the screen requests fail with it. */
    public static Exception failure = null;

    public void submitScore(String leaderboardId, long score) { scores.put(leaderboardId, score); }

    public Task<Intent> getLeaderboardIntent(String leaderboardId) {
        return answer(new Intent("com.google.android.gms.games.SHOW_LEADERBOARD").putExtra("leaderboardId", leaderboardId));
    }

    public Task<Intent> getAllLeaderboardsIntent() {
        return answer(new Intent("com.google.android.gms.games.SHOW_LEADERBOARDS"));
    }

    private static Task<Intent> answer(Intent intent) {
        return failure != null ? Tasks.forException(failure) : Tasks.forResult(intent);
    }
}
