// Stand-in for the Play Games entry point (play-services-games-v2 is not served): hands out the stand-in clients, whose state
// lasts for the process's life.
package com.google.android.gms.games;

import android.app.Activity;

public class PlayGames {
    public static GamesSignInClient getGamesSignInClient(Activity activity) { return new GamesSignInClient(); }
    public static SnapshotsClient getSnapshotsClient(Activity activity) { return new SnapshotsClient(); }
    public static LeaderboardsClient getLeaderboardsClient(Activity activity) { return new LeaderboardsClient(); }
    public static AchievementsClient getAchievementsClient(Activity activity) { return new AchievementsClient(); }
}
