// Stand-in for the maker's own billing library (com.garsazo.billingmanager), not the real one:
// the outcome of a consume request.
package com.garsazo.billingmanager;

public enum AMAConsumptionStatus {
	CONSUMPTION_STATUS_SUCCEEDED, CONSUMPTION_STATUS_FAILED
}
