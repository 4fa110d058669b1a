/*
 * Runs the ad flow end to end under Robolectric. App starts the launcher and game activities, the
 * tests answer the consent dialog, and each test then checks the values that reached the Qt side
 * through QtSide.calls, plus the state of the ad service. Consent gates everything: until the
 * dialog's positive button is clicked, MyFyber.initAds() leaves MyFyber.m_instance null. Posted
 * main-looper work waits for App.idle(), so each check that depends on a callback comes after an
 * idle call.
 */
package org.qtproject.qt.android.bindings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import com.fyber.a_2;
import com.fyber.fairbid.ads.Interstitial;
import com.fyber.fairbid.user.UserInfo;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    /**
     * Collects every value recorded for the key in call order, so a test can check a sequence and
     * not just the latest value.
     */
    private static List<String> values(String key) {
        return QtSide.calls.stream().filter(c -> c.key().equals(key)).map(QtSide.Call::value).collect(Collectors.toList());
    }

    @Test public void agreeingToConsentInitializesAdsAndIsRemembered() throws Exception {
        App.start();
        MyFyber.initAds();
        assertNull(MyFyber.m_instance);
        App.answerConsent(DialogInterface.BUTTON_POSITIVE);
        assertNotNull(MyFyber.m_instance);
        assertTrue(UserInfo.gdprConsent);
        assertEquals("true", QtSide.last("adInterstitialAvailable"));

        // With the flag cleared, getConsent() must set it again from the saved preference alone,
        // and no new dialog may appear even after the looper runs.
        MyCMP.doInitAds_ConsentGiven = false;
        MyCMP.getConsent();
        assertTrue(MyCMP.doInitAds_ConsentGiven);
        App.idle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    /**
     * Declining is reached through requestPersonalizedAdsPermission, not initAds. Every ad flag
     * must stay off and no interstitial report may be recorded.
     */
    @Test public void decliningLeavesAdsOff() throws Exception {
        App.start();
        MyQtActivity.requestPersonalizedAdsPermission();
        App.answerConsent(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(MyCMP.doInitAds_ConsentGiven);
        assertFalse(UserInfo.gdprConsent);
        assertNull(MyFyber.m_instance);
        assertNull(QtSide.last("adInterstitialAvailable"));
    }

    @Test public void revokeClearsConsent() throws Exception {
        App.startWithAds();
        MyQtActivity.revokePersonalizedAdsPermission();
        assertFalse(MyCMP.doInitAds_ConsentGiven);
        assertFalse(UserInfo.gdprConsent);

        // After the revoke, asking again shows the dialog anew, and the flag stays false until the
        // positive answer.
        MyQtActivity.requestPersonalizedAdsPermission();
        assertFalse(MyCMP.doInitAds_ConsentGiven);
        App.answerConsent(DialogInterface.BUTTON_POSITIVE);
        assertTrue(MyCMP.doInitAds_ConsentGiven);
    }

    @Test public void bannerIsPlacedInTheGivenRectangleAndHidden() throws Exception {
        App.startWithAds();
        MyQtActivity.requestBanner();
        App.idle();
        MyQtActivity.showBannerAd(true, 0, 1000, 320, 50);
        App.idle();
        assertEquals("true", QtSide.last("adBannerAvailable"));
        // The expected ratio is height over width, 50f / 320f = 0.15625, and both scales are
        // expected to be 1.0 for this rectangle.
        assertEquals(String.valueOf(50f / 320f), QtSide.last("onlineBanner_HtoW_Ratio"));
        assertEquals("1.0", QtSide.last("onlineBanner_W_Scale"));
        assertEquals("1.0", QtSide.last("onlineBanner_H_Scale"));
        assertSame(MyQtActivity.m_instance.getWindow().getDecorView(), MyFyber.bannerView.getParent());
        // The banner is positioned by translation on the decor view: x 0 and y 1000 come from the
        // second and third arguments.
        assertEquals(0f, MyFyber.bannerView.getTranslationX(), 0.01f);
        assertEquals(1000f, MyFyber.bannerView.getTranslationY(), 0.01f);
        assertEquals(View.VISIBLE, MyFyber.bannerView.getVisibility());

        MyQtActivity.showBannerAd(false, 0, 1000, 320, 50);
        App.idle();
        // Hiding keeps the view attached to the decor view and only makes it invisible.
        assertEquals(View.INVISIBLE, MyFyber.bannerView.getVisibility());
    }

    @Test public void aBannerDestroyedAtQuitIsShownAgainWhenRequested() throws Exception {
        App.startWithAds();
        MyQtActivity.requestBanner();
        App.idle();
        MyQtActivity.aboutToQuit();
        App.idle();
        // aboutToQuit drops the banner view, so the new request below must attach a fresh one to
        // the decor view and show it.
        assertNull(MyFyber.bannerView);

        MyFyber.requestFyberBanner();
        App.idle();
        MyQtActivity.showBannerAd(true, 0, 1000, 320, 50);
        App.idle();
        assertSame(MyQtActivity.m_instance.getWindow().getDecorView(), MyFyber.bannerView.getParent());
        assertEquals(View.VISIBLE, MyFyber.bannerView.getVisibility());
    }

    @Test public void interstitialTakesFocusThenRequestsTheNextAd() throws Exception {
        App.startWithAds();
        QtSide.calls.clear();
        MyQtActivity.showInterstitial();
        // appHasFocus turns false as soon as the interstitial is shown and turns true only after
        // the looper runs, which is why this check comes before App.idle().
        assertEquals(List.of("false"), values("appHasFocus"));
        App.idle();
        assertEquals(List.of("false", "true"), values("appHasFocus"));
        assertEquals("true", QtSide.last("adInterstitialAvailable"));
        assertTrue(Interstitial.isAvailable("557292"));
    }

    @Test public void anUnfilledInterstitialReportsFalseAndRetries() throws Exception {
        App.start();
        // unfillNextRequest makes the first load fail, which is reported as false. Idling 60000 ms
        // then lets a later retry run and report true.
        Interstitial.unfillNextRequest();
        MyFyber.initAds();
        App.answerConsent(DialogInterface.BUTTON_POSITIVE);
        assertEquals("false", QtSide.last("adInterstitialAvailable"));
        App.idle(60000);
        assertEquals("true", QtSide.last("adInterstitialAvailable"));
    }

    @Test public void rewardedAdCompletesAndSendsOneImpressionEvent() throws Exception {
        App.startWithAds();
        List<FirebaseAnalytics.Event> events = MyAnalytics.mFirebaseAnalytics.events;
        events.clear();
        MyQtActivity.requestRewarded();
        App.idle();
        assertEquals("true", QtSide.last("adRewardedAvailable"));
        MyQtActivity.showRewarded();
        App.idle();
        // values("") counts calls recorded with an empty key: exactly one is expected, and it must
        // be named setAdRewardedCompleted.
        assertEquals(1, values("").size());
        assertEquals("setAdRewardedCompleted", QtSide.calls.stream().filter(c -> c.key().isEmpty()).findFirst().get().name());
        // Exactly one ad_impression event is expected, carrying the REWARDED format and the
        // rewarded unit's id. Once the ad is used, adRewardedAvailable ends false.
        assertEquals(1, events.size());
        Bundle params = events.get(0).params();
        assertEquals("ad_impression", events.get(0).name());
        assertEquals("REWARDED", params.getString("ad_format"));
        assertEquals("557293", params.getString("ad_unit_name"));
        assertEquals("false", QtSide.last("adRewardedAvailable"));
    }

    @Test public void zeroVolumeMutesAds() throws Exception {
        App.start();
        MyQtActivity.setAdVolume(0f);
        // a_3.a records the flag in a_3.muted: a volume of 0f must set it and 1f must clear it.
        assertTrue(a_2.a_3.muted);
        MyQtActivity.setAdVolume(1f);
        assertFalse(a_2.a_3.muted);
    }
}
