/*
 * Bridges the game's native code to Android services through one activity whose constructor stores
 * itself in m_instance, which every static method then relies on. The static methods push their
 * results to native code through the native setAppProperty_* setters as named properties such as
 * InternetOn, insetLeft or hasHaptic, and several of them post their work to the UI thread first.
 * Ad calls are forwarded to MyFyber and consent calls to MyCMP, gated by flags those classes keep.
 * The lifecycle overrides forward pause, resume and stop to MyFyber and billing, and reapply the
 * splash drawable as window background on creation and on configuration change. They also end the
 * process on destroy, or after a pause once aboutToQuit has been flagged.
 */
package org.qtproject.qt.android.bindings;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Insets;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.DisplayCutout;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.view.WindowMetrics;

import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;

public class MyQtActivity extends QtActivity
{
    // Pause
    private static final Handler handler = new Handler(Looper.getMainLooper());

    // Ads
    public static float myVolume = 0.5f;
    /**
     * Set by the first requestBanner call, so the banner is requested only once while this stays
     * true.
     */
    public static boolean wasBannerRequested = false;

    // Background theme:
    public static ViewGroup viewGroup = null;

    /**
     * Guards reportFullyDrawnFunc so reportFullyDrawn is issued only once while this stays true.
     */
    public static boolean isFullyDrawn = false;
    /**
     * Set by aboutToQuit; onPause reads it to finish the task and end the process instead of just
     * pausing.
     */
    public static boolean isAboutToQuit = false;

    /**
     * Set by the constructor; every static method dereferences it, so none of them may run before
     * the activity has been constructed.
     */
    public static MyQtActivity m_instance = null;
    /**
     * Bundle passed to the latest onCreate, held in a static field.
     */
    public static Bundle mySavedInstanceState = null;

    public MyQtActivity() { m_instance = this; }
    /**
     * These are implemented in native code; the property setters pass a key with a typed value and
     * carry results back, for example InternetOn or insetTop.
     */
    public native static void setAdRewardedCompleted();
    public native static void setAdBannerClicked();
    public native static void setAppProperty_Bool(String key, boolean value);
    public native static void setAppProperty_Float(String key, float value);
    public native static void setAppProperty_Int(String key, int value);
    public native static void setShowOkDialogFor(String key, String title, String message);

    public static void aboutToQuit()
    {
        // The flag is set before MyFyber shuts down, so the next onPause performs a full exit.
        isAboutToQuit = true;
        Log.d("Bubble Buster: Android","............................ aboutToQuit");
        MyFyber.aboutToQuit();
    }

    public static void askReview() {
        // Two asynchronous steps: requestReviewFlow fetches a ReviewInfo, and launchReviewFlow
        // starts only if that request succeeded; a failed request ends silently and nothing is
        // reported back.
        final ReviewManager reviewManager =  ReviewManagerFactory.create(m_instance);
        Task<ReviewInfo> request = reviewManager.requestReviewFlow();
        request.addOnCompleteListener(task ->
        {
            // Launching the flow is posted to the UI thread, where the activity-bound call runs.
            m_instance.runOnUiThread(new Runnable() {
                public void run() {
                    if (task.isSuccessful()) {
                        // We can get the ReviewInfo object
                        ReviewInfo reviewInfo = task.getResult();
                        Task<Void> flow = reviewManager.launchReviewFlow(m_instance, reviewInfo);

                        // The review flow has finished.
                        flow.addOnCompleteListener(task2 -> {});
                    }
                }
            });
        });
    }


    public static void checkCapabilities()
    {
        // hasHaptic is sent only when a vibrator exists; it is never sent as false here.
        m_instance.runOnUiThread(new Runnable() { public void run() {


            // get Android OS
            setAppProperty_Int("Android_SDK_INT",Build.VERSION.SDK_INT);

            // Also fills the shared mVibrator field, which prepareForVibrate later fetches again.
            mVibrator = (Vibrator)m_instance.getSystemService(Context.VIBRATOR_SERVICE);
            if( ( null != mVibrator ) && ( mVibrator.hasVibrator() ) ) {
                setAppProperty_Bool("hasHaptic",true);}


        } });
    }


