// Stand-in for the AdMob SDK (com.google.ads.mediation.customevent) of that era, not the real one: written from its callers in this project.
package com.google.ads.mediation.customevent;

public interface CustomEventInterstitialListener {
	void onReceivedAd();

	void onFailedToReceiveAd();

	void onPresentScreen();

	void onDismissScreen();

	void onLeaveApplication();
}
