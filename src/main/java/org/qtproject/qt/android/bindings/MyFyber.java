/*
 * Runs FairBid banner, interstitial and rewarded ads for the Qt activity, with all state held in
 * static fields. initAds builds the single MyFyber instance once the consent check allows it. The
 * constructor applies consent, passes a mediation listener into the SDK chain, creates the
 * interstitial and, if the activity asked for one, the banner. Each ad type's listener sets or
 * clears its was...Received flag and reports through MyQtActivity.updateQtAdStatus, and the show
 * methods check availability before showing. Qt sends the banner area through showFyberBannerAd,
 * and positionFyberBannerAd scales and moves the container on the UI thread. Nearly every method
 * dereferences MyQtActivity.m_instance, so the activity must exist first.
 */
package org.qtproject.qt.android.bindings;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.fyber.fairbid.ads.Banner;
import com.fyber.fairbid.ads.ImpressionData;
import com.fyber.fairbid.ads.Interstitial;
import com.fyber.fairbid.ads.Rewarded;
import com.fyber.fairbid.ads.banner.BannerError;
import com.fyber.fairbid.ads.banner.BannerListener;
import com.fyber.fairbid.ads.banner.BannerOptions;
import com.fyber.fairbid.ads.interstitial.InterstitialListener;
import com.fyber.fairbid.ads.mediation.MediatedNetwork;
import com.fyber.fairbid.ads.mediation.MediationStartedListener;
import com.fyber.fairbid.ads.rewarded.RewardedListener;
import com.fyber.fairbid.user.UserInfo;

public class MyFyber
{
	/**
	 * Single instance, set only by initAds. The onShow callbacks of all three listeners log
	 * revenue through it via adRevenuePaid.
	 */
	public static MyFyber m_instance                      = null;
	/**
	 * Set at the end of the constructor. requestFyberBanner builds a banner only once this is
	 * true.
	 */
	public static boolean wasFyberInitialized             = false;
	/**
	 * The three ready flags become true in onLoad or onAvailable. They become false when a new
	 * request starts, or on an error, an unavailable result or a hide.
	 */
	public static boolean wasFyberBannerReceived          = false;
	public static boolean wasFyberInterstitialReceived    = false;
	public static boolean wasFyberRewardedReceived        = false;

	/**
	 * Written only by the banner's onShow, from the impression data.
	 */
	public static String bannerRenderingSdk          = "";

	/**
	 * Any value below 0.01 counts as muted, both in the constructor and in setFyberAdVolume.
	 */
	public static float myVolume					 = 0.5f;
	/**
	 * Container the SDK places the banner into. Null means no banner exists, and most banner
	 * methods return early on it.
	 */
	public static FrameLayout bannerView             = null;
	/**
	 * Root view of the window, set in createAdBanner. The container is added to it on the first
	 * successful load.
	 */
	private static ViewGroup viewGroup               = null;
	/**
	 * Prevents a second addView of the same container. aboutToQuit resets it together with
	 * bannerView.
	 */
	private static boolean wasAdBannerAddedToLayout  = false;
	/**
	 * Kept so aboutToQuit can remove this exact listener instance.
	 */
	private static ViewTreeObserver.OnGlobalLayoutListener bannerLayoutListener = null;
	/**
	 * Last area sent by Qt, in pixels. With the negative defaults, the translation moves the
	 * banner left and up by its own default size until Qt sends a real area.
	 */
	private static float bannerX          = -320.0f;
	private static float bannerY          = -50.0f;
	private static float bannerWidth      = 320.0f;
	private static float bannerHeight     = 50.0f;

    /**
     * Reset to zero on each successful load. Only the interstitial counter is compared with
     * allowedRetries.
     */
    private static int mBannerViewRetries        = 0;
    private static int mInterstitialAdRetries    = 0;
    private static int mRewardedAdRetries        = 0;
    /**
     * Traced: after failures 1, 2 and 3 the interstitial retries after 1, 2 and 3 minutes. On the
     * 4th failure the counter is 4 > 3, so no retry is scheduled until onAvailable resets it.
     */
    private static int allowedRetries            = 3;
    //FYBER
	private static RewardedListener fyberRewardedAdListener         = null;
	/**
	 * Stays null until createInterstitial runs. showFyberInterstitial treats null as "not set up
	 * yet".
	 */
	private static InterstitialListener fyberInterstitialListener   = null;

	/**
	 * Both are refreshed on every setUpMetrics call, and isPortrait triggers that call each time.
	 */
	public static Display display = null;
	public static DisplayMetrics outMetrics = null;
	/**
	 * Example from setUpMetrics: a 1080x2340 phone gives width 1080 and height 1080*50/320 = 168.
	 * A 1600x2560 tablet gives 1600 and 1600*0.125 = 200.
	 */
	public static int finalAdWidth = 320;
	public static int finalAdHeight = 50;
	/**
	 * Example: 2340/1080 ≈ 2.17 is greater than 16/9 ≈ 1.78, so this is true.
	 */
	public static boolean isDeviceWithRoundedCorners = false;
	// The last consent given through setConsent. Until the player answers it stays true.
	private static boolean consentGiven = true;

