package com.garsazo.ads;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.google.ads.AdSize;

/**
 * Entry point of the ad layer. A kind is what the game asks for; each kind has one ad type and
 * one placement slot (the slot number is the kind):
 * <pre>
 * kind/slot  type  ad
 *   0         0    BlankAdView (reports failure)
 *   1         6    AdMobBannerView, falls back to type 4
 *   2         7    AdMobInterstitialView, falls back to type 4
 *   3         5    AdMobInterstitialView, falls back to type 6
 *   4         4    GmgBannerView (house banner)
 * </pre>
 * Other kinds are treated as kind 0.
 */
public class AMAAdMob {
	/** Ad type of each kind; the index is also the kind's slot in adMobPlacemets. */
	static final int[] KIND_TYPES = { 0, 6, 7, 5, 4 };
	/**
	 * A cached ad older than this (since lastLoadTime) is made anew; at lastLoadTime 0 a ready
	 * banner (type 6) is kept and the house banner (type 4) is made anew.
	 */
	static long reloadIntervalMs = 60000;

	public static AMAAdView[] adMobPlacemets = new AMAAdView[KIND_TYPES.length];
	public static long lastLoadTime = 0;

	/**
	 * This one listener is added to every ad that getAMAAd makes, ahead of any caller's listener.
	 */
	private static final FallbackAdListener fallbackListener = new FallbackAdListener(new AMAAdMob());

	/**
	 * Negative and out-of-range kinds give type 0 (BlankAdView). For example, kind 9 gives 0.
	 */
	static int typeOfKind(int kind) {
		return kind >= 0 && kind < KIND_TYPES.length ? KIND_TYPES[kind] : 0;
	}

	/**
	 * This is the inverse of KIND_TYPES. The table's types are distinct, so the first match is the
	 * only one. An unknown type gives slot 0.
	 */
	static int slotOfType(int type) {
		for (int i = 0; i < KIND_TYPES.length; i++) {
			if (KIND_TYPES[i] == type) {
				return i;
			}
		}
		return 0;
	}

	/**
	 * The cached ad of the type's slot, made anew when absent, not ready (a failed ad reports no
	 * more) or when lastLoadTime is old. A reset lastLoadTime (0) keeps a ready banner (type 6),
	 * whose readiness the type 5 fallback reports itself, and makes the house banner (type 4) anew,
	 * so that it reports itself and shows the next image.
	 */
	static AMAAdView getAMAAd(int type, Activity activity) {
		int slot = slotOfType(type);
		AMAAdView ad = adMobPlacemets[slot];
		long now = System.currentTimeMillis();
		// With lastLoadTime 0, only the house banner slot is made anew. Otherwise an ad loaded at
		// 10000 is made anew at 75000, since 65000 > 60000.
		if (ad == null || !ad.isAdReady() || (lastLoadTime == 0 ? KIND_TYPES[slot] == 4 : now - lastLoadTime > reloadIntervalMs)) {
			// The old ad is detached and destroyed first. Its destroy also clears its slot, which
			// is refilled below.
			if (ad != null) {
				removeViewFromParent(ad);
				ad.destroy();
			}
			switch (KIND_TYPES[slot]) {
			case 4: ad = new GmgBannerView(activity); break;
			case 5:
			case 7: ad = new AdMobInterstitialView(AMAAdMobConfig.getAdMobInterstitialID(), activity, null, KIND_TYPES[slot]); break;
			case 6: ad = new AdMobBannerView(AMAAdMobConfig.getAdMobBannerID(), activity, AdSize.BANNER, 6); break;
			default: ad = new BlankAdView(activity); break;
			}
			ad.addAMAAdMobListener(fallbackListener);
			adMobPlacemets[slot] = ad;
			// lastLoadTime is shared by all slots, so making any one ad restarts the clock for
			// every cached ad.
			lastLoadTime = now;
		}
		return ad;
	}

	/** Detaches the view; answers its former parent, or null when it had none. */
	public static ViewGroup removeViewFromParent(View view) {
		if (view == null) {
			return null;
		}
		ViewParent parent = view.getParent();
		if (parent instanceof ViewGroup) {
			((ViewGroup) parent).removeView(view);
			return (ViewGroup) parent;
		}
		return null;
	}

	public static int dpToPx(int dp) {
		// This rounds to the nearest pixel. For example, 50 dp at density 1.5 gives 75.5, which
		// becomes 75.
		return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
	}

	/**
	 * Puts the ad of the kind into parent, with listener (may be null), and answers it. An
	 * interstitial is loaded anew; an ad that is already ready tells the listener at once.
	 */
	public static AMAAdView addAMAAdView(int kind, ViewGroup parent, Activity activity,
			AMAAdMobListener listener) {
		AMAAdView ad = getAMAAd(typeOfKind(kind), activity);
		ad.addAMAAdMobListener(listener);
		// The cached ad may still sit in an earlier screen's layout. A view can have only one
		// parent, so it is detached before addView.
		removeViewFromParent(ad);
		if (parent != null) {
			parent.addView(ad);
		}
		if (ad instanceof AdMobInterstitialView) {
			// An interstitial is marked not ready and reloaded on every call, so the listener
			// hears of this load only.
			ad.setAdReady(false);
			((AdMobInterstitialView) ad).loadInterstitial(activity);
		} else if (ad.isAdReady() && listener != null) {
			// Only the listener passed here hears of an ad that is already ready. Listeners added
			// later are not told.
			listener.onLoadAMAAd(ad);
		}
		return ad;
	}

	/** Shows the ad of the kind in an AMAAdMobInterstitialActivity; listener may be null. */
	public static void startAMAAdInterstitialActivity(Activity activity, int kind,
			AMAAdMobListener listener) {
		// The kind and listener travel in static fields, not in the Intent. A second call before
		// the activity's onCreate overwrites the first.
		AMAAdMobInterstitialActivity.bannerType = kind;
		AMAAdMobInterstitialActivity.callerListener = listener;
		activity.startActivity(new Intent(activity, AMAAdMobInterstitialActivity.class));
	}

	/** Takes the listener off every cached ad. */
	public static void removeAMAAdMobListener(AMAAdMobListener listener) {
		for (AMAAdView ad : adMobPlacemets) {
			if (ad != null) {
				ad.removeAMAAdMobListener(listener);
			}
		}
	}

	/** Destroys every cached ad. */
	public static void destroy() {
		for (int i = 0; i < adMobPlacemets.length; i++) {
			if (adMobPlacemets[i] != null) {
				removeViewFromParent(adMobPlacemets[i]);
				adMobPlacemets[i].destroy();
				adMobPlacemets[i] = null;
			}
		}
		// With every slot now empty, the next getAMAAd makes each ad anew whatever the time. The 0
		// also sets the house-banner rule in getAMAAd.
		lastLoadTime = 0;
	}
}
