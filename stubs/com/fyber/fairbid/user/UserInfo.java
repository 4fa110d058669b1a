// Stand-in for the ad service's user settings (the FairBid SDK is not served): keeps the consent it gets.
package com.fyber.fairbid.user;

import android.content.Context;

public class UserInfo {
    public static boolean gdprConsent = false;
    public static boolean lgpdConsent = false;

    public static void setGdprConsent(boolean consent, Context context) { gdprConsent = consent; }
    public static void setLgpdConsent(boolean consent, Context context) { lgpdConsent = consent; }
}
