// Stand-in for the Google Play licensing library (LVL), not the real one: keeps the salt,
// application id and device id it is given; it obfuscates nothing, as no licence answer is
// ever stored.
package com.google.android.vending.licensing;

public class AESObfuscator {
	final byte[] salt;
	final String applicationId;
	final String deviceId;

	public AESObfuscator(byte[] salt, String applicationId, String deviceId) {
		this.salt = salt;
		this.applicationId = applicationId;
		this.deviceId = deviceId;
	}
}
