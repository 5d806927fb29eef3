// Stand-in for the maker's own billing library (com.garsazo.billingmanager), not the real one:
// the callbacks AMABillingManager answers through.
package com.garsazo.billingmanager;

import java.util.ArrayList;

public interface AMABillingObserver {
	void onInitializationFinished(AMAInitializationStatus status);

	void onPurchaseStateChanged(AMAPaymentStatus paymentStatus, String itemSku);

	void onRetrieveItemsDetails(AMARetrieveItemsStatus retrieveStatus, ArrayList<AMAItem> items, AMABillingChannel channel);

	void onRetrieveItemsOwned(AMARetrieveItemsStatus retrieveStatus, ArrayList<String> itemsSku, AMABillingChannel channel);

	void onConsumedFinished(AMAConsumptionStatus consumptionStatus, String itemSku, AMABillingChannel channel);
}
