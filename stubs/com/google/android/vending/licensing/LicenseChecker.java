// Stand-in for the Google Play licensing library (LVL), not the real one: answers every
// checkAccess with callback.dontAllow(ServerManagedPolicy.NOT_LICENSED), as the licence server
// refuses. The answer is posted to the main looper, like the real server's answer arriving
// later; nothing is answered after onDestroy.
package com.google.android.vending.licensing;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class LicenseChecker {
	private boolean destroyed = false;

	/**
	 * Key ignored; the real checker rejects a malformed key.
	 */
	public LicenseChecker(Context context, ServerManagedPolicy policy, String encodedPublicKey) {
	}

	public void checkAccess(final LicenseCheckerCallback callback) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (!destroyed)
					callback.dontAllow(ServerManagedPolicy.NOT_LICENSED);
			}
		});
	}

	public void onDestroy() {
		destroyed = true;
	}
}
