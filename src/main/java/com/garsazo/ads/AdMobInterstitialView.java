/*
 * Wraps an AdMob interstitial for the AMA ad layer. The constructor only hands the ad id to the
 * base view and records the type, and nothing loads until loadInterstitial runs. onReceiveAd shows
 * the ad at once and reports event 1; a failure reports 4, leaving the app reports 7, and a
 * dismiss reports 6. unloadAMAAd posts the teardown to the UI thread through
 * InterstitialCleanupTask, which clears the interstitialAd field that stopInterstitial also reads.
 */
package com.garsazo.ads;

import android.app.Activity;
import android.util.Log;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.InterstitialAd;
import com.google.ads.mediation.customevent.CustomEventExtras;

class AdMobInterstitialView extends AMAAdView implements AdListener {
	public static String clickMessage = "Ad clicks on Banner";
	InterstitialAd interstitialAd;
	private Activity activity = null;
	private AdSize adSize;

	public AdMobInterstitialView(String adId, Activity activity, AdSize adSize,
			int adType) {
		super(activity, adId);
		super.setAdViewType(adType);
		this.activity = activity;
		this.adSize = adSize;
	}

	public void stopInterstitial() {
		if (interstitialAd != null) {
			interstitialAd.stopLoading();
		}
	}

	void loadInterstitial(Activity activity) {
		this.activity = activity;
		// Initiate a generic request to load it with an ad.
		AdRequest adRequest = new AdRequest();
		CustomEventExtras extras = new CustomEventExtras();
		// Each of the four custom events receives this object as its extra; CustomRevMob, for one,
		// casts it back to AdMobInterstitialView and calls stopInterstitial when its own network
		// fails.
		extras.addExtra("CustomChartBoost", this);
		extras.addExtra("CustomLeadBolt", this);
		extras.addExtra("CustomRevMob", this);
		extras.addExtra("CustomAppFlood", this);
		adRequest.setNetworkExtras(extras);

		// Each call builds a new InterstitialAd over any earlier one, so stopInterstitial and the
		// cleanup task act only on the latest.
		interstitialAd = new InterstitialAd(this.activity, placementId);
		interstitialAd.setAdListener(this);
		// Begin loading your interstitial.
		interstitialAd.loadAd(adRequest);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.google.ads.AdListener#onDismissScreen(com.google.ads.Ad)
	 */
	@Override
	public void onDismissScreen(Ad ad) {
		Log.e("AMAAdMob ViewInterstitial", "onDismissScreen()");
		notifyAMAAdMobListener(6);

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.google.ads.AdListener#onFailedToReceiveAd(com.google.ads.Ad,
	 * com.google.ads.AdRequest.ErrorCode)
	 */
	@Override
	public void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode error) {
		Log.e("AMAAdMob ViewInterstitial", "onFailedToReceiveAd() error " + error);
		notifyAMAAdMobListener(4);
		ad.stopLoading();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.google.ads.AdListener#onLeaveApplication(com.google.ads.Ad)
	 */
	@Override
	public void onLeaveApplication(Ad ad) {
		Log.e("AMAAdMob ViewInterstitial", "onLeaveApplication()");
		notifyAMAAdMobListener(7);

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.google.ads.AdListener#onPresentScreen(com.google.ads.Ad)
	 */
	@Override
	public void onPresentScreen(Ad ad) {
		Log.e("AMAAdMob ViewInterstitial", "onPresentScreen()");

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.google.ads.AdListener#onReceiveAd(com.google.ads.Ad)
	 */
	@Override
	public void onReceiveAd(Ad ad) {
		Log.e("AMAAdMob ViewInterstitial", "onReceiveAd()");
		// The field is null before loadInterstitial has run or after the cleanup task has cleared
		// it.
		if (interstitialAd != null) {
			interstitialAd.show();
		}
		notifyAMAAdMobListener(1);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.garsazo.ads.AMAAdView#unloadAMAAd()
	 */
	@Override
	public void unloadAMAAd() {
		Log.e("AMAAdMob ViewInterstitial", "AMAAdMobView unloadAMAAd()");
		// The task is posted through the activity from the constructor or the latest
		// loadInterstitial, because removeAllViews changes the view hierarchy, which belongs to
		// the UI thread.
		activity.runOnUiThread(new InterstitialCleanupTask(this));

		System.gc();
	}
}
