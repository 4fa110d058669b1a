// Stand-in for the game's Qt side: a Robolectric shadow of MyQtActivity's native callbacks that
// records each call (name, key, value) so that a run or a test can read what the Qt side got.
package org.qtproject.qt.android.bindings;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

@Implements(MyQtActivity.class)
public class QtSide extends ShadowActivity {

    public record Call(String name, String key, String value) {}

    public static final List<Call> calls = new ArrayList<>();

    static void record(String name, String key, Object value) {
        calls.add(new Call(name, key, String.valueOf(value)));
    }

    /** The value of the last call with this key, or null when none came. */
    public static String last(String key) {
        for (int i = calls.size() - 1; i >= 0; i--) {
            if (calls.get(i).key().equals(key)) return calls.get(i).value();
        }
        return null;
    }

    @Implementation protected static void setAdRewardedCompleted() { record("setAdRewardedCompleted", "", ""); }
    @Implementation protected static void setAdBannerClicked() { record("setAdBannerClicked", "", ""); }
    @Implementation protected static void setAppProperty_Bool(String key, boolean value) { record("setAppProperty_Bool", key, value); }
    @Implementation protected static void setAppProperty_Float(String key, float value) { record("setAppProperty_Float", key, value); }
    @Implementation protected static void setAppProperty_Int(String key, int value) { record("setAppProperty_Int", key, value); }
    @Implementation protected static void setShowOkDialogFor(String key, String title, String message) {
        record("setShowOkDialogFor", key, title + " | " + message);
    }
}
