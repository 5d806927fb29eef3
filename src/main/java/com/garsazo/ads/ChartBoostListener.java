/*
 * Relays Chartboost interstitial callbacks to the mediation listener of a CustomChartBoost. Being
 * asked to display counts as both receiving and presenting the ad. A load failure stops the AdMob
 * interstitial through the owner's adObject before failure is reported. Dismiss and close both
 * report a dismissed screen, and a click reports leaving the application. The more-apps callbacks
 * only log, and every should- query answers true.
 */
package com.garsazo.ads;

import android.util.Log;
import android.view.View;

import com.chartboost.sdk.ChartBoostDelegate;

class ChartBoostListener extends ChartBoostDelegate {

	final CustomChartBoost boost;

	ChartBoostListener(CustomChartBoost boost) {
		this.boost = boost;
	}

	@Override
	public boolean shouldDisplayInterstitial(View view) {

		Log.i("AMAAdMob ChartBoost", "shouldDisplayInterstitial");
		// Returning true lets Chartboost show the ad now, so both events are sent here, received
		// before presented.
		boost.callListener.onReceivedAd();
		boost.callListener.onPresentScreen();
		return true;
	}

	@Override
	public void didFailToLoadInterstitial() {
		Log.i("AMAAdMob ChartBoost", "didFailToLoadInterstitial");
		if (boost.adObject != null) {
			// The pending AdMob load is stopped before the mediation listener hears of the
			// failure.
			boost.adObject.stopInterstitial();
		} else {
			Log.i("AMAAdMob ChartBoost", "didFailToLoadInterstitial"
					+ " adObject is null!!!!");
		}
		boost.callListener.onFailedToReceiveAd();
	}

	@Override
	public boolean shouldDisplayLoadingViewForMoreApps() {
		return true;
	}

	@Override
	public boolean shouldRequestInterstitial() {
		Log.i("AMAAdMob ChartBoost", "shouldRequestInterstitial");
		return true;
	}

	@Override
	public void didDismissInterstitial(View view) {
		Log.i("AMAAdMob ChartBoost", "didDismissInterstitial");
		boost.callListener.onDismissScreen();
	}

	@Override
	public void didCloseInterstitial(View view) {
		Log.i("AMAAdMob ChartBoost", "didCloseInterstitial");
		// Dismiss and close each report onDismissScreen, so if Chartboost fires both for one ad
		// the listener hears it twice.
		boost.callListener.onDismissScreen();
	}

	@Override
	public void didClickInterstitial(View view) {
		Log.i("AMAAdMob ChartBoost", "didClickInterstitial");
		boost.callListener.onLeaveApplication();
	}

	@Override
	public boolean shouldRequestMoreApps() {
		return true;
	}

	@Override
	public void didFailToLoadMoreApps() {
		Log.i("AMAAdMob ChartBoost", "didFailToLoadMoreApps");
	}

	@Override
	public boolean shouldDisplayMoreApps(View view) {
		Log.i("AMAAdMob ChartBoost", "shouldDisplayMoreApps");
		return true;
	}

	@Override
	public void didCloseMoreApps(View view) {
		Log.i("AMAAdMob ChartBoost", "didCloseMoreApps");
	}

	@Override
	public void didDismissMoreApps(View view) {
		Log.i("AMAAdMob ChartBoost", "didDismissMoreApps");
	}

	@Override
	public void didClickMoreApps(View view) {
		Log.i("AMAAdMob ChartBoost", "didClickMoreApps");
	}

}
