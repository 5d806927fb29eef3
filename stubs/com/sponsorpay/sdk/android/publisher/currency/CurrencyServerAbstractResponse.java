// Stand-in for the SponsorPay SDK, not the real one: written from its caller in this project (GaApp_ama).
package com.sponsorpay.sdk.android.publisher.currency;

public abstract class CurrencyServerAbstractResponse {
	private final String errorMessage;

	protected CurrencyServerAbstractResponse(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	public String getErrorMessage() {
		return errorMessage;
	}
}
