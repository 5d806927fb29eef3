// Stand-in for the Google Play licensing library (LVL), not the real one: NOT_LICENSED is the
// policy reason the stand-in LicenseChecker gives with every refusal.
package com.google.android.vending.licensing;

import android.content.Context;

public class ServerManagedPolicy {
	/** The reason given to dontAllow: the licence server refused (this stand-in's own value). */
	public static final int NOT_LICENSED = 1;

	public ServerManagedPolicy(Context context, AESObfuscator obfuscator) {
	}
}
