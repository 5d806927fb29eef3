package com.garsazo.ads;

import android.app.Activity;
import android.util.Log;

import com.chartboost.sdk.ChartBoost;
import com.google.ads.mediation.MediationAdRequest;
import com.google.ads.mediation.customevent.CustomEventInterstitial;
import com.google.ads.mediation.customevent.CustomEventInterstitialListener;

/**
 * Custom interstitial event for the AdMob mediation layer that shows a ChartBoost interstitial.
 * ChartBoost displays the ad as soon as it has loaded one, so the request shows it and
 * showInterstitial has nothing left to do; ChartBoostListener reports the outcome.
 */
public class CustomChartBoost implements CustomEventInterstitial {
	private static final String TAG = "AMAAdMob CustomChartBoost";
	CustomEventInterstitialListener callListener;
	AdMobInterstitialView adObject;

	@Override
	public void requestInterstitialAd(CustomEventInterstitialListener listener, Activity activity, String label,
			String serverParameter, MediationAdRequest mediationAdRequest,
			Object customEventExtra) {
		Log.e(TAG, "requestInterstitialAd() CustomChartBoost");
		callListener = listener;
		// This is an unchecked cast. Any other object throws ClassCastException, while a null
		// stays null.
		adObject = (AdMobInterstitialView) customEventExtra;
		if (AMAAdMobConfig.getChartBoostAppID() == null || AMAAdMobConfig.getChartBoostAppSignature() == null) {
			callListener.onFailedToReceiveAd();
			return;
		}
		ChartBoost chartBoost = ChartBoost.getSharedChartBoost(activity);
		chartBoost.setAppId(AMAAdMobConfig.getChartBoostAppID());
		chartBoost.setAppSignature(AMAAdMobConfig.getChartBoostAppSignature());
		// The delegate is set before install and showInterstitial, so it hears the outcome of this
		// request.
		chartBoost.setDelegate(new ChartBoostListener(this));
		chartBoost.install();
		// The request itself puts the ad on screen. The mediation's later showInterstitial call is
		// a no-op.
		chartBoost.showInterstitial();
	}

	@Override
	public void showInterstitial() {
		// There is nothing left to show here, since requestInterstitialAd has already displayed
		// the ad.
		Log.i(TAG, "showInterstitial: already shown by ChartBoost");
	}

	@Override
	public void destroy() {
		Log.i(TAG, "destroy");
	}
}
