/*
 * Sleeps off the UI thread, then reports an event code to an AMAAdView's listeners on the UI
 * thread. execute takes arrays: the view, the event, and optionally a delay.
 */
package com.garsazo.ads;

import android.os.AsyncTask;

class DelayedNotifyTask extends
		AsyncTask<Object[], Integer, Void> {
	/**
	 * Milliseconds to sleep, used when no third array is passed.
	 */
	int delay = 20;
	int event = 0;
	AMAAdView view = null;

	protected Void waitDelay(Object[]... params) {

		view = (AMAAdView) params[0][0];
		event = (Integer) params[1][0];
		if (params.length > 2 && params[2] != null) {
			delay = (Integer) params[2][0];
		}

		try {
			Thread.sleep(delay);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		notifyListener(result);
	}

	protected void notifyListener(Void result) {
		super.onPostExecute(result);
		if( view != null)
		{
			view.notifyAMAAdMobListener(event);
			event = 0;
		}
		
	}

	@Override
	protected Void doInBackground(Object[]... params) {
		return waitDelay(params);
	}

}