	//
	// Initialize ADs
	//
    public MyFyber() {
        // Must run before createAdBanner, which reads outMetrics.density directly.
        MyFyber.setUpMetrics();
        
        // Consent is set before any ad is created or requested below. A refusal given before ads
        // start stays in force.
        setConsent(MyFyber.consentGiven);
        
        // Only logs each mediated network's start result.
        MediationStartedListener fyberMediationListener = new MediationStartedListener() {
            @Override
            public void onNetworkFailedToStart(MediatedNetwork network, String failureMessage) {
                Log.d("Bubble Buster: Android", String.format("onNetworkFailedToStart (%s,%s,%s)", network.getName(), network.getVersion(), failureMessage));
            }

            @Override
            public void onNetworkStarted(MediatedNetwork network) {
                Log.d("Bubble Buster: Android", String.format("onNetworkStarted (%s,%s)", network.getName(), network.getVersion()));
            }
        };
        
		// Mute ads when the app volume is (almost) zero
		com.fyber.a_2.a_3.a(MyFyber.myVolume < 0.01f);
        
        // The mediation listener built above and the activity are both passed into this chain
        // before any ad is created.
        com.fyber.a_2.b("YOUR_FYBER_APP_ID").e().d().m(fyberMediationListener).k(MyQtActivity.m_instance);
        
        // The interstitial is always set up here. The rewarded ad is created only on demand,
        // through requestFyberRewarded.
        createInterstitial();
        // Without this flag no banner is made now, and requestFyberBanner can create it later.
        if (MyQtActivity.wasBannerRequested)
        {
            createAdBanner();
        }

        // Set only after setup, so requestFyberBanner stays a no-op while construction is still
        // running.
        MyFyber.wasFyberInitialized = true;
    }

