// Stand-in for the Play Games sign-in service (play-services-games-v2 is not served): a plain stand-in. The device's player
// counts as signed in; only a test's own call may set signedIn to false.
package com.google.android.gms.games;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GamesSignInClient {
    public static boolean signedIn = true;

    public Task<AuthenticationResult> isAuthenticated() { return Tasks.forResult(new AuthenticationResult(signedIn)); }
    public Task<AuthenticationResult> signIn() { return isAuthenticated(); }
}
