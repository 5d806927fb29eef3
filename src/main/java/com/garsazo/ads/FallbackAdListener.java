/*
 * Replaces a failed ad with a fallback placement and puts it where the failed ad was. A failed
 * type-5 interstitial falls back to type 6 and a type-7 one to type 4; a failed type-6 banner
 * falls back to type 4; any other failed interstitial is told event 2. The fallback takes over the
 * failed ad's listeners, lastLoadTime is reset to 0, and the failed ad is destroyed after the
 * swap.
 */
package com.garsazo.ads;

import android.app.Activity;
import android.view.ViewGroup;

class FallbackAdListener implements AMAAdMobListener {
	final AMAAdMob adMob;

	FallbackAdListener(AMAAdMob adMob) {
		this.adMob = adMob;
	}

	@Override
	public void onLeaveAppAMAAd() {
	}

	@Override
	public void onLoadAMAAd(AMAAdView view) {
	}

	@Override
	public void onFailedLoadInterstitial(AMAAdView ad) {
		if (ad.getAdViewType() == 5
				|| ad.getAdViewType() == 7) {
			ViewGroup parent = AMAAdMob.removeViewFromParent(ad);

			AMAAdView originalAd = ad;

			AMAAdMob.lastLoadTime = 0;
			boolean notifyFailed = false;

			if (ad.getAdViewType() == 5) {
				boolean fallbackExists = AMAAdMob.adMobPlacemets[1] != null;
				ad = AMAAdMob.getAMAAd(6,
						(Activity) ad.getContext());
				AMAAdMob.adMobPlacemets[1].copyListeners(originalAd);
				if (ad.isAdReady()) {
					ad.notifyAMAAdMobListener(1);
				} else {
					// Failure is reported only if placement 1 existed before getAMAAd, so a
					// fallback that getAMAAd has just created is not reported as failed.
					notifyFailed = fallbackExists;
				}
			} else {
				ad = AMAAdMob.getAMAAd(4,
						(Activity) ad.getContext());
				AMAAdMob.adMobPlacemets[4].copyListeners(originalAd);
			}

			// The fallback may still be attached elsewhere, and addView requires a view with no
			// parent. A failed ad that was already taken off the screen has no parent to fill.
			AMAAdMob.removeViewFromParent(ad);
			if (parent != null) parent.addView(ad);
			originalAd.destroy();
			if (notifyFailed) {
				ad.notifyAMAAdMobListener(3);
			}

		} else {
			ad.notifyAMAAdMobListener(2);
		}
	}

	@Override
	public void onFailedLoadBanner(AMAAdView ad) {
		if (ad.getAdViewType() == 6) {
			ViewGroup parent = AMAAdMob.removeViewFromParent(ad);

			AMAAdView originalAd = ad;

			AMAAdMob.lastLoadTime = 0;
			ad = AMAAdMob.getAMAAd(4,
					(Activity) ad.getContext());

			AMAAdMob.adMobPlacemets[4].copyListeners(originalAd);

			AMAAdMob.removeViewFromParent(ad);
			if (parent != null) parent.addView(ad);
			originalAd.destroy();
		}
	}

	@Override
	public void onDismissAMAAd() {

	}

	@Override
	public void onFailedLoadAMAAd() {
	}
}
