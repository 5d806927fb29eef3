package com.garsazo.ads;

/**
 * Receives the AMA events of an AMAAdView (see AMAAdView.notifyAMAAdMobListener).
 */
public interface AMAAdMobListener {
	void onLoadAMAAd(AMAAdView view);

	/**
	 * Failure, dismiss and leave events carry no ad.
	 */
	void onFailedLoadAMAAd();

	void onFailedLoadBanner(AMAAdView view);

	void onFailedLoadInterstitial(AMAAdView view);

	void onDismissAMAAd();

	void onLeaveAppAMAAd();
}
