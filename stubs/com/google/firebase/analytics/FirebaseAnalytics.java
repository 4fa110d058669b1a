// Stand-in for the analytics service (Firebase Analytics is not served): keeps each event it gets.
// Its event method keeps the short name that MyFyber calls.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class FirebaseAnalytics {
    public record Event(String name, Bundle params) {}

    private static FirebaseAnalytics instance = null;
    public final List<Event> events = new ArrayList<>();

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) instance = new FirebaseAnalytics();
        return instance;
    }

    public void a(String name, Bundle params) { events.add(new Event(name, params)); }
}
