// Stand-in for the AdMob SDK (com.google.ads) of that era, not the real one: written from its callers in this project.
// A banner view: a load runs the ad unit's mediation list (see AdServerSetting and
// MediationRun) and shows the view the custom event that received an ad hands over.
package com.google.ads;

import android.app.Activity;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.ads.mediation.MediationAdRequest;
import com.google.ads.mediation.customevent.CustomEventBanner;
import com.google.ads.mediation.customevent.CustomEventBannerListener;

public class AdView extends RelativeLayout implements Ad {
	private final Activity activity;
	private final AdSize adSize;
	private final String adUnitId;
	private AdListener adListener;
	private MediationRun run;

	public AdView(Activity activity, AdSize adSize, String adUnitId) {
		super(activity);
		this.activity = activity;
		this.adSize = adSize;
		this.adUnitId = adUnitId;
	}

	public void setAdListener(AdListener listener) {
		adListener = listener;
	}

	public void loadAd(AdRequest request) {
		stopLoading();
		run = new MediationRun(this, adListener, adUnitId, request) {
			@Override
			void ask(Object event, String label, String serverParameter, Object extra) {
				((CustomEventBanner) event).requestBannerAd(new EventListener(this, event), activity,
						label, serverParameter, adSize, new MediationAdRequest(), extra);
			}

			@Override
			void destroyEvent(Object event) {
				((CustomEventBanner) event).destroy();
			}
		};
		run.start();
	}

	@Override
	public void stopLoading() {
		if (run != null) {
			run.stop();
		}
	}

	public void destroy() {
		if (run != null) {
			run.stop();
			if (run.current != null) {
				((CustomEventBanner) run.current).destroy();
			}
			run = null;
		}
		removeAllViews();
	}

	private class EventListener implements CustomEventBannerListener {
		private final MediationRun owner;
		private final Object event;

		EventListener(MediationRun owner, Object event) {
			this.owner = owner;
			this.event = event;
		}

		@Override
		public void onReceivedAd(View view) {
			if (owner == run && !owner.ended && owner.current == event) {
				removeAllViews();
				if (view != null) {
					if (view.getParent() instanceof android.view.ViewGroup) {
						((android.view.ViewGroup) view.getParent()).removeView(view);
					}
					addView(view);
				}
			}
			owner.received(event);
		}

		@Override
		public void onFailedToReceiveAd() {
			if (owner == run) owner.failed(event); // a replaced or destroyed load stays ended
		}

		@Override
		public void onClick() {
			if (owner == run && owner.ended && owner.current == event && adListener != null) {
				adListener.onPresentScreen(AdView.this);
				adListener.onLeaveApplication(AdView.this);
			}
		}

		@Override
		public void onDismissScreen() {
			if (owner == run && owner.ended && owner.current == event && adListener != null) {
				adListener.onDismissScreen(AdView.this);
			}
		}
	}
}
