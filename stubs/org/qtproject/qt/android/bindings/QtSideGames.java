// Stand-in for the game's Qt side: a Robolectric shadow of MyGooglePlayGameServices' native
// callbacks, recorded in QtSide.calls.
package org.qtproject.qt.android.bindings;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(MyGooglePlayGameServices.class)
public class QtSideGames {
    @Implementation protected static void setPushSaveReady(String key, boolean value) { QtSide.record("setPushSaveReady", key, value); }
    @Implementation protected static void setFetchSaveReady(String key, String valueStr) { QtSide.record("setFetchSaveReady", key, valueStr); }
}
