/*
 * Relays Mobclix banner callbacks to the mediation listener of a CustomMobclix, passing the loaded
 * MobclixAdView on success. A click reports a click, a custom touch-through reports a dismissed
 * screen, and a failed load reports not received. Both targeting hooks return the same fixed
 * keyword list.
 */
package com.garsazo.ads;

import android.util.Log;

import com.mobclix.android.sdk.MobclixAdView;
import com.mobclix.android.sdk.MobclixAdViewListener;

class MobclixListener implements MobclixAdViewListener {

	final CustomMobclix owner;

	MobclixListener(CustomMobclix customMobclix) {
		this.owner = customMobclix;
	}

	@Override
	public String keywords() {// Targeting
		// Add keywords for better targeting
		Log.v("AdMobActivityMobClix", "Mobclix keywords");
		// The same comma-separated list is returned by query.
		return "love, casual, fashion, games, gifts, travel, shopping";
	}

	@Override
	public void onAdClick(MobclixAdView view) {
		Log.v("AdMobActivityMobClix", "Mobclix onAdClick");
		owner.callListener.onClick();
	}

	@Override
	public void onCustomAdTouchThrough(MobclixAdView view, String arg1) {
		Log.v("AdMobActivityMobClix", "Mobclix onCustomAdTouchThrough");
		owner.callListener.onDismissScreen();
	}

	@Override
	public void onFailedLoad(MobclixAdView view, int errorCode) {
		Log.v("AdMobActivityMobClix", "Mobclix failedload with error code: "
				+ errorCode);
		owner.callListener.onFailedToReceiveAd();
	}

	@Override
	public boolean onOpenAllocationLoad(MobclixAdView view, int openAllocationCode) {
		Log.v("AdMobActivityMobClix", "Mobclix onOpenAllocationLoad with arg: "
				+ openAllocationCode);
		// Answers false for every open-allocation code; only the log records which code came.
		return false;
	}

	@Override
	public void onSuccessfulLoad(MobclixAdView view) {
		Log.v("AdMobActivityMobClix", "Mobclix loaded");
		owner.callListener.onReceivedAd(view);

	}

	@Override
	public String query() {// Targeting
		// Add keywords for better targeting
		Log.v("AdMobActivityMobClix", "Mobclix query");
		return "love, casual, fashion, games, gifts, travel, shopping";
	}
}
