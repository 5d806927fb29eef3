// Stand-in for SK planet's T store IAP SDK (com.skplanet.dodo), not the real one.
// sendPaymentRequest returns a Bundle whose "req.id" is a fresh id and answers the callback's
// onResponse on the main looper with an unpaid answer (result.code RESULT_USER_CANCEL: the user
// cancelled), unless a test called testAnswerNextPayment first. Nothing is answered after exit().
package com.skplanet.dodo;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class IapPlugin {
	/** result.code of the unpaid answer (this stand-in's own value; "0000" means paid). */
	public static final String RESULT_USER_CANCEL = "9999";

	public interface RequestCallback {
		void onResponse(IapResponse data);

		void onError(String reqId, String code, String message);
	}

	private static String nextAnswer = null;
	private static String lastRequest = null;
	private final Context context;
	private boolean exited = false;

	/**
	 * Test-only hook: the NEXT sendPaymentRequest answers onResponse with this JSON content
	 * (e.g. {"result":{"code":"0000","message":"","txid":"...","receipt":"..."}}).
	 */
	public static synchronized void testAnswerNextPayment(String json) {
		nextAnswer = json;
	}

	/** Test-only hook: the params of the last sendPaymentRequest (null before any). */
	public static synchronized String testLastRequest() {
		return lastRequest;
	}

	private IapPlugin(Context context) {
		this.context = context;
	}

	public static IapPlugin getPlugin(Context context) {
		return new IapPlugin(context);
	}

	public Bundle sendPaymentRequest(String params, final RequestCallback callback) {
		String answer;
		synchronized (IapPlugin.class) {
			answer = nextAnswer;
			nextAnswer = null;
			lastRequest = params;
		}
		if (answer == null)
			answer = cancelAnswer();
		final IapResponse response = new IapResponse(answer);
		Bundle req = new Bundle();
		req.putString("req.id", UUID.randomUUID().toString());
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (!exited && callback != null)
					callback.onResponse(response);
			}
		});
		return req;
	}

	public void exit() {
		exited = true;
	}

	private static String cancelAnswer() {
		try {
			JSONObject result = new JSONObject();
			result.put("code", RESULT_USER_CANCEL);
			result.put("message", "The user cancelled the payment.");
			result.put("txid", "");
			result.put("receipt", "");
			return new JSONObject().put("result", result).toString();
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}
}
