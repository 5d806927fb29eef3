// Stand-in for the maker's own billing library (com.garsazo.billingmanager), not the real one:
// the channel an answer came through; this stand-in has only its own.
package com.garsazo.billingmanager;

public enum AMABillingChannel {
	BILLING_CHANNEL_STAND_IN
}
