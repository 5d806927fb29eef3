package com.garsazo.ads;

import android.app.Activity;
import android.view.ViewGroup;

/**
 * Listener that swaps a failed ad for a fallback ad in the same parent view.
 */
class FallbackAdListener implements AMAAdMobListener {
	final AMAAdMob adMob;

	FallbackAdListener(AMAAdMob adMob) {
		this.adMob = adMob;
	}

	@Override
	public void onLeaveAppAMAAd() {
	}

	@Override
	public void onLoadAMAAd(AMAAdView AMAAdMobView) {
	}

	@Override
	public void onFailedLoadInterstitial(AMAAdView AMAAdView) {
		// Only view types 5 and 7 get an interstitial fallback. Every other type is passed on as
		// event 2.
		if (AMAAdView.getAdViewType() == 5
				|| AMAAdView.getAdViewType() == 7) {
			ViewGroup parent = AMAAdMob.removeViewFromParent(AMAAdView);

			AMAAdView originalAd = AMAAdView;

			// Resetting the load time lets the fallback load at once.
			AMAAdMob.lastLoadTime = 0;
			boolean notifyFailed = false;

			if (AMAAdView.getAdViewType() == 5) {
				// This is checked before getAMAAd, which may fill placement slot 1.
				boolean fallbackExists = AMAAdMob.adMobPlacemets[1] != null;
				// Type 5 falls back to type 6; if the type 6 ad is already ready, the listeners
				// are told at once with event 1.
				AMAAdView = AMAAdMob.getAMAAd(6,
						(Activity) AMAAdView.getContext());
				AMAAdMob.adMobPlacemets[1].copyListeners(originalAd);
				if (AMAAdView.isAdReady()) {
					AMAAdView.notifyAMAAdMobListener(1);
				} else {
					notifyFailed = fallbackExists;
				}
			} else {
				AMAAdView = AMAAdMob.getAMAAd(4,
						(Activity) AMAAdView.getContext());
				AMAAdMob.adMobPlacemets[4].copyListeners(originalAd);
			}

			// The fallback may still be attached elsewhere, and addView requires a view with no
			// parent. A failed ad that was already taken off the screen has no parent to fill.
			AMAAdMob.removeViewFromParent(AMAAdView);
			if (parent != null) parent.addView(AMAAdView);
			// The failed ad is destroyed only after its listeners have been copied to the
			// replacement.
			originalAd.destroy();
			if (notifyFailed) {
				AMAAdView.notifyAMAAdMobListener(3);
			}

		} else {
			AMAAdView.notifyAMAAdMobListener(2);
		}
	}

	@Override
	public void onFailedLoadBanner(AMAAdView AMAAdView) {
		// Only banner type 6 falls back, to type 4. Other banner failures are ignored.
		if (AMAAdView.getAdViewType() == 6) {
			ViewGroup parent = AMAAdMob.removeViewFromParent(AMAAdView);

			AMAAdView originalAd = AMAAdView;

			AMAAdMob.lastLoadTime = 0;
			AMAAdView = AMAAdMob.getAMAAd(4,
					(Activity) AMAAdView.getContext());

			AMAAdMob.adMobPlacemets[4].copyListeners(originalAd);

			AMAAdMob.removeViewFromParent(AMAAdView);
			if (parent != null) parent.addView(AMAAdView);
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
