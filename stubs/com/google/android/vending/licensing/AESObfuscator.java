// Stand-in for the Google Play licensing library (LVL), not the real one: it obfuscates
// nothing, as no licence answer is ever stored.
package com.google.android.vending.licensing;

public class AESObfuscator {
	public AESObfuscator(byte[] salt, String applicationId, String deviceId) {
	}
}