    public static void checkInternetConnection()
    {
        m_instance.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    ConnectivityManager connMgr = (ConnectivityManager) m_instance.getSystemService(Context.CONNECTIVITY_SERVICE);
                    // No active network is reported as InternetOn false; otherwise the result is
                    // whether that network claims the INTERNET capability, which does not mean the
                    // connection has been validated.
                    Network activeNetwork = connMgr.getActiveNetwork();
                    if( activeNetwork == null ) {
                        setAppProperty_Bool("InternetOn", false);
                    } else {
                        NetworkCapabilities networkCapabilities = connMgr.getNetworkCapabilities(activeNetwork);
                        setAppProperty_Bool("InternetOn", networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET));
                    }
                } catch (Throwable e) {
                    // Any failure, including a null capabilities object, reports the network as
                    // on.
                    setAppProperty_Bool("InternetOn",true); // on Exception, just say the net is on for now
                    Log.d( "Bubble Buster: Android", "- Failed to checkInternetConnection ", e);
                }
                // Cleared after InternetOn on every path, so a caller waiting on checkIC_Pending
                // sees a fresh InternetOn once it turns false.
                setAppProperty_Bool("checkIC_Pending",false);
            }
        });
    }

    /**
     * Runs on the calling thread and reports left and top insets in pixels; below API 28 both stay
     * 0. On 28 and 29 they come from the cutout's safe insets, and on 30 or newer from the
     * navigation bars and cutout together, ignoring visibility so a hidden bar still counts.
     * Example: on API 29, a top cutout 80 px tall gives insetTop 80 and insetLeft 0.
     */
    public static void computeInsets() {
      WindowManager windowManager = m_instance.getWindowManager();

      int dL = 0; // left
      int dT = 0; // top

      if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ) {

        if( Build.VERSION.SDK_INT < Build.VERSION_CODES.R ) {

          // Android 9 and 10: safe insets of the display cutout
          try {
            DisplayCutout cutout = windowManager.getDefaultDisplay().getCutout();
            // A cutout with no bounding rects is treated as none, and dT keeps its initial 0.
            if (cutout == null || cutout.getBoundingRects().size() <= 0) {
              dL = 0;}
            else {
              dL = cutout.getSafeInsetLeft();
              dT = cutout.getSafeInsetTop();}
          } catch (Throwable e) { Log.d("Bubble Buster: Android", "- Failed to getCutout"); }

        }

        else {

          // Android 11 and newer: navigation bar and cutout insets
          m_instance.getDisplay();
          WindowMetrics windowMetrics = windowManager.getCurrentWindowMetrics();
          WindowInsets windowInsets = windowMetrics.getWindowInsets();
          // OR-ing the type masks yields, per side, the largest inset of the combined types.
          Insets totalInsetsF = windowInsets.getInsetsIgnoringVisibility(
              WindowInsets.Type.navigationBars()
              | WindowInsets.Type.displayCutout());

          dL = totalInsetsF.left;
          dT = totalInsetsF.top;
        }

      }

      // Both values are always sent, zeros included, so the native side gets a fresh pair on each
      // call.
      setAppProperty_Int("insetLeft",dL);
      setAppProperty_Int("insetTop",dT);

    } // computeInsets

    /**
     * Only logs the SDK level; nothing is hidden here.
     */
    public static void hideAndroidSplashScreen()
    {
        Log.d("Bubble Buster: Android","............................ hideAndroidSplashScreen " + Build.VERSION.SDK_INT);
    }

    /**
     * Classifies by physical diagonal: each side in inches is pixels divided by that axis's dpi,
     * the two are combined by Pythagoras, and 6.8 in or more counts as a tablet. Example: 1080 x
     * 2400 px at 400 dpi gives 2.7 and 6.0 in, a diagonal of about 6.58, so false; 1600 x 2560 at
     * 320 dpi gives 5 and 8 in, about 9.43, so true. Any failure returns false.
     */
    public static boolean isTablet()
    {
        boolean assume_is_phone = false;
        try
        {
            DisplayMetrics dm = m_instance.getResources().getDisplayMetrics();
            float widthInches = dm.widthPixels/dm.xdpi;
            float heightInches = dm.heightPixels/dm.ydpi;
            double screenSize = Math.sqrt( Math.pow(widthInches,2) + Math.pow(heightInches,2) );

            Log.d("Bubble Buster: Android","{ screenSize:"+screenSize+" }");

            return (screenSize>=6.8); // screen diagonal in inches

        } catch(Throwable e) { Log.d( "Bubble Buster: Android", "- Failed to compute screen size ", e);  }

        return assume_is_phone;
    }
  
    public static void openSettingsForTTS() {
       m_instance.runOnUiThread(new Runnable() { public void run() {
          try
          {
             // If no activity handles this action, startActivity throws and the failure is only
             // logged.
             Intent i = new Intent();
             i.setAction("com.android.settings.TTS_SETTINGS");
             i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
             m_instance.startActivity(i);
          } catch( Throwable e ) { Log.d( "Bubble Buster: Android", "- Failed to openSettingsForTTS"); }
       }});
    }
  
    // Haptic
    static Vibrator mVibrator=null;
    /**
     * Set by prepareForVibrate when the device has a vibrator; vibrate returns without effect
     * while it is false.
     */
    private static boolean isPreparedForVibrate = false;
    /**
     * Fetches the vibrator service again on every call and stores it in mVibrator for vibrate.
     */
    public static void prepareForVibrate()
    {
        mVibrator = (Vibrator)m_instance.getSystemService(Context.VIBRATOR_SERVICE);
        if( mVibrator.hasVibrator() ) {
           isPreparedForVibrate = true; }
    }

    public static void reportFullyDrawnFunc()
    {
      m_instance.runOnUiThread(new Runnable() { public void run() {
        // The check and the set both run on the UI thread, so calls from any thread still issue
        // reportFullyDrawn only once.
        if (isFullyDrawn==false) {
          Log.d("Bubble Buster: Android","............................ reportFullyDrawnFunc");
          m_instance.reportFullyDrawn();
          isFullyDrawn = true;}
        
      }});
    }

    public static void requestBanner()
    {
      // The flag is set after the check on every call, so only the first call reaches MyFyber.
      if (wasBannerRequested==false) {
         MyFyber.requestFyberBanner(); }
      wasBannerRequested = true;
    }

    public static void requestRewarded() {
       // A rewarded ad is requested only while none has been received, and both show methods act
       // only once MyFyber reports a received ad, so calls with nothing loaded do nothing.
       if (MyFyber.wasFyberRewardedReceived==false) {
          MyFyber.requestFyberRewarded(); }
    }

    public static void showInterstitial() {
       if (MyFyber.wasFyberInterstitialReceived==true) {
          MyFyber.showFyberInterstitial(); }
    }

    public static void showRewarded() {
       if (MyFyber.wasFyberRewardedReceived==true) {
          MyFyber.showFyberRewarded(); }
    }

    /**
     * MyFyber is always told first; when DO_CHECK_FOR_CONSENT is on, MyCMP is also asked for
     * consent unless it has already been given.
     */
    public static void requestPersonalizedAdsPermission() {
        MyFyber.requestPersonalizedAdsPermission();
        if (MyConstants.DO_CHECK_FOR_CONSENT == true) {
          if (MyCMP.doInitAds_ConsentGiven==false) {
              MyCMP.getConsent(); } }
    }

    /**
     * Clearing doInitAds_ConsentGiven makes the next requestPersonalizedAdsPermission ask MyCMP
     * again.
     */
    public static void revokePersonalizedAdsPermission() {
      MyFyber.revokePersonalizedAdsPermission();
      if (MyConstants.DO_CHECK_FOR_CONSENT == true) {
        MyCMP.revokeConsent();
        MyCMP.doInitAds_ConsentGiven = false;}
    }

    public static void setAdVolume( float volume ) {
        myVolume = volume;
        MyFyber.setFyberAdVolume( volume );
    }

    public static void setScreenOrientation( final int screenOrientation ) {
      Log.d("Bubble Buster: Android","............................ setScreenOrientation");
      // screenOrientation is passed unchanged to setRequestedOrientation on the UI thread.
      m_instance.runOnUiThread(new Runnable() { public void run() {
        m_instance.setRequestedOrientation(screenOrientation); }});
    }

    public static void shareApp( final String shareTo, final String title, final String message ) {
       m_instance.runOnUiThread(new Runnable() { public void run() {

         Intent sendIntent = new Intent();
         sendIntent.setAction(Intent.ACTION_SEND);
         sendIntent.putExtra(Intent.EXTRA_SUBJECT, title);
         sendIntent.putExtra(Intent.EXTRA_TEXT, message);
         sendIntent.setType("text/plain");

         // The chooser lets the user pick the target app; a null title uses the platform's default
         // heading.
         Intent shareIntent = Intent.createChooser(sendIntent, null);
         m_instance.startActivity(shareIntent);
        }});
    }

    public static void showBannerAd(boolean show, float s_x, float s_y, float s_w, float s_h) {
       MyFyber.showFyberBannerAd(show,s_x,s_y,s_w,s_h);
    }

    public static void updateQtAdStatus(int adNum) { // 0=ALL, 1=Banner, 2=Interstitial, 3=Rewarded

       // Nothing is reported unless both MyFyber and this activity have instances. adNum 0 updates
       // all three availability properties, 1 to 3 update one each, and any other value updates
       // none; for example adNum 2 sends only adInterstitialAvailable.
       m_instance.runOnUiThread(new Runnable() { public void run() { if (MyFyber.m_instance != null) { if (m_instance != null) {

         if (adNum==0 || adNum==1) {
            setAppProperty_Bool("adBannerAvailable",MyFyber.wasFyberBannerReceived); }

         if (adNum==0 || adNum==2) {
            setAppProperty_Bool("adInterstitialAvailable",MyFyber.wasFyberInterstitialReceived); }

         if (adNum==0 || adNum==3) {
            setAppProperty_Bool("adRewardedAvailable",MyFyber.wasFyberRewardedReceived); }

       }}}});
    }

    public static void vibrate( String hapticType, int hapticLevel )
    {
       // Looks up the vibrator again on every call; if none has been found, the call ends here.
       prepareForVibrate();
       if (isPreparedForVibrate == false) {return;}

       try
       {
          // compareTo equal to 0 is an exact string match, so an unknown type plays nothing, and a
          // null type throws into the catch below. basic maps levels 1, 2 and 3 to one pulse of
          // 40, 70 or 150 ms at amplitude 6, 8 or 10 out of 255, and other levels play nothing;
          // repeat index -1 plays the waveform once.
          if( hapticType.compareTo("basic") == 0 ) {
             if (hapticLevel==1) { mVibrator.vibrate( VibrationEffect.createWaveform( new long[]{ 40  },  new int[]{ 6 }, -1 ) ); }
             if (hapticLevel==2) { mVibrator.vibrate( VibrationEffect.createWaveform( new long[]{ 70  },  new int[]{ 8 }, -1 ) ); }
             if (hapticLevel==3) { mVibrator.vibrate( VibrationEffect.createWaveform( new long[]{ 150 },  new int[]{ 10}, -1 ) ); }
          }

          if( hapticType.compareTo("select") == 0 ) {
             mVibrator.vibrate( VibrationEffect.createOneShot(50, VibrationEffect.DEFAULT_AMPLITUDE));}

          if( hapticType.compareTo("success") == 0 ) { 
              // Each pattern is a pulse, a 100 ms silent gap at amplitude 0, then a second pulse.
              // success runs 50 ms at 10 then 150 ms at 6, error reverses it to 150 ms at 6 then
              // 50 ms at 10, and warning uses even 100 ms segments at 10 then 6.
              mVibrator.vibrate( VibrationEffect.createWaveform( new long[]{ 50,  100, 150 },  new int[]{ 10, 0, 6 }, -1 ) ); }
          if( hapticType.compareTo("error") == 0 ) { 
              mVibrator.vibrate( VibrationEffect.createWaveform( new long[]{ 150,  100, 50 },  new int[]{ 6, 0, 10 }, -1 ) ); }
          if( hapticType.compareTo("warning") == 0 ) { 
              mVibrator.vibrate( VibrationEffect.createWaveform( new long[]{ 100,  100, 100 },  new int[]{ 10, 0, 6 }, -1 ) ); }

       }
       catch(Exception ex)
       {
          Log.d("Bubble Buster: Android","............................ vibrate FAILED ");
       }
    }

    @Override public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        Log.d("Bubble Buster: Android","............................ ActivityResult");
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        Log.d("Bubble Buster: Android","............................ onConfigurationChanged");

        // Background theme:
        setMyBackgroundTheme();
    }

    @Override public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Log.d("Bubble Buster: Android","............................ onCreate");
        new MyAnalytics(this);
        new MyGoogleInApp();

        // Handle Splash Screen:
        mySavedInstanceState = savedInstanceState;
        setMyBackgroundTheme();

    }

    @Override public View onCreateView(String name, Context context, AttributeSet attrs)
    {
       View view = super.onCreateView(name, context, attrs);

       if (MyConstants.DO_REQUIRE_KEEP_SCREEN_ON) {
         // Runs on every view inflation; adding a flag that is already set has no further effect.
         m_instance.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); }

       return view;
    }

    @Override public void onDestroy()
    {
        Log.d("Bubble Buster: Android","............................ Destroy " + Build.VERSION.SDK_INT);
        // Each helper is shut down only if its instance exists, so a helper that never started is
        // skipped.
        if (MyGooglePlayGameServices.m_instance != null) { MyGooglePlayGameServices.onStop();}
        if (MyFyber.m_instance != null) { MyFyber.aboutToQuit(); }

        if (MyGoogleInApp.m_instance != null) {
            MyGoogleInApp.billingDataSource.destroy();}

       // Killing the process discards all static state of this class, so a later launch starts
       // with fresh flags.
       m_instance.runOnUiThread( new Runnable() { @Override public void run()
       {
          Log.d("Bubble Buster: Android","MyQtActivity.onDestroy() - DONE ");
          android.os.Process.killProcess(android.os.Process.myPid());}
        });

        super.onDestroy();
    }

    @Override public void onPause()
    {

        Log.d("Bubble Buster: Android","............................ Pause");
        super.onPause();
        MyFyber.onPause();
        // When quitting was requested, the task is finished and removed from recents, and the
        // handler kills the process 4000 ms later if it is still alive.
        if (isAboutToQuit==true) {
          Log.d("Bubble Buster: Android","............................ Pause(isAboutToQuit)");
          finishAndRemoveTask();

          // Kill the process if it is still alive after 4 seconds
          handler.postDelayed(new Runnable() { public void run() {
            android.os.Process.killProcess(android.os.Process.myPid()); }
            }, 4000);

        }
    }

    @Override public void onResume()
    {
        super.onResume();
        Log.d("Bubble Buster: Android","............................ Resume");
        // refreshBillingDataSource runs first, so resume is called on the data source it leaves in
        // place.
        if (MyGoogleInApp.m_instance != null) {
            MyGoogleInApp.refreshBillingDataSource();
            MyGoogleInApp.billingDataSource.resume();}
        MyFyber.onResume();

    }


    @Override protected void onSaveInstanceState(Bundle outState) {
       super.onSaveInstanceState(outState);
       Log.d("Bubble Buster: Android","............................ OnSaveInstanceState");
    }

    @Override public void onStop()
    {
        Log.d("Bubble Buster: Android","............................ Stop");
        super.onStop();
        MyFyber.onStop();
    }

    /**
     * Reads this activity's meta-data for the splash drawable of the orientation that
     * MyFyber.isPortrait reports, and sets it as the root view's background. A missing key makes
     * Bundle.getInt return 0, which clears the background; missing meta-data and other failures
     * are caught and only printed.
     */
    public void setMyBackgroundTheme()
    {
       m_instance.runOnUiThread(new Runnable() { public void run() { try {
           int resourceId=0;
           ActivityInfo ai = m_instance.getPackageManager().getActivityInfo(MyQtActivity.this.getComponentName(), PackageManager.GET_META_DATA);
           Bundle bundle = ai.metaData;
           String drawableKey=MyFyber.isPortrait()?"android.app.splash_screen_drawable_portrait":"android.app.splash_screen_drawable_landscape";
           resourceId = bundle.getInt(drawableKey);
           View rootView = m_instance.getWindow().getDecorView().getRootView();
           if (rootView instanceof ViewGroup) {
              viewGroup=(ViewGroup)rootView;
              viewGroup.setBackgroundResource(resourceId); }
       } catch (Exception e) { e.printStackTrace(); } } });
    }

}
