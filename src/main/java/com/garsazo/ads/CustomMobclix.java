/*
 * Answers AdMob's mediation with a Mobclix banner: without a Mobclix app id the request fails at
 * once, otherwise it makes a MobclixAdView and asks it for an ad. No field holds that view, so
 * destroy has nothing to release and only logs.
 */
package com.garsazo.ads;

import android.app.Activity;
import android.util.Log;

import com.google.ads.AdSize;
import com.google.ads.mediation.MediationAdRequest;
import com.google.ads.mediation.customevent.CustomEventBanner;
import com.google.ads.mediation.customevent.CustomEventBannerListener;
import com.mobclix.android.sdk.MobclixAdView;

/**
 * Custom banner event for the AdMob mediation layer that shows a Mobclix banner;
 * MobclixListener reports the outcome.
 */
public class CustomMobclix implements CustomEventBanner {
	private static final String TAG = "AMAAdMob CustomMobclix";
	CustomEventBannerListener callListener;

	@Override
	public void requestBannerAd(CustomEventBannerListener listener, Activity activity, String label,
			String serverParameter, AdSize adSize, MediationAdRequest mediationAdRequest,
			Object customEventExtra) {
		Log.e(TAG, "requestBannerAd() CustomMobclix");
		callListener = listener;
		if (AMAAdMobConfig.getMobclixAppID() == null) {
			callListener.onFailedToReceiveAd();
			return;
		}
		MobclixAdView adView = new MobclixAdView(activity, AMAAdMobConfig.getMobclixAppID());
		// The listener is attached before getAd, so an answer to that request has somewhere to go.
		adView.addMobclixAdViewListener(new MobclixListener(this));
		adView.getAd();
	}

	@Override
	public void destroy() {
		Log.i(TAG, "destroy");
	}
}
