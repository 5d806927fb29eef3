package com.garsazo.ads;

import android.content.Context;
import android.widget.RelativeLayout;

import java.util.ArrayList;

/**
 * Base of every AMA ad. It tells its listeners the AMA event codes: 1 loaded (the ad is then
 * ready), 2 failed, 3 banner failed, 4 interstitial failed, 6 dismissed, 7 left the app.
 */
public abstract class AMAAdView extends RelativeLayout {
	protected String placementId;
	private int adViewType;
	/**
	 * This becomes true only through event 1 or setAdReady. destroy clears it.
	 */
	private boolean adReady = false;
	private final ArrayList<AMAAdMobListener> listeners = new ArrayList<AMAAdMobListener>();

	public AMAAdView(Context context) {
		super(context);
	}

	public AMAAdView(Context context, String adId) {
		super(context);
		placementId = adId;
	}

	public void setAdViewType(int type) {
		adViewType = type;
	}

	public int getAdViewType() {
		return adViewType;
	}

	public boolean isAdReady() {
		return adReady;
	}

	/**
	 * The method is package-private, so only the ad layer can set readiness.
	 */
	void setAdReady(boolean ready) {
		adReady = ready;
	}

	public void addAMAAdMobListener(AMAAdMobListener listener) {
		// A null or duplicate is ignored, so adding the same listener twice still notifies it
		// once.
		if (listener != null && !listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void removeAMAAdMobListener(AMAAdMobListener listener) {
		// Removing a listener that is not present does nothing.
		listeners.remove(listener);
	}

	/** Adds the listeners of another ad, as a fallback takes over from a failed ad. */
	public void copyListeners(AMAAdView from) {
		// The other ad's order is kept. Listeners already on this ad are skipped, not added twice.
		for (AMAAdMobListener listener : from.listeners) {
			addAMAAdMobListener(listener);
		}
	}

	public void notifyAMAAdMobListener(int event) {
		if (event == 1) {
			// Readiness is set before any listener runs, so a listener that checks isAdReady sees
			// true.
			adReady = true;
		}
		// A copy, since a listener may destroy this ad (and drop its listeners) meanwhile.
		for (AMAAdMobListener listener : new ArrayList<AMAAdMobListener>(listeners)) {
			switch (event) {
			case 1: listener.onLoadAMAAd(this); break;
			case 2: listener.onFailedLoadAMAAd(); break;
			case 3: listener.onFailedLoadBanner(this); break;
			case 4: listener.onFailedLoadInterstitial(this); break;
			case 6: listener.onDismissAMAAd(); break;
			case 7: listener.onLeaveAppAMAAd(); break;
			// Code 5 and unknown codes reach no listener.
			default: break;
			}
		}
	}

	/** Unloads the ad, drops its listeners and frees its placement slot. */
	public void destroy() {
		unloadAMAAd();
		listeners.clear();
		adReady = false;
		// Every slot holding this ad is cleared, so getAMAAd never hands out a destroyed ad.
		for (int i = 0; i < AMAAdMob.adMobPlacemets.length; i++) {
			if (AMAAdMob.adMobPlacemets[i] == this) {
				AMAAdMob.adMobPlacemets[i] = null;
			}
		}
	}

	abstract void unloadAMAAd();
}
