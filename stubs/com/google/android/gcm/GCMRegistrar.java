// Stand-in for the GCM client library's GCMRegistrar (com.google.android.gcm), not the real
// library. No Google service is reached: the registration id is made locally (random) and kept in
// SharedPreferences with the "registered on server" flag, and register/unregister send the
// REGISTRATION intent straight to the app's own service (its GCMBaseIntentService subclass),
// as the GCM service would answer it.
package com.google.android.gcm;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.util.Log;

import java.util.List;
import java.util.UUID;

public final class GCMRegistrar {
	private static final String TAG = "GCMRegistrar";

	public static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
	public static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
	public static final String EXTRA_REGISTRATION_ID = "registration_id";
	public static final String EXTRA_UNREGISTERED = "unregistered";
	public static final String EXTRA_ERROR = "error";

	private static final String PREFS_NAME = "gcm_stand_in";
	private static final String PREF_REGISTRATION_ID = "registration_id";
	private static final String PREF_ON_SERVER = "registered_on_server";

	private GCMRegistrar() {
	}

	/** Plain check: GCM needs API level 8 or later. Throws UnsupportedOperationException below it. */
	public static void checkDevice(Context context) {
		// Unlike the real library, a missing Google services framework package is not checked.
		if (Build.VERSION.SDK_INT < 8) {
			throw new UnsupportedOperationException("GCM needs API level 8 or later, found " + Build.VERSION.SDK_INT);
		}
	}

	/**
	 * Checks that the app declares a service for both the REGISTRATION and the RECEIVE action
	 * (an intent-filter on its GCMBaseIntentService subclass); throws IllegalStateException if not.
	 */
	public static void checkManifest(Context context) {
		// The real library checks the C2D_MESSAGE permission and broadcast receivers; this one
		// checks services.
		for (String action : new String[] { ACTION_REGISTRATION, ACTION_RECEIVE }) {
			if (findService(context, action) == null) {
				throw new IllegalStateException("No service of " + context.getPackageName() + " declares an intent-filter for " + action);
			}
		}
	}

	/**
	 * Makes a random registration id, stores it, and sends REGISTRATION with extra registration_id
	 * to the app's service.
	 */
	public static void register(Context context, String... senderIds) {
		if (senderIds == null || senderIds.length == 0) {
			throw new IllegalArgumentException("No sender id given");
		}
		String regId = "local-" + UUID.randomUUID().toString();
		prefs(context).edit().putString(PREF_REGISTRATION_ID, regId).commit();
		Intent intent = new Intent(ACTION_REGISTRATION);
		intent.putExtra(EXTRA_REGISTRATION_ID, regId);
		send(context, intent);
	}

	/**
	 * Clears the stored registration id and sends REGISTRATION with extra unregistered holding the
	 * id that was cleared ("" when there was none). The "registered on server" flag is left as is.
	 */
	public static void unregister(Context context) {
		String regId = getRegistrationId(context);
		prefs(context).edit().remove(PREF_REGISTRATION_ID).commit();
		Intent intent = new Intent(ACTION_REGISTRATION);
		intent.putExtra(EXTRA_UNREGISTERED, regId);
		send(context, intent);
	}

	/** The stored registration id, or "" when none. */
	public static String getRegistrationId(Context context) {
		// Unlike the real library, an app version change does not clear the id.
		return prefs(context).getString(PREF_REGISTRATION_ID, "");
	}

	public static boolean isRegisteredOnServer(Context context) {
		return prefs(context).getBoolean(PREF_ON_SERVER, false);
	}

	public static void setRegisteredOnServer(Context context, boolean flag) {
		prefs(context).edit().putBoolean(PREF_ON_SERVER, flag).commit();
	}

	/** Nothing is held between calls here, so there is nothing to release. */
	public static void onDestroy(Context context) {
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	/** Addresses the intent to the app's service declared for its action, then starts it. */
	private static void send(Context context, Intent intent) {
		intent.setPackage(context.getPackageName());
		ComponentName service = findService(context, intent.getAction());
		if (service != null) {
			intent.setComponent(service);
		} else {
			Log.w(TAG, "No service declared for " + intent.getAction() + "; sending with the package only");
		}
		context.startService(intent);
	}

	private static ComponentName findService(Context context, String action) {
		Intent probe = new Intent(action);
		probe.setPackage(context.getPackageName());
		List<ResolveInfo> found = context.getPackageManager().queryIntentServices(probe, 0);
		if (found == null || found.isEmpty() || found.get(0).serviceInfo == null) {
			return null;
		}
		return new ComponentName(found.get(0).serviceInfo.packageName, found.get(0).serviceInfo.name);
	}
}
