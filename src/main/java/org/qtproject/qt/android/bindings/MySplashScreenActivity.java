/*
 * Shows a full-screen splash image named in the activity's meta-data, then hands over to
 * MyQtActivity. onCreate picks the portrait or landscape drawable by comparing display height and
 * width, falls back to a generic key, and waits for the first draw before calling startMain. With
 * no drawable, or on any exception, it calls startMain at once. startMain waits 40 ms, starts
 * MyQtActivity and finishes the splash.
 */
package org.qtproject.qt.android.bindings;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

public class MySplashScreenActivity extends Activity{

    /**
     * Main-looper handler, so the delayed start runs on the UI thread.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Set in onCreate; the draw listener and the catch block call startMain through it.
     */
    public static MySplashScreenActivity m_instance =null;

    @Override protected void onCreate(Bundle savedInstanceState)
    {

        super.onCreate(savedInstanceState);
        m_instance = this;

        try
        {
            ActivityInfo ai = getPackageManager().getActivityInfo(getComponentName(), PackageManager.GET_META_DATA);
            String drawableKey= "android.app.splash_screen_drawable";

            DisplayMetrics displayMetrics = new DisplayMetrics();
            Display display = MySplashScreenActivity.this.getWindowManager().getDefaultDisplay();
            display.getMetrics(displayMetrics);

            // Height strictly greater than width means portrait: 1080 x 2400 picks the portrait
            // key, while a square display picks landscape.
            String orientationKey=(displayMetrics.heightPixels > displayMetrics.widthPixels)?"android.app.splash_screen_drawable_portrait":"android.app.splash_screen_drawable_landscape";

            // Prefer the orientation-specific drawable, fall back to the generic one
            if (ai.metaData.containsKey(orientationKey)) { drawableKey=orientationKey; }

            if (ai.metaData.containsKey(drawableKey)) {

            int idDrawable = ai.metaData.getInt(drawableKey);

            ImageView imageView = new ImageView(this);
            imageView.setImageDrawable(getResources().getDrawable(idDrawable, getTheme()));
            // FIT_XY stretches the image over the whole window without keeping its aspect ratio.
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            setContentView(imageView);
            Log.d("Bubble Buster: Android","m_splashScreen created and set!");

            // Switching waits for a draw pass, so the splash image has been drawn before
            // MyQtActivity starts.
            // Only the first draw starts it; later draws of the splash start nothing more.
            getWindow().getDecorView().getRootView().getViewTreeObserver().addOnDrawListener(new ViewTreeObserver.OnDrawListener() {
                private boolean started = false;

                @Override
                public void onDraw() {
                    Log.d("Bubble Buster: Android","onDraw");
                    if (started) return;
                    started = true;
                    m_instance.startMain();}
            });
            }
            // Meta-data without a splash drawable shows no splash and starts MyQtActivity directly.
            else { startMain(); }

        }

        catch (Exception e)
        {
            e.printStackTrace();
            Log.d("Bubble Buster: Android","m_splashScreen NOT created and set!");
            // Missing meta-data also throws and ends up here, so the app still starts, only
            // without a splash.
            m_instance.startMain();
        }


    }

    public void startMain() {

       handler.postDelayed(new Runnable() { public void run() { // Short delay before switching to the Qt activity
          Intent intent = new Intent(MySplashScreenActivity.this, MyQtActivity.class);
          // CLEAR_TOP closes any activities above an existing MyQtActivity in the task,
          // NO_ANIMATION suppresses the transition, and finish removes the splash so Back does not
          // return to it.
          intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
          startActivity(intent);
          finish();
      } }
      ,40);
    }
}
