// Stand-in for KT olleh's protection (ARM) SDK (com.kt.olleh.protection), not the real one:
// verifyApp always refuses with -1 (not a verified copy), as no store vouches for the app.
package com.kt.olleh.protection;

import android.content.Context;

public class ProtectionService {
	private static final ProtectionService instance = new ProtectionService();

	public static ProtectionService getProtection() {
		return instance;
	}

	public int verifyApp(Context context) {
		return -1;
	}
}
