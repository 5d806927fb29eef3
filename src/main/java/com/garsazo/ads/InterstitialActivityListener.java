/*
 * Drives an AMAAdMobInterstitialActivity from ad events. Dismissal, load failure and leaving the
 * app finish the activity, and a failed interstitial finishes it only when the static bannerType
 * is 3. A loaded ad becomes the activity's banner, and its type is saved in bannerType; the holder
 * is then hidden and the back key enabled.
 */
package com.garsazo.ads;

import android.view.View;

class InterstitialActivityListener implements AMAAdMobListener{

	final AMAAdMobInterstitialActivity activity;

	InterstitialActivityListener(AMAAdMobInterstitialActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onDismissAMAAd()
	{
		activity.finish();
	}

	@Override
	public void onFailedLoadAMAAd()
	{
		activity.finish();
	}

	@Override
	public void onFailedLoadBanner(AMAAdView view)
	{}

	@Override
	public void onFailedLoadInterstitial(AMAAdView view)
	{
		if (AMAAdMobInterstitialActivity.bannerType == 3) {
			activity.finish();
		}	
}

	@Override
	public void onLeaveAppAMAAd()
	{
		activity.finish();
	}
	
	@Override
	public void onLoadAMAAd(AMAAdView view)
	{
		activity.banner = view;

		AMAAdMobInterstitialActivity.bannerType = activity.banner
				.getAdViewType();
		if (AMAAdMobInterstitialActivity.bannerType == 1
				|| AMAAdMobInterstitialActivity.bannerType == 6) 
		{
			activity.wasAdRequested = false;
			activity.skip.setVisibility(View.VISIBLE);
		}

		activity.holderLayout.setVisibility(View.INVISIBLE);
		activity.canPressBackKey = true;
	}

}
