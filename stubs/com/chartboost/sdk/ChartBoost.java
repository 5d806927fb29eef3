// Stand-in for the ChartBoost SDK, not the real one: written from its callers in this project (CustomChartBoost, ChartBoostListener).
// No ad server: an interstitial request fails (didFailToLoadInterstitial) unless a test calls
// testFill(true); answers come on the main looper. Nothing is drawn.
package com.chartboost.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class ChartBoost {
	private static ChartBoost shared;
	private static boolean fill = false;
	private final Activity activity;
	private String appId;
	private String appSignature;
	private ChartBoostDelegate delegate;
	private View shown;

	private ChartBoost(Activity activity) {
		this.activity = activity;
	}

	public static synchronized ChartBoost getSharedChartBoost(Activity activity) {
		if (shared == null || shared.activity != activity) {
			shared = new ChartBoost(activity);
		}
		return shared;
	}

	/** Test-only hook: whether an interstitial request gets an ad (default false: no fill). */
	public static void testFill(boolean hasFill) {
		fill = hasFill;
	}

	/** Test-only hook: the user closes the interstitial on screen, if any. */
	public static void testDismiss() {
		ChartBoost cb = shared;
		if (cb != null && cb.shown != null && cb.delegate != null) {
			View view = cb.shown;
			cb.shown = null;
			cb.delegate.didDismissInterstitial(view);
		}
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public void setAppSignature(String appSignature) {
		this.appSignature = appSignature;
	}

	public void setDelegate(ChartBoostDelegate delegate) {
		this.delegate = delegate;
	}

	public void install() {
		if (appId == null || appSignature == null) {
			throw new IllegalStateException("ChartBoost: app id and signature are required");
		}
	}

	/** Loads an interstitial and displays it when the delegate agrees. */
	public void showInterstitial() {
		final ChartBoostDelegate d = delegate;
		if (d == null || !d.shouldRequestInterstitial()) {
			return;
		}
		final boolean hasFill = fill;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (!hasFill) {
					d.didFailToLoadInterstitial();
					return;
				}
				View view = new View(activity);
				if (d.shouldDisplayInterstitial(view)) {
					shown = view;
				}
			}
		});
	}
}
