// Stand-in for the GCM client library's GCMBaseIntentService (com.google.android.gcm), not the real
// library. An IntentService that turns the REGISTRATION and RECEIVE intents (sent here by the
// stand-in GCMRegistrar, or by a test) into calls of onRegistered, onUnregistered, onError,
// onMessage and onDeletedMessages.
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public abstract class GCMBaseIntentService extends IntentService {
	private static final String TAG = "GCMBaseIntentService";

	protected GCMBaseIntentService(String... senderIds) {
		super("GCMIntentService-" + String.join(",", senderIds));
	}

	/** Dispatches one intent with this service as the context. */
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent == null) {
			return;
		}
		Context context = this;
		String action = intent.getAction();
		if (GCMRegistrar.ACTION_REGISTRATION.equals(action)) {
			String regId = intent.getStringExtra(GCMRegistrar.EXTRA_REGISTRATION_ID);
			String unregistered = intent.getStringExtra(GCMRegistrar.EXTRA_UNREGISTERED);
			String error = intent.getStringExtra(GCMRegistrar.EXTRA_ERROR);
			// Nothing is stored or cleared here, unlike the real service; only
			// GCMRegistrar.register and unregister change the stored id.
			if (regId != null) {
				onRegistered(context, regId);
			} else if (unregistered != null) {
				onUnregistered(context, unregistered);
			} else if (error != null) {
				onError(context, error);
			} else {
				Log.w(TAG, "REGISTRATION intent without registration_id, unregistered or error");
			}
		} else if (GCMRegistrar.ACTION_RECEIVE.equals(action)) {
			if ("deleted_messages".equals(intent.getStringExtra("message_type"))) {
				String total = intent.getStringExtra("total_deleted");
				try {
					onDeletedMessages(context, Integer.parseInt(total));
				} catch (NumberFormatException e) {
					Log.w(TAG, "deleted_messages without a numeric total_deleted: " + total);
				}
			} else {
				onMessage(context, intent);
			}
		} else {
			Log.w(TAG, "Ignoring intent with action " + action);
		}
	}

	protected abstract void onRegistered(Context context, String registrationId);

	protected abstract void onUnregistered(Context context, String registrationId);

	protected abstract void onMessage(Context context, Intent intent);

	protected abstract void onError(Context context, String errorId);

	/** Called for a RECEIVE intent with message_type "deleted_messages". Does nothing by default. */
	protected void onDeletedMessages(Context context, int total) {
	}

	/**
	 * Kept as the override point for recoverable errors; true means retry. The stand-in never
	 * retries, so nothing here calls it.
	 */
	protected boolean onRecoverableError(Context context, String errorId) {
		return true;
	}
}
