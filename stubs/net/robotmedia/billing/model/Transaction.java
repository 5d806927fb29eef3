// Stand-in for robotmedia's Android billing library (net.robotmedia.billing), not the real one:
// a purchase the stand-in BillingController has recorded (product id and state).
package net.robotmedia.billing.model;

public class Transaction {
	/**
	 * The real library also has REFUNDED.
	 */
	public enum PurchaseState {
		PURCHASED, CANCELLED
	}

	public String productId;
	public PurchaseState purchaseState;

	public Transaction(String productId, PurchaseState purchaseState) {
		this.productId = productId;
		this.purchaseState = purchaseState;
	}
}
