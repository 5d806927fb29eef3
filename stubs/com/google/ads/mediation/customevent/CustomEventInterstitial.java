// Stand-in for the AdMob SDK (com.google.ads.mediation.customevent) of that era, not the real one: written from its callers in this project.
package com.google.ads.mediation.customevent;

import android.app.Activity;

import com.google.ads.mediation.MediationAdRequest;

public interface CustomEventInterstitial {
	void requestInterstitialAd(CustomEventInterstitialListener listener, Activity activity, String label,
			String serverParameter, MediationAdRequest mediationAdRequest, Object customEventExtra);

	void showInterstitial();

	void destroy();
}
