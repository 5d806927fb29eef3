// Stand-in for the AdMob SDK (com.google.ads) of that era, not the real one: written from its callers in this project.
// A load runs the ad unit's mediation list (see AdServerSetting and MediationRun); show() asks
// the custom event that received the ad to show it.
package com.google.ads;

import android.app.Activity;

import com.google.ads.mediation.MediationAdRequest;
import com.google.ads.mediation.customevent.CustomEventInterstitial;
import com.google.ads.mediation.customevent.CustomEventInterstitialListener;

public class InterstitialAd implements Ad {
	private final Activity activity;
	private final String adUnitId;
	private AdListener adListener;
	private MediationRun run;
	private boolean ready = false;

	public InterstitialAd(Activity activity, String adUnitId) {
		this.activity = activity;
		this.adUnitId = adUnitId;
	}

	public void setAdListener(AdListener listener) {
		adListener = listener;
	}

	public void loadAd(AdRequest request) {
		stopLoading();
		ready = false;
		run = new MediationRun(this, adListener, adUnitId, request) {
			@Override
			void ask(Object event, String label, String serverParameter, Object extra) {
				((CustomEventInterstitial) event).requestInterstitialAd(new EventListener(this, event),
						activity, label, serverParameter, new MediationAdRequest(), extra);
			}

			@Override
			void destroyEvent(Object event) {
				((CustomEventInterstitial) event).destroy();
			}
		};
		run.start();
	}

	public void show() {
		if (ready && run != null && run.current != null) {
			ready = false;
			((CustomEventInterstitial) run.current).showInterstitial();
		}
	}

	@Override
	public void stopLoading() {
		if (run != null) {
			run.stop();
		}
	}

	private class EventListener implements CustomEventInterstitialListener {
		private final MediationRun owner;
		private final Object event;

		EventListener(MediationRun owner, Object event) {
			this.owner = owner;
			this.event = event;
		}

		private boolean isWinner() {
			return owner == run && owner.ended && owner.current == event && adListener != null;
		}

		@Override
		public void onReceivedAd() {
			if (owner == run && !owner.ended && owner.current == event) {
				ready = true;
			}
			owner.received(event);
		}

		@Override
		public void onFailedToReceiveAd() {
			if (owner == run) owner.failed(event); // a replaced or destroyed load stays ended
		}

		@Override
		public void onPresentScreen() {
			if (isWinner()) {
				adListener.onPresentScreen(InterstitialAd.this);
			}
		}

		@Override
		public void onDismissScreen() {
			if (isWinner()) {
				adListener.onDismissScreen(InterstitialAd.this);
			}
		}

		@Override
		public void onLeaveApplication() {
			if (isWinner()) {
				adListener.onLeaveApplication(InterstitialAd.this);
			}
		}
	}
}
