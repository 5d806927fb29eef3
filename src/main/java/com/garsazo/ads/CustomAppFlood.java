package com.garsazo.ads;

import android.app.Activity;
import android.util.Log;

import com.appflood.AppFlood;
import com.google.ads.mediation.MediationAdRequest;
import com.google.ads.mediation.customevent.CustomEventInterstitial;
import com.google.ads.mediation.customevent.CustomEventInterstitialListener;

/**
 * Custom interstitial event for the AdMob mediation layer that shows an AppFlood full-screen ad.
 * AppFlood's preload reports only an ad it has; nextEvent[0] holds 4 while a received report is
 * pending. A preload that never reports is the mediation's to give up on.
 */
public class CustomAppFlood implements CustomEventInterstitial {
	private static final String TAG = "AMAAdMob CustomAppFlood";
	CustomEventInterstitialListener callListener;
	/**
	 * This is set to 4 just before preload and back to 0 by destroy.
	 */
	final int[] nextEvent = { 0 };
	private Activity callActivity;

	@Override
	public void requestInterstitialAd(CustomEventInterstitialListener listener, Activity activity, String label,
			String serverParameter, MediationAdRequest mediationAdRequest,
			Object customEventExtra) {
		Log.e(TAG, "requestInterstitialAd() CustomAppFlood");
		callListener = listener;
		callActivity = activity;
		// Both keys are required. Failing at once lets the mediation go on to its next custom
		// event.
		if (AMAAdMobConfig.getAppFloodAppKey() == null || AMAAdMobConfig.getAppFloodSecretKey() == null) {
			callListener.onFailedToReceiveAd();
			return;
		}
		// AppFlood is initialized before preload, and again on every request.
		AppFlood.initialize(activity, AMAAdMobConfig.getAppFloodAppKey(),
				AMAAdMobConfig.getAppFloodSecretKey(), AppFlood.AD_FULLSCREEN);
		nextEvent[0] = 4;
		AppFlood.preload(AppFlood.AD_FULLSCREEN, new AppFloodRequestListener(this));
	}

	@Override
	public void showInterstitial() {
		AppFlood.showFullScreen(callActivity, new AppFloodEventListener(this));
		// onPresentScreen is reported right after asking AppFlood to show, not when the ad
		// appears.
		callListener.onPresentScreen();
	}

	@Override
	public void destroy() {
		Log.i(TAG, "destroy");
		nextEvent[0] = 0;
	}
}
