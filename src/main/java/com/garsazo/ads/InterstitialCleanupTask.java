/*
 * Posted to the UI thread by unloadAMAAd: clears the view's children, then stops and drops its
 * interstitial.
 */
package com.garsazo.ads;

class InterstitialCleanupTask implements Runnable {

	final AdMobInterstitialView owner;

	InterstitialCleanupTask(AdMobInterstitialView owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		owner.removeAllViews();
		if (owner.interstitialAd != null) {
			owner.interstitialAd.stopLoading();
			owner.interstitialAd = null;
		}
	}

}
