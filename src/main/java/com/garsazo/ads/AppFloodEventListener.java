/*
 * Forwards AppFlood ad events to the mediation listener of a CustomAppFlood: a click is reported
 * as leaving the application, and a close as a dismissed screen.
 */
package com.garsazo.ads;

import android.util.Log;

import com.appflood.AppFlood;

import org.json.JSONObject;

class AppFloodEventListener implements AppFlood.AFEventDelegate {
	final CustomAppFlood flood;

	AppFloodEventListener(CustomAppFlood flood) {
		this.flood = flood;
	}

	@Override
	public void onClick(JSONObject info) {
		Log.v("AMAAdMob CustomAppFlood", "AppFlood clicked " + info.toString());
		flood.callListener.onLeaveApplication();
	}

	@Override
	public void onClose(JSONObject info) {
		Log.v("AMAAdMob CustomAppFlood", "AppFlood clicked " + info.toString());
		flood.callListener.onDismissScreen();
	}
}
