// Stand-in for the Google Play licensing library (LVL), not the real one: the callback
// interface LicenseChecker answers through.
package com.google.android.vending.licensing;

public interface LicenseCheckerCallback {
	void allow(int policyReason);

	void dontAllow(int policyReason);

	void applicationError(int errorCode);
}
