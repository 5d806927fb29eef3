// Stand-in for the RevMob SDK, not the real one: written from its callers in this project (CustomRevMob, RevMobListener).
// No ad server: a fullscreen loads when made and fails (onRevMobAdNotReceived) unless a test
// calls Fullscreen.testFill(true); the outcome reaches its listener on the main looper. Nothing
// is drawn.
package com.revmob.ads.fullscreen;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.revmob.ads.RevMobAdsListener;

public class Fullscreen {
	private static boolean fill = false;
	private static Fullscreen shown;
	private RevMobAdsListener listener;
	private boolean loaded = false;

	public Fullscreen(Activity activity, String placementId) {
		final boolean hasFill = fill;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				loaded = hasFill;
				if (listener == null) {
					return;
				}
				if (hasFill) {
					listener.onRevMobAdReceived();
				} else {
					listener.onRevMobAdNotReceived("No ad for this placement");
				}
			}
		});
	}

	/** Test-only hook: whether a fullscreen gets an ad (default false: no fill). */
	public static void testFill(boolean hasFill) {
		fill = hasFill;
	}

	/** Test-only hook: the user closes the fullscreen on screen, if any. */
	public static void testDismiss() {
		Fullscreen fs = shown;
		shown = null;
		if (fs != null && fs.listener != null) {
			fs.listener.onRevMobAdDismiss();
		}
	}

	public void setRevMobListener(RevMobAdsListener listener) {
		this.listener = listener;
	}

	public boolean isAdLoaded() {
		return loaded;
	}

	public void show() {
		if (loaded) {
			shown = this;
		}
	}
}
