// Stand-in for the RevMob SDK, not the real one: written from its callers in this project (CustomRevMob, RevMobListener).
package com.revmob;

import android.app.Activity;
import android.util.Log;

import com.revmob.ads.fullscreen.Fullscreen;

public class RevMob {
	private static RevMob session;
	private final String appId;

	private RevMob(String appId) {
		this.appId = appId;
	}

	public static synchronized RevMob start(Activity activity, String appId) {
		session = new RevMob(appId);
		return session;
	}

	/** True when a session exists for another app id. */
	public static synchronized boolean canReplaceExistentSession(String appId) {
		return session != null && !session.appId.equals(appId);
	}

	public Fullscreen createFullscreen(Activity activity, String placementId) {
		return new Fullscreen(activity, placementId);
	}

	public void printEnvironmentInformation(Activity activity) {
		Log.i("RevMob", "RevMob stand-in, app id " + appId);
	}
}
