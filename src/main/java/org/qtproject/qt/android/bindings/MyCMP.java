package org.qtproject.qt.android.bindings;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * Asks the player for ad consent and keeps the answer in the app's SharedPreferences.
 */
public class MyCMP {
    public static boolean doInitAds_ConsentGiven = false;

    private static final String PREFS_NAME = "MyCMP";
    private static final String KEY_CONSENT = "consentGiven";

    private static SharedPreferences prefs() {
        return MyQtActivity.m_instance.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Consent recorded earlier sets the flag at once. Otherwise a dialog asks, and the answer goes
     * to the ad service through MyFyber's CMP callbacks. Agreeing records consent and calls
     * MyFyber.initAds() again; declining keeps no consent and ads stay off.
     */
    public static void getConsent() {
        if (prefs().getBoolean(KEY_CONSENT, false)) {
            doInitAds_ConsentGiven = true;
            return;
        }
        MyQtActivity.m_instance.runOnUiThread(new Runnable() { public void run() {
            new AlertDialog.Builder(MyQtActivity.m_instance)
                .setTitle(R.string.consent_title)
                .setMessage(R.string.consent_message)
                .setCancelable(false)
                .setPositiveButton(R.string.consent_agree, (dialog, which) -> {
                    MyFyber.requestPersonalizedAdsPermission();
                    prefs().edit().putBoolean(KEY_CONSENT, true).apply();
                    doInitAds_ConsentGiven = true;
                    MyFyber.initAds();
                })
                .setNegativeButton(R.string.consent_decline, (dialog, which) -> MyFyber.revokePersonalizedAdsPermission())
                .show();
        }});
    }

    public static void revokeConsent() {
        prefs().edit().remove(KEY_CONSENT).apply();
    }
}
