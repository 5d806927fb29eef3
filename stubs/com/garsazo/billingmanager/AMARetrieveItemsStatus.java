// Stand-in for the maker's own billing library (com.garsazo.billingmanager), not the real one:
// the outcome of an owned-items or items-details request.
package com.garsazo.billingmanager;

public enum AMARetrieveItemsStatus {
	RETRIEVE_STATUS_ALL_ITEMS_SUCCEEDED, RETRIEVE_STATUS_OWNED_ITEMS_SUCCEEDED
}