	//
	// Create Interstitial AD
	//
	public static void createInterstitial() {
	    // Each call replaces the listener and sends a new request.
	    fyberInterstitialListener = new InterstitialListener() {
	        @Override
	        public void onAvailable(String placement) {
	            Log.d("Bubble Buster: Android", "onAvailable -> Fyber Interstitial");
	            // Resetting the counter makes the next failure start again at a one-minute delay.
	            MyFyber.mInterstitialAdRetries = 0;
	            MyFyber.wasFyberInterstitialReceived = true;
				MyQtActivity.updateQtAdStatus(2);
	        }

	        @Override
	        public void onClick(String placement) {
	            Log.d("Bubble Buster: Android", "onAdClicked -> Fyber  Interstitial");
	        }

	        @Override
	        public void onHide(String placement) {
	            Log.d("Bubble Buster: Android", "onHide -> Fyber  Interstitial");
	            // showFyberInterstitial cleared the focus flag before showing. It is restored on
	            // the UI thread here and after a show failure.
	            MyQtActivity.m_instance.runOnUiThread(new Runnable() {
	                @Override
	                public void run() {
	                    MyQtActivity.setAppProperty_Bool("appHasFocus",  true);
	                }
	            });
	            // Requests the next ad as soon as this one closes, so one is cached for the next
	            // show.
	            MyFyber.loadInterstitial(); //Cache next AD
	        }

	        @Override
	        public void onRequestStart(String placement, String impressionId) {
	            Log.d("Bubble Buster: Android", String.format("onRequestStart (%s,%s)-> Fyber  Interstitial", placement, impressionId));
	        }

	        @Override
	        public void onShow(String placement, ImpressionData impressionData) {
	            Log.d("Bubble Buster: Android", "onShow -> Fyber  Interstitial");
	            MyFyber.m_instance.adRevenuePaid(impressionData);
	        }

	        @Override
	        public void onShowFailure(String placement, ImpressionData impressionData) {
	            Log.d("Bubble Buster: Android", String.format("onShowFailure (%s) -> Fyber  Interstitial", impressionData.getJsonString()));
	            
				MyQtActivity.m_instance.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						MyQtActivity.setAppProperty_Bool("appHasFocus",  true);
					}
				});
				MyFyber.loadInterstitial(); //Cache next AD
				
			}

	        @Override
	        public void onUnavailable(String placement) {
	            Log.d("Bubble Buster: Android", "onUnavailable -> Fyber  Interstitial");
	            // Qt is told the interstitial is not ready before any retry is scheduled.
	            MyFyber.wasFyberInterstitialReceived = false;
	            MyQtActivity.updateQtAdStatus(2);
	            
				MyFyber.mInterstitialAdRetries++;

				// Once the cap is exceeded, only a later loadInterstitial call can bring the ad
				// back.
				if (MyFyber.mInterstitialAdRetries > MyFyber.allowedRetries)
					return;
				
				// Retry after a delay that grows by one minute per attempt
				new CountDownTimer(60000 * MyFyber.mInterstitialAdRetries, 60000 * MyFyber.mInterstitialAdRetries - 5000) {
					// The tick interval is the total minus 5 seconds, so only onFinish matters.
					// Example: retry 2 gives 120000 ms total with a 115000 ms tick.
					@Override
					public void onTick(long l) {
					}

					@Override
					public void onFinish() {
						MyFyber.loadInterstitial();
					}

				}.start();
			}

		};

	    // Setting a new listener replaces the previous one, so only the newest listener gets
	    // callbacks.
	    Interstitial.setInterstitialListener(fyberInterstitialListener);
	    MyFyber.loadInterstitial();
	}

	//
	// Create Rewarded AD
	//
	public static void createRewarded() {
		Log.d("Bubble Buster: Android", "createRewarded -> Fyber Rewarded");
		// Built once, from the first requestFyberRewarded call. Later requests only reload.
		fyberRewardedAdListener = new RewardedListener() {

			@Override
			public void onAvailable(String placement) {
				Log.d("Bubble Buster: Android", "onAvailable -> Fyber Rewarded");
				MyFyber.mRewardedAdRetries = 0;
				MyFyber.wasFyberRewardedReceived = true;
				MyQtActivity.updateQtAdStatus(3);
			}

			@Override
			public void onClick(String placement) {
				// A click clears the focus flag. onHide sets it back.
				MyQtActivity.m_instance.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Log.d("Bubble Buster: Android", "onAdClicked -> Fyber Rewarded");
						MyQtActivity.setAppProperty_Bool("appHasFocus",  false);
					}
				});
			}

			@Override
			public void onCompletion(String placement, boolean userReceivedReward) {
				// The reward goes to Qt only when the SDK reports userReceivedReward as true.
				// Closing the ad early grants nothing.
				MyQtActivity.m_instance.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Log.d("Bubble Buster: Android", String.format("onCompletion (%s) -> Fyber  Rewarded", userReceivedReward));
						if (userReceivedReward) {
							MyQtActivity.setAdRewardedCompleted();
						}
					}
				});
			}

			@Override
			public void onHide(String placement) {
				// No new request is sent on hide. The next rewarded ad waits for
				// requestFyberRewarded.
				MyQtActivity.m_instance.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Log.d("Bubble Buster: Android", "onAdHidden -> Fyber Rewarded");
						MyQtActivity.setAppProperty_Bool("appHasFocus",  true);
						MyFyber.wasFyberRewardedReceived = false;
						MyQtActivity.updateQtAdStatus(3);
					}
				});
			}

			@Override
			public void onRequestStart(String placement, String impressionId) {
				Log.d("Bubble Buster: Android", String.format("onRequestStart (%s,%s)-> Fyber Rewarded", placement, impressionId));
			}

			@Override
			public void onShow(String placement, ImpressionData impressionData) {
				Log.d("Bubble Buster: Android", "onShow -> Fyber Rewarded");
				MyFyber.m_instance.adRevenuePaid(impressionData);
			}

			@Override
			public void onShowFailure(String placement, ImpressionData impressionData) {
				// Qt sees the flag cleared, but no retry is made.
				Log.d("Bubble Buster: Android", String.format("onShowFailure (%s) -> Fyber  Rewarded", impressionData.toString()));
				MyFyber.wasFyberRewardedReceived = false;
				MyQtActivity.updateQtAdStatus(3);

			}

			@Override
			public void onUnavailable(String placement) {
				Log.d("Bubble Buster: Android", "onUnavailable -> Fyber  Rewarded");
				MyFyber.wasFyberRewardedReceived = false;
				MyQtActivity.updateQtAdStatus(3);
			}
		};

		// The listener is set before the first request, so its callbacks are in place.
		Rewarded.setRewardedListener(fyberRewardedAdListener);
		loadRewarded();
	}


	/**
	 * Starts ads only after consent, when consent checking is enabled.
	 */
	public static void initAds() {
        // The second condition re-reads the flag, so if getConsent grants consent at once, the
        // instance is created in this same call. Otherwise a later initAds call is needed.
        if (MyConstants.DO_CHECK_FOR_CONSENT && !MyCMP.doInitAds_ConsentGiven) {
            MyCMP.getConsent();
        }
        if (!MyConstants.DO_CHECK_FOR_CONSENT || MyCMP.doInitAds_ConsentGiven) {
            // Guards the single instance, so repeated calls do nothing.
            if (MyFyber.m_instance == null) {
                MyFyber.m_instance = new MyFyber();
            }
        }
	}

	public static void aboutToQuit()
	{
		// Tear-down runs on the UI thread because it changes the view hierarchy.
		MyQtActivity.m_instance.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(null != MyFyber.bannerView) {
					MyFyber.bannerView.setVisibility(View.INVISIBLE);
					MyFyber.bannerView.invalidate();
					// The container is detached from the root only if it was actually added there.
					if (MyFyber.viewGroup != null && MyFyber.viewGroup.indexOfChild(MyFyber.bannerView) >= 0)
					{
						MyFyber.viewGroup.getViewTreeObserver().removeOnGlobalLayoutListener(MyFyber.bannerLayoutListener);
						MyFyber.viewGroup.removeView(MyFyber.bannerView);
						MyFyber.viewGroup.invalidate();
					}
					Banner.destroy("557291");

					// Cleared so requestFyberBanner can build a new banner later and add it to the
					// root view again.
					MyFyber.bannerView = null;
					// Clearing both values lets a later onLoad add the new container again.
					MyFyber.wasAdBannerAddedToLayout = false;
					Log.d("Bubble Buster: Android", "MyFyber.bannerView.destroy() - DONE ");
				}
			}
		});
	}

	//
	// BANNER
	//
	public static void createAdBanner() {
		// The whole build happens on the UI thread because it creates views and reads the decor
		// view.
		MyQtActivity.m_instance.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Each call makes a new container and replaces the reference to the old one.
				MyFyber.bannerView = new FrameLayout(MyQtActivity.m_instance);
				MyFyber.bannerView.setClipChildren(false);
				MyFyber.bannerView.setClipToPadding(false);
				MyFyber.bannerView.setPaddingRelative(0, 0, 0, 0);
				// Descendants cannot take focus, so the banner cannot take key focus.
				MyFyber.bannerView.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
				// Tablet in portrait gets an explicit size. Example: at density 3.0 the factor is
				// 3/1.75 ≈ 1.71, so 320x50 becomes 548x85. At density 1.5 the floor of 1.1 gives
				// 352x55.
				if (MyFyber.isPortrait() && MyQtActivity.isTablet()){
					int mScaledWidth = (int) (MyFyber.bannerWidth * Math.max(1.1f, MyFyber.outMetrics.density / 1.75f));
					int mScaledHeight = (int) (MyFyber.bannerHeight * Math.max(1.1f, MyFyber.outMetrics.density / 1.75f));
					MyFyber.bannerView.setLayoutParams(new ViewGroup.LayoutParams(mScaledWidth, mScaledHeight));
				}
				else
				{
					MyFyber.bannerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				}
				// Adaptive sizing is requested only in the same case that gets the explicit size
				// above.
				Banner.show("557291", new BannerOptions().placeInContainer(MyFyber.bannerView).setAdaptive(MyFyber.isPortrait() && MyQtActivity.isTablet()), MyQtActivity.m_instance);
				Banner.setBannerListener(new BannerListener() {
					
					@Override
					public void onLoad(String placement) {
						MyQtActivity.m_instance.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// Example: 168/1080 gives about 0.156.
								float myH_to_W_Ratio = (1.0f * MyFyber.finalAdHeight) / (1.0f * MyFyber.finalAdWidth);
								// Qt receives the expected height-to-width ratio of the ad on each
								// load.
								MyQtActivity.setAppProperty_Float("onlineBanner_HtoW_Ratio",  myH_to_W_Ratio);
								Log.d("Bubble Buster: Android", String.format("Screen Size { Width: %d, Height: %d, Density: %f} AdSize { finalAdWidth: %d, finalAdHeight: %d, H/W:%f}",
										MyFyber.outMetrics.widthPixels, MyFyber.outMetrics.heightPixels, MyFyber.outMetrics.density, MyFyber.finalAdWidth, MyFyber.finalAdHeight, myH_to_W_Ratio));
								Log.d("Bubble Buster: Android", "onAdLoaded -> Fyber Banner");
								MyFyber.mBannerViewRetries = 0;
								MyFyber.wasFyberBannerReceived = true;
								MyQtActivity.updateQtAdStatus(1);

								// The first load adds the container at the end of the root's
								// children. It is drawn after the existing children, so it sits on
								// top.
								if(!MyFyber.wasAdBannerAddedToLayout){
									if (MyFyber.viewGroup != null)
									{
										MyFyber.viewGroup.addView(MyFyber.bannerView, -1);
										MyFyber.wasAdBannerAddedToLayout = true;
									}
								}
								
								// Reapplies the last area and visibility Qt sent, now that the ad
								// has content.
								MyFyber.showFyberBannerAd(MyFyber.doShowBannerAd, MyFyber.bannerX, MyFyber.bannerY, MyFyber.bannerWidth, MyFyber.bannerHeight);
							}
						});
					}
					
					@Override
					public void onShow(String placement, ImpressionData impressionData) {
						Log.d("Bubble Buster: Android", "onAdDisplayed -> Fyber Banner " + impressionData.getRenderingSdk());
						MyFyber.bannerRenderingSdk = impressionData.getRenderingSdk();
						MyFyber.m_instance.adRevenuePaid(impressionData);
						// Content sizes are known once the ad shows, so the banner is placed
						// again.
						MyFyber.positionFyberBannerAd();
					}
					
					@Override
					public void onClick(String placement) {
						Log.d("Bubble Buster: Android", "onAdClicked -> Fyber Banner");
					}
					
					@Override
					public void onRequestStart(String placement, String impressionId) {
						Log.d("Bubble Buster: Android", String.format("onRequestStart (%s,%s)-> Fyber Banner", placement, impressionId));

					}
					
					@Override
					public void onError(String placement, BannerError error) {
						// Qt is told there is no banner. No reload is tried here.
						MyFyber.wasFyberBannerReceived = false;
						MyQtActivity.updateQtAdStatus(1);
						Log.d("Bubble Buster: Android", String.format("onAdDisplayFailed (%s) -> Fyber  Banner", error.getErrorMessage()));
					}
				});

				// If the root is not a ViewGroup, viewGroup keeps its old value and no layout
				// listener is added.
				View v = MyQtActivity.m_instance.getWindow().getDecorView().getRootView();
				if (v instanceof ViewGroup) {
				    MyFyber.viewGroup = (ViewGroup) v;
				    // Child sizes change only after layout passes, so the banner is repositioned
				    // on each pass. aboutToQuit removes the listener with the banner.
				    MyFyber.bannerView.getViewTreeObserver().addOnGlobalLayoutListener(MyFyber.bannerLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
				        @Override
				        public void onGlobalLayout() {
				            if (MyFyber.bannerView != null) {
								Log.d("Bubble Buster: Android", "-- Fyber -- BANNER SIZE ----- Height: " + MyFyber.finalAdHeight + " Width:" + MyFyber.finalAdWidth);
								MyFyber.positionFyberBannerAd();
							}
				        }
				    });
				}
				// This runs after the listener is set, so the ready flag starts false.
				loadAdBanner();
			}
		});
	}
	
	/**
	 * The three lifecycle hooks do nothing.
	 */
	public static void onPause(){

	}

	public static void onResume(){

	}

	public static void onStop(){
	    
	}
	//
	// Load Ads
	//
	public static void loadAdBanner() {
		// Without a container this call does nothing. Otherwise it only clears the flag and tells
		// Qt.
		if (null == MyFyber.bannerView) {
			return;
		}
		MyFyber.wasFyberBannerReceived = false;
		MyQtActivity.updateQtAdStatus(1);
	}

	public static void loadInterstitial() {
		// The flag is cleared before the request, so Qt sees "not ready" until onAvailable.
		MyFyber.wasFyberInterstitialReceived = false;
        
	    Interstitial.request("557292");
		MyQtActivity.updateQtAdStatus(2);
	}

	public static void loadRewarded() {
		Rewarded.request("557293");
		MyFyber.wasFyberRewardedReceived = false;
		MyQtActivity.updateQtAdStatus(3);
	}

    public static void requestFyberBanner() {
        // Only builds a banner when none exists and initialization has finished. Otherwise the
        // call does nothing.
        if (MyFyber.bannerView == null) {
            if (MyFyber.wasFyberInitialized) {
                createAdBanner();
            }
        }
    }

	public static void requestFyberRewarded() {
        Log.d("Bubble Buster: Android", "requestFyberRewarded -> Fyber Rewarded");
        // A null listener means the rewarded ad was never set up, so setup and the first load
        // happen together.
        if (MyFyber.fyberRewardedAdListener == null){
            createRewarded();
        }
        else
        {
            loadRewarded();
        }
	}

	/**
	 * Refreshes metrics on every call, which also recomputes finalAdWidth and finalAdHeight. A
	 * square screen counts as landscape.
	 */
	public static boolean isPortrait() {
		setUpMetrics();
		return MyFyber.outMetrics.heightPixels > MyFyber.outMetrics.widthPixels;
	}
	
	//
	// INTERSTITIAL
	//
    public static void showFyberInterstitial() {
		// If the listener is missing, this call only sets up or requests an ad and shows nothing.
		// Qt must call again after onAvailable.
		if (fyberInterstitialListener != null)
        {
		    Log.d("Bubble Buster: Android", "showFyberInterstitialAd");
			if (Interstitial.isAvailable("557292")){
			    // Focus is cleared just before the show. onHide or onShowFailure restores it.
			    MyQtActivity.setAppProperty_Bool("appHasFocus",  false);
				Interstitial.show("557292", MyQtActivity.m_instance);
			}
			else {
				Log.d("Bubble Buster: Android", "Interstitial ad was not ready to be shown. -> Fyber Interstitial");
			}
		}
		else
		{
            if (m_instance == null) {
                initAds();
            }
            else {
                createInterstitial();
            }
		}
	}

	//
	// REWARDED
	//
	public static void showFyberRewarded() {
        Log.d("Bubble Buster: Android", "showFyberRewarded");
		// Unlike the interstitial, there is no setup fallback here. requestFyberRewarded must have
		// run first.
		if (Rewarded.isAvailable("557293")){
		    MyQtActivity.setAppProperty_Bool("appHasFocus",  false);
			Rewarded.show("557293", MyQtActivity.m_instance);
		}
		else {
			Log.d("Bubble Buster: Android", "Rewarded ad was not ready to be shown. -> Fyber Rewarded");
		}
	}

	public static void setFyberAdVolume(float myVolume) {
		// The volume is stored even if the SDK call throws. Catching Throwable keeps this call
		// from ever throwing.
		MyFyber.myVolume = myVolume;
		boolean isMuted = myVolume < 0.01f;
		try {
			com.fyber.a_2.a_3.a(isMuted);
			Log.d("Bubble Buster: Android", "Fyber-> setAppVolume: " + MyFyber.myVolume);
		}
		catch (Throwable t) {
			Log.d("Bubble Buster: Android", "Fyber-> Failed to setFyberAdVolume ", t);
		}
	}

	//
	// Ad Visibility
	//
	private static boolean doShowBannerAd = false;
	/**
	 * Each call rebuilds outMetrics from the default display.
	 */
	public static void setUpMetrics() {
	    display = MyQtActivity.m_instance.getWindowManager().getDefaultDisplay();
	    MyFyber.outMetrics = new DisplayMetrics();
	    display.getMetrics(MyFyber.outMetrics);
	    float shortSide  = Math.min(MyFyber.outMetrics.widthPixels, MyFyber.outMetrics.heightPixels);
	    // Width is the screen's short side, at least 320. Rotation does not change it.
	    MyFyber.finalAdWidth = Math.max(320, (int) shortSide);
	    float maxSize = Math.max(MyFyber.outMetrics.widthPixels, MyFyber.outMetrics.heightPixels);
	    float minSize = Math.min(MyFyber.outMetrics.widthPixels, MyFyber.outMetrics.heightPixels);
	    float ratio = maxSize / minSize;
	    MyFyber.isDeviceWithRoundedCorners =  ratio > 16.0f / 9.0f;
	    // Height is 1/8 of the width on tablets and 50/320 on phones, at least 50.
	    MyFyber.finalAdHeight = Math.max(50, (int) (MyFyber.finalAdWidth * (MyQtActivity.isTablet() ? 1.25f / 10.0f : (50.0f / 320.0f))));
	}
	
	public static void showFyberBannerAd(boolean showModule, float x, float y, float Width, float Height) {
		Log.d("Bubble Buster: Android", "Fyber - Positioning Ad( " + x + "," + y + ") - (" + Width + "," + Height + ") (wasFyberBannerReceived:" + MyFyber.wasFyberBannerReceived + ")");
		// Returns before storing anything, so an area sent before the banner exists is not kept.
		if (null == MyFyber.bannerView) {
			return;
		}
		
		doShowBannerAd = showModule;
		bannerX      = x;
		bannerY      = y;
		bannerWidth  = Width;
		bannerHeight = Height;
		
		// The show path raises the container above its siblings first. The hide path only posts
		// positioning, which hides it.
		if (showModule) {
				MyQtActivity.m_instance.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if(null != MyFyber.bannerView) {
							if (MyFyber.viewGroup != null && MyFyber.viewGroup.indexOfChild(MyFyber.bannerView) >= 0) {
								MyFyber.viewGroup.bringChildToFront(bannerView);
							}
							
							MyFyber.positionFyberBannerAd();
						}
					}
				});
		}
		else {
			positionFyberBannerAd();
		}
	}
	
	//
	// Scales and positions the banner inside the area requested by Qt
	//
	private static void positionFyberBannerAd() {
		// Called on every layout pass, load, show and Qt update. It reads only the static geometry
		// fields.
		MyQtActivity.m_instance.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(null != MyFyber.bannerView) {
				if (doShowBannerAd) {
					
					// Keeps the container size matching the rules createAdBanner used.
					if (MyFyber.isPortrait() && MyQtActivity.isTablet()) {
						MyFyber.bannerView.getLayoutParams().width  = (int) (MyFyber.bannerWidth * Math.max(1.1f, MyFyber.outMetrics.density / 1.75f));
						MyFyber.bannerView.getLayoutParams().height = (int) (MyFyber.bannerHeight * Math.max(1.1f, MyFyber.outMetrics.density / 1.75f));
					}
					else
					{
						MyFyber.bannerView.getLayoutParams().width  = ViewGroup.LayoutParams.WRAP_CONTENT;
						MyFyber.bannerView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
					}

					int bW_1 = 0,
						bH_1 = 0,
						bW_4 = 0,
						bW_5 = 0;
					// If the container has no child yet, getChildAt returns null and throws. The
					// catch leaves both sizes at 0.
					try {
						bW_1 = MyFyber.bannerView.getChildAt(0).getWidth();
						bH_1 = MyFyber.bannerView.getChildAt(0).getHeight();
					} catch (Exception e) {
						Log.d("Bubble Buster: Android", "positionFyberBannerAd-Exception(bW_1)");
					}

					// Landscape only: reads the widths four and five ViewGroup levels down the
					// first child. Any missing level throws and leaves both at 0.
					if (!MyFyber.isPortrait()) {
						try {
							bW_5 = ((ViewGroup) ((ViewGroup) ((ViewGroup) ((ViewGroup) MyFyber.bannerView.getChildAt(0)).getChildAt(0)).getChildAt(0)).getChildAt(0)).getChildAt(0).getWidth();
							bW_4 = ((ViewGroup) ((ViewGroup) ((ViewGroup) MyFyber.bannerView.getChildAt(0)).getChildAt(0)).getChildAt(0)).getChildAt(0).getWidth();
							Log.d("Bubble Buster: Android", "getWidth - 5 " + bW_5);
							Log.d("Bubble Buster: Android", "getWidth - 4 " + bW_4);
						} catch (Exception e) {
							Log.d("Bubble Buster: Android", "positionFyberBannerAd-Exception(bW_4,bW_5)");
						}
					}

					// The scale never goes above 1 and fits the smaller of the Qt width and
					// finalAdWidth. Example: area 600x80 on a 1080x168 container gives
					// min(600/1080, 80/168) ≈ 0.476.
					float myScale = 1.0f;
					if ((MyFyber.bannerView.getWidth() > 0) && (MyFyber.bannerView.getHeight() > 0)) {
						myScale = Math.min(1.0f, Math.min(Math.min(MyFyber.bannerWidth, MyFyber.finalAdWidth) / MyFyber.bannerView.getWidth(), MyFyber.bannerHeight / MyFyber.bannerView.getHeight()));
					} else if ((bW_1 > 0) && (bH_1 > 0)) {
						myScale = Math.min(1.0f, Math.min(Math.min(MyFyber.bannerWidth, MyFyber.finalAdWidth) / bW_1, MyFyber.bannerHeight / bH_1));
					}

					Log.d("Bubble Buster: Android", "bannerView.getWidth():" + MyFyber.bannerView.getWidth() 
																+ " bannerView.getHeight():" + MyFyber.bannerView.getHeight() 
																+ " bannerView.getScaleX():" + MyFyber.bannerView.getScaleX() 
																+ " bannerView.getScaleY():" + MyFyber.bannerView.getScaleY());
					Log.d("Bubble Buster: Android", "MyFyber.bannerWidth:" + MyFyber.bannerWidth + " MyFyber.bannerHeight:" + MyFyber.bannerHeight +
																" MyFyber.finalAdHeight:" + MyFyber.finalAdHeight + " MyFyber.finalAdWidth:" + MyFyber.finalAdWidth);
					
					// With the pivot at the top-left, scaling keeps that corner at the translated
					// position.
					MyFyber.bannerView.setPivotX(0.0f);
					MyFyber.bannerView.setPivotY(0.0f);

					float displayW = (MyFyber.bannerView.getWidth() > 0.0f)   ? MyFyber.bannerView.getWidth()  : bW_1;
					float displayH = (MyFyber.bannerView.getHeight() > 0.0f)  ? MyFyber.bannerView.getHeight() : bH_1;
					// Very wide content (width over height above 9.2) whose innermost view is
					// narrower than its parent is scaled by the inner width. It is then shifted
					// left by half the scaled width difference, which centres the inner view.
					if (!MyFyber.isPortrait() && (bW_4 > 0) && (bW_5 > 0) && (bW_5 < bW_4) && ((1.0f * bW_1)/(1.0f * bH_1) > 9.2f)) {
						myScale = Math.min(1.0f, Math.min(Math.min(MyFyber.bannerWidth, MyFyber.finalAdWidth) / bW_5, MyFyber.bannerHeight / displayH));
						
						float myVisibleW = myScale * bW_5;
						float myVisibleH = myScale * displayH;
						
						// Qt receives the visible size as a fraction of the area it asked for.
						float myBannerW_Scale = myVisibleW / MyFyber.bannerWidth;
						float myBannerH_Scale = myVisibleH / MyFyber.bannerHeight;
						
						MyQtActivity.setAppProperty_Float("onlineBanner_W_Scale",  myBannerW_Scale);
						MyQtActivity.setAppProperty_Float("onlineBanner_H_Scale",  myBannerH_Scale);
						
						MyFyber.bannerView.setScaleX(myScale);
						MyFyber.bannerView.setScaleY(myScale);
						
						MyFyber.bannerView.setTranslationX(MyFyber.bannerX + (MyFyber.bannerWidth - MyFyber.bannerWidth * myBannerW_Scale) / 2.0f  - ((bW_4 - bW_5) * myScale / 2.0f));
						MyFyber.bannerView.setTranslationY(MyFyber.bannerY + Math.max(0.0f, (MyFyber.bannerHeight - displayH * myScale) / 2.0f));
					}
					else {
						displayH = (MyFyber.bannerView.getHeight() > 0.0f) ? MyFyber.bannerView.getHeight() : bH_1;
						
						float myVisibleW = myScale * displayW;
						float myVisibleH = myScale * displayH;
						
						float myBannerW_Scale = myVisibleW / MyFyber.bannerWidth;
						float myBannerH_Scale = myVisibleH / MyFyber.bannerHeight;
						
						MyQtActivity.setAppProperty_Float("onlineBanner_W_Scale",  myBannerW_Scale);
						MyQtActivity.setAppProperty_Float("onlineBanner_H_Scale",  myBannerH_Scale);
						
						MyFyber.bannerView.setScaleX(myScale);
						MyFyber.bannerView.setScaleY(myScale);
						
						// Centres the banner within the area. Example: 600 - 1080*0.476 ≈ 86, so
						// it moves right by 43. The max stops any shift left when the content is
						// wider.
						MyFyber.bannerView.setTranslationX(MyFyber.bannerX + Math.max(0.0f, (MyFyber.bannerWidth - displayW * myScale) / 2.0f));
						MyFyber.bannerView.setTranslationY(MyFyber.bannerY + Math.max(0.0f, (MyFyber.bannerHeight - displayH * myScale) / 2.0f));
					}
					Log.d("Bubble Buster: Android", "myScale:" + myScale + " bW_1:" + bW_1 + " bH_1:" + bH_1 + " bW_4:" + bW_4  + " bW_5:" + bW_5);
					MyFyber.bannerView.setVisibility(View.VISIBLE);
					MyFyber.bannerView.invalidate();
					
					// Each positioning pass re-shows the placement with the current container and
					// adaptive setting.
					Banner.show("557291", new BannerOptions().placeInContainer(MyFyber.bannerView).setAdaptive(MyFyber.isPortrait() && MyQtActivity.isTablet()), MyQtActivity.m_instance);
				} else if (MyFyber.bannerView.getVisibility() != View.INVISIBLE){
					Banner.hide("557291");
					MyFyber.bannerView.setVisibility(View.INVISIBLE);
					Log.d("Bubble Buster: Android", "Banner.hide -> Fyber Banner");
				}
				}
			}
		});
	}
	
    /////// CMP callback
    public static void requestPersonalizedAdsPermission() {
        // These two CMP callbacks only forward the answer to setConsent.
        MyFyber.setConsent(true);
    }
    
    public static void revokePersonalizedAdsPermission() {
        MyFyber.setConsent(false);
    }
    
    /////// CMP consent logic
    public static void setConsent(boolean consentGiven) {
        // Stored before the SDK calls, so a later constructor reapplies the latest answer.
        MyFyber.consentGiven = consentGiven;
        // GDPR and LGPD consent are always set together, with the same value. Any failure is
        // swallowed.
        try {
            if (consentGiven) {
                UserInfo.setGdprConsent(true, MyQtActivity.m_instance);
                UserInfo.setLgpdConsent(true, MyQtActivity.m_instance);
            }
            else {
                UserInfo.setGdprConsent(false, MyQtActivity.m_instance);
                UserInfo.setLgpdConsent(false, MyQtActivity.m_instance);
            }
        }
        catch(Throwable t) {}
    }
    
    public void adRevenuePaid(ImpressionData paidAdImpressionData) {
        Log.d("Bubble Buster: Android", "adRevenuePaid " + paidAdImpressionData.toString());
        // An ad_impression event is sent only when both analytics references are set.
        if (MyAnalytics.m_instance != null && MyAnalytics.mFirebaseAnalytics != null) {
            final String[] adFormat = new String[]{"BANNER", "INTERSTITIAL", "REWARDED"};
            // The placement type's internal code is an index into the array: 0 BANNER, 1
            // INTERSTITIAL, 2 REWARDED.
            String final_AdFormat = adFormat[paidAdImpressionData.getPlacementType().getInternalCode()];
            Bundle bundle = new Bundle();
            bundle.putString("ad_platform", "Fyber_FairBid");
            bundle.putString("ad_source", paidAdImpressionData.getDemandSource());
            bundle.putString("ad_format", final_AdFormat);
            bundle.putString("ad_unit_name", paidAdImpressionData.getNetworkInstanceId());
            bundle.putDouble("value", paidAdImpressionData.getNetPayout());
            bundle.putString("currency", paidAdImpressionData.getCurrency());
            MyAnalytics.mFirebaseAnalytics.a("ad_impression", bundle);
        }
    }
}
