// Stand-in for the maker's own billing library (com.garsazo.billingmanager), not the real one:
// the outcome of a purchase request.
package com.garsazo.billingmanager;

public enum AMAPaymentStatus {
	PAYMENT_STATUS_UNDEFINED,
	PAYMENT_STATUS_SUCCEEDED,
	PAYMENT_STATUS_CANCELED,
	PAYMENT_STATUS_FAILED,
	PAYMENT_STATUS_ALREADY_ENTITLED,
	PAYMENT_STATUS_INVALID_ITEM,
	PAYMENT_STATUS_SERVICE_HAS_DIED
}
