// Stand-in for the AdMob SDK (com.google.ads) of that era, not the real one: written from its callers in this project.
// One load of an ad unit: asks the custom events of its mediation list (AdServerSetting) in turn,
// on the main looper, until one receives an ad; when all fail, the listener hears NO_FILL. An
// event that has not answered within EVENT_TIMEOUT_MS counts as failed, and the next is asked.
package com.google.ads;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.ads.mediation.MediationAdRequest;

import java.util.List;

abstract class MediationRun {
	private static final String TAG = "AdMobStandIn";
	static final long EVENT_TIMEOUT_MS = 10000;
	final Ad ad;
	final AdListener listener;
	final AdRequest request;
	private final List<String[]> events;
	private int next = 0;
	Object current;
	private Object stopped;
	boolean ended = false;

	MediationRun(Ad ad, AdListener listener, String adUnitId, AdRequest request) {
		this.ad = ad;
		this.listener = listener;
		this.request = request;
		this.events = AdServerSetting.getMediation(adUnitId);
	}

	/** Asks one custom event with its label, server parameter and extra. */
	abstract void ask(Object event, String label, String serverParameter, Object extra) throws Exception;

	abstract void destroyEvent(Object event);

	void start() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				askNext();
			}
		});
	}

	private void askNext() {
		if (ended) {
			return;
		}
		if (next >= events.size()) {
			ended = true;
			current = null;
			if (listener != null) {
				listener.onFailedToReceiveAd(ad, AdRequest.ErrorCode.NO_FILL);
			}
			return;
		}
		String[] event = events.get(next++);
		Object extra = request != null && request.extras != null ? request.extras.getExtra(event[0]) : null;
		try {
			final Object asked = current = Class.forName(event[1]).newInstance();
			Log.i(TAG, "mediation asks " + event[0] + " (" + event[1] + ")");
			new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
				@Override
				public void run() {
					if (!ended) {
						failed(asked); // no answer in time (nothing if another event is asked by now)
					}
				}
			}, EVENT_TIMEOUT_MS);
			ask(asked, event[0], event.length > 2 ? event[2] : null, extra);
		} catch (Exception e) {
			Log.e(TAG, "custom event " + event[1] + " failed: " + e);
			current = null;
			askNext();
		}
	}

	void received(Object event) {
		if (ended || event != current) {
			return;
		}
		ended = true;
		if (listener != null) {
			listener.onReceiveAd(ad);
		}
	}

	void failed(Object event) {
		if (event == stopped) {
			// the stopped request reports its failure: the load goes on with the next event
			ended = false;
			stopped = null;
		}
		if (ended || event != current) {
			return;
		}
		current = null;
		destroyEvent(event);
		askNext();
	}

	/**
	 * Stops the request in flight: nothing is reported for it, and nothing more is asked unless
	 * its custom event then reports a failure, which moves the load on to the next event.
	 */
	void stop() {
		if (!ended) {
			ended = true;
			stopped = current;
		}
	}
}
