/*
 * Answers AdMob's mediation with an Inneractive banner: without an Inneractive app id the request
 * fails at once, otherwise it makes an InneractiveAd and gives it an InneractiveListener built on
 * this event. Only iAd keeps that ad, and destroy only drops it.
 */
package com.garsazo.ads;

import android.app.Activity;
import android.util.Log;

import com.google.ads.AdSize;
import com.google.ads.mediation.MediationAdRequest;
import com.google.ads.mediation.customevent.CustomEventBanner;
import com.google.ads.mediation.customevent.CustomEventBannerListener;
import com.inneractive.api.ads.InneractiveAd;

/**
 * Custom banner event for the AdMob mediation layer that shows an Inneractive banner (iAd);
 * InneractiveListener reports the outcome.
 */
public class CustomInnerActive implements CustomEventBanner {
	private static final String TAG = "AMAAdMob CustomInnerActive";
	CustomEventBannerListener callListener;
	InneractiveAd iAd;

	@Override
	public void requestBannerAd(CustomEventBannerListener listener, Activity activity, String label,
			String serverParameter, AdSize adSize, MediationAdRequest mediationAdRequest,
			Object customEventExtra) {
		Log.e(TAG, "requestBannerAd() CustomInnerActive");
		// Stored first, as the failure branch below reports through it.
		callListener = listener;
		// A null id ends the request here, so the mediation goes on to its next event.
		if (AMAAdMobConfig.getInneractiveAppID() == null) {
			callListener.onFailedToReceiveAd();
			return;
		}
		iAd = new InneractiveAd(activity, AMAAdMobConfig.getInneractiveAppID());
		iAd.setInneractiveListener(new InneractiveListener(this));
	}

	@Override
	public void destroy() {
		Log.i(TAG, "destroy");
		iAd = null;
	}
}
