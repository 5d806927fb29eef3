// Stand-in for the AppFlood SDK, not the real one: written from its callers in this project (CustomAppFlood, AppFloodEventListener, AppFloodRequestListener).
// No ad server: a preload reports only an ad it has (onFinish), and it has none unless a test
// calls testFill(true); answers come on the main looper. Nothing is drawn.
package com.appflood;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class AppFlood {
	public static final int AD_FULLSCREEN = 2;

	public interface AFRequestDelegate {
		void onFinish(JSONObject result);
	}

	public interface AFEventDelegate {
		void onClick(JSONObject info);

		void onClose(JSONObject info);
	}

	private static boolean fill = false;
	private static boolean initialized = false;
	private static AFEventDelegate shown;

	public static void initialize(Context context, String appKey, String secretKey, int adType) {
		if (appKey == null || secretKey == null) {
			throw new IllegalArgumentException("AppFlood: app key and secret key are required");
		}
		initialized = true;
	}

	/** Loads an ad of the type; the delegate hears only of an ad that arrived. */
	public static void preload(final int adType, final AFRequestDelegate delegate) {
		if (!initialized || !fill) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				delegate.onFinish(info(adType));
			}
		});
	}

	public static void showFullScreen(Activity activity, AFEventDelegate delegate) {
		shown = delegate;
	}

	/** Test-only hook: whether a preload gets an ad (default false: no fill). */
	public static void testFill(boolean hasFill) {
		fill = hasFill;
	}

	/** Test-only hook: the user closes the full-screen ad on screen, if any. */
	public static void testClose() {
		AFEventDelegate delegate = shown;
		shown = null;
		if (delegate != null) {
			delegate.onClose(info(AD_FULLSCREEN));
		}
	}

	private static JSONObject info(int adType) {
		JSONObject info = new JSONObject();
		try {
			info.put("ad_type", adType);
		} catch (JSONException e) {
			// put with a non-null key and an int does not throw
		}
		return info;
	}
}
