/*
 * Turns a finished AppFlood request into one received-ad report, only while the owner's
 * nextEvent[0] is 4; resetting it to 0 stops repeat reports.
 */
package com.garsazo.ads;

import com.appflood.AppFlood;

import org.json.JSONObject;

class AppFloodRequestListener implements AppFlood.AFRequestDelegate {
	final CustomAppFlood flood;

	AppFloodRequestListener(CustomAppFlood flood) {
		this.flood = flood;
	}

	@Override
	public void onFinish(JSONObject result) {
		if (flood.nextEvent[0] == 4) {
			flood.nextEvent[0] = 0;
			flood.callListener.onReceivedAd();
		}
	}
}
