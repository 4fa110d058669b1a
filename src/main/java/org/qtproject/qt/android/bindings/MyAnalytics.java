package org.qtproject.qt.android.bindings;

import android.content.Context;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Holds the analytics service that MyFyber.adRevenuePaid sends its events to.
 */
public class MyAnalytics {
    public static MyAnalytics m_instance = null;
    public static FirebaseAnalytics mFirebaseAnalytics = null;

    public MyAnalytics(Context context) {
        m_instance = this;
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
    }
}
