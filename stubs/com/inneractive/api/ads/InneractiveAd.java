// Stand-in for the Inneractive SDK, not the real one: written from its callers in this project (CustomInnerActive, InneractiveListener).
// The banner view loads when made; no ad server: the listener hears onIaAdFailed unless a test
// calls testFill(true) (then onIaAdReceived, with nothing drawn). Answers come on the main looper.
package com.inneractive.api.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class InneractiveAd extends FrameLayout {
	private static boolean fill = false;
	private InneractiveAdListener listener;

	public InneractiveAd(Context context, String appId) {
		super(context);
		final boolean hasFill = fill;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener == null) {
					return;
				}
				if (hasFill) {
					listener.onIaAdReceived();
				} else {
					listener.onIaAdFailed();
				}
			}
		});
	}

	public void setInneractiveListener(InneractiveAdListener listener) {
		this.listener = listener;
	}

	/** Test-only hook: whether a banner gets an ad (default false: no fill). */
	public static void testFill(boolean hasFill) {
		fill = hasFill;
	}
}
