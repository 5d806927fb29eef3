// Stand-in for the maker's own billing library (com.garsazo.billingmanager), not the real one:
// the outcome of init (the stand-in always succeeds).
package com.garsazo.billingmanager;

public enum AMAInitializationStatus {
	INITIALIZATION_STATUS_SUCCEEDED
}
