/*
 * Relays RevMob fullscreen callbacks to the mediation listener of a CustomRevMob: a click reports
 * leaving the application, a dismiss reports a dismissed screen, and a received ad reports both
 * received and presented. When no ad arrives it first stops the owner's AdMob interstitial, if one
 * was passed as the extra, and then reports failure.
 */
package com.garsazo.ads;

import android.util.Log;

import com.revmob.ads.RevMobAdsListener;

class RevMobListener implements RevMobAdsListener {

	final CustomRevMob owner;

	RevMobListener(CustomRevMob owner) {
		this.owner = owner;
		
	}

	@Override
	public void onRevMobAdClicked() {
		Log.v("AMAAdMob CustomRevMob", "RevMob clicked");
		owner.callListener.onLeaveApplication();
	}

	@Override
	public void onRevMobAdDismiss() {
		Log.v("AMAAdMob CustomRevMob", "RevMob dismissed");	
		owner.callListener.onDismissScreen();

	}

	@Override
	public void onRevMobAdNotReceived(String message) {
		Log.v("AMAAdMob CustomRevMob", "RevMob failed");
		if (owner.adObject != null) {
			owner.adObject.stopInterstitial();
		} else {
			Log.i("AMAAdMob CustomRevMob", "onRevMobAdNotReceived"
					+ " adObject is null!!!!");
		}
		owner.callListener.onFailedToReceiveAd();
		
	}

	@Override
	public void onRevMobAdReceived() {
		Log.v("AMAAdMob CustomRevMob", "RevMob received");
		owner.callListener.onReceivedAd();
		owner.callListener.onPresentScreen();
		
	}

}
