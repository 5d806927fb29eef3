/*
 * Forwards Inneractive ad callbacks to the mediation listener of a CustomInnerActive, passing the
 * owner's iAd view when an ad arrives. A failure is reported as not received and a click as a
 * click; expand and resize callbacks only log.
 */
package com.garsazo.ads;

import android.util.Log;

import com.inneractive.api.ads.InneractiveAdListener;

class InneractiveListener implements InneractiveAdListener

{
	final CustomInnerActive owner;

	InneractiveListener(CustomInnerActive owner) {
		this.owner = owner;
	}

	@Override
	public void onIaAdExpandClosed()
	{
		Log.e("AdMobActivityInnerActive", "onIaAdExpandClosed()");
	}
	@Override
	public void onIaAdExpand()
	{
		Log.e("AdMobActivityInnerActive", "onIaAdExpand()");
	}
	@Override
	public void onIaAdResizeClosed()
	{
		Log.e("AdMobActivityInnerActive", "onIaAdResizeClosed()");
	}
	@Override
	public void onIaAdReceived()
	{
		Log.e("AdMobActivityInnerActive", "onIaAdReceived()");
		owner.callListener.onReceivedAd(owner.iAd);
	}
	@Override
	public void onIaDefaultAdReceived()
	{
		Log.e("AdMobActivityInnerActive", "onIaDefaultAdReceived()");
		// A default ad is reported exactly like a paid one.
		owner.callListener.onReceivedAd(owner.iAd);
	}
	@Override
	public void onIaAdFailed()
	{
		Log.e("AdMobActivityInnerActive", "onIaAdFailed()");
		owner.callListener.onFailedToReceiveAd();
	}
	@Override
	public void onIaAdResize()
	{
		Log.e("AdMobActivityInnerActive", "onIaAdResize()");
	}
	@Override
	public void onIaAdClicked()
	{
		Log.e("AdMobActivityInnerActive", "onIaAdClicked()");
		owner.callListener.onClick();
	}
}
