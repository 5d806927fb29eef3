// Stand-in for the SponsorPay SDK, not the real one: written from its caller in this project (GaApp_ama).
// No currency server: a request with its ids answers onSPCurrencyServerError on the main looper;
// one without them throws, as the SDK does.
package com.sponsorpay.sdk.android.publisher;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.sponsorpay.sdk.android.publisher.currency.CurrencyServerAbstractResponse;
import com.sponsorpay.sdk.android.publisher.currency.SPCurrencyServerListener;

public class SponsorPayPublisher {
	public static void requestNewCoins(Context context, String userId,
			final SPCurrencyServerListener listener, String transactionId, String securityToken,
			String appId) {
		if (appId == null || appId.length() == 0 || securityToken == null || securityToken.length() == 0) {
			throw new IllegalArgumentException("SponsorPay: app id and security token are required");
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onSPCurrencyServerError(new CurrencyServerAbstractResponse(
						"No currency server is reachable") {
				});
			}
		});
	}
}
