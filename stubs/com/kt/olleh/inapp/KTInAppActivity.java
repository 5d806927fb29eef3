// Stand-in for KT olleh's in-app SDK (com.kt.olleh.inapp), not the real one: an Activity whose
// purchase answers the listener given to init with OnError (the user cancelled), unless a test
// called testPayNextPurchase first. Answers are posted to the main looper.
package com.kt.olleh.inapp;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class KTInAppActivity extends Activity {
	/** The error code OnError gets when the (stand-in) user cancels. */
	public static final String ERROR_USER_CANCEL = "USER_CANCEL";

	private static String[] payNext = null;
	private static String[] lastPurchase = null;
	private OnInAppListener listener;

	/**
	 * Test-only hook: the NEXT purchase succeeds and answers OnResultPurchase(trId, appId, diId),
	 * appId being the one purchase was given.
	 */
	public static synchronized void testPayNextPurchase(String trId, String diId) {
		payNext = new String[] { trId, diId };
	}

	/** Test-only hook: {appId, productId} of the last purchase (null before any). */
	public static synchronized String[] testLastPurchase() {
		return lastPurchase;
	}

	public void init(OnInAppListener listener) {
		this.listener = listener;
	}

	public void purchase(final String appId, String productId) {
		final String[] paid;
		synchronized (KTInAppActivity.class) {
			paid = payNext;
			payNext = null;
			lastPurchase = new String[] { appId, productId };
		}
		final OnInAppListener l = listener;
		if (l == null)
			return;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (paid != null)
					l.OnResultPurchase(paid[0], appId, paid[1]);
				else
					l.OnError(ERROR_USER_CANCEL, "The purchase was cancelled.");
			}
		});
	}
}
