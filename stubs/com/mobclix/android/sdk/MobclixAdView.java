// Stand-in for the Mobclix SDK, not the real one: written from its callers in this project (CustomMobclix, MobclixListener).
// No ad server: getAd offers the slot to open allocation and, when the listener declines it,
// answers onFailedLoad(NO_FILL), unless a test calls testFill(true) (then onSuccessfulLoad, with
// nothing drawn). Answers come on the main looper.
package com.mobclix.android.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.FrameLayout;

import java.util.ArrayList;

public class MobclixAdView extends FrameLayout {
	public static final int NO_FILL = -503;
	private static boolean fill = false;
	private final ArrayList<MobclixAdViewListener> listeners = new ArrayList<MobclixAdViewListener>();

	public MobclixAdView(Context context, String applicationId) {
		super(context);
	}

	public void addMobclixAdViewListener(MobclixAdViewListener listener) {
		listeners.add(listener);
	}

	public void getAd() {
		final boolean hasFill = fill;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				for (MobclixAdViewListener l : new ArrayList<MobclixAdViewListener>(listeners)) {
					Log.i("Mobclix", "request keywords: " + l.keywords() + ", query: " + l.query());
					if (hasFill) {
						l.onSuccessfulLoad(MobclixAdView.this);
					} else if (!l.onOpenAllocationLoad(MobclixAdView.this, NO_FILL)) {
						l.onFailedLoad(MobclixAdView.this, NO_FILL);
					}
				}
			}
		});
	}

	/** Test-only hook: whether a banner gets an ad (default false: no fill). */
	public static void testFill(boolean hasFill) {
		fill = hasFill;
	}
}
