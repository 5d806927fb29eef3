package com.garsazo.ads;

import android.app.Activity;
import android.util.Log;

import com.google.ads.mediation.MediationAdRequest;
import com.google.ads.mediation.customevent.CustomEventInterstitial;
import com.google.ads.mediation.customevent.CustomEventInterstitialListener;
import com.revmob.RevMob;
import com.revmob.ads.fullscreen.Fullscreen;

/**
 * Custom interstitial event for the AdMob mediation layer that shows a RevMob fullscreen ad. The
 * RevMob session is static, so every instance shares it; each instance keeps its own fullscreen.
 */
public class CustomRevMob implements CustomEventInterstitial {
	private static RevMob revmob = null;
	private Fullscreen revmobFs = null;
	CustomEventInterstitialListener callListener;
	AdMobInterstitialView adObject;
	private static final String TAG = "AMAAdMob CustomRevMob";
	private Activity callActivity;

	private void addRevMobView()
	{
		if(AMAAdMobConfig.getRevMobAppID() != null && AMAAdMobConfig.getRevMobPlacementID() != null) 
		{
		    // The session is started once. Later it is restarted only when RevMob reports that the
		    // existing session can be replaced for this app id.
		    if(revmob == null) 
		    {
		    	revmob = RevMob.start(callActivity, AMAAdMobConfig.getRevMobAppID());
		    }
		    else 
		    {
		    	boolean canReplace = RevMob.canReplaceExistentSession(AMAAdMobConfig.getRevMobAppID());
		    	if(canReplace) 
		    	{
		    		revmob = null;
		    		revmob = RevMob.start(callActivity, AMAAdMobConfig.getRevMobAppID());
		    	}
		    }
		    
		    // A fresh fullscreen is built on every request, and its listener points at this
		    // instance, so callbacks reach this request's listener.
		    revmobFs = null;
		    revmobFs = revmob.createFullscreen(callActivity, AMAAdMobConfig.getRevMobPlacementID());
		    revmobFs.setRevMobListener(new RevMobListener(this));
		    revmob.printEnvironmentInformation(callActivity);
		}
		else
		{
			// Both ids are required; without them the request fails at once instead of starting a
			// session.
			callListener.onFailedToReceiveAd();
		}
	}
	
	@Override
	public void destroy() {
	       	Log.i(TAG,"destroy");
	       	revmobFs = null;
	}

	@Override
	public void requestInterstitialAd(CustomEventInterstitialListener listener, Activity activity, String label,
			String serverParameter, MediationAdRequest mediationAdRequest,
			Object customEventExtra) {
		Log.e(TAG,"requestInterstitialAd() CustomRevMob");

		callListener = listener;
		callActivity = activity;
		adObject = (AdMobInterstitialView) customEventExtra;
		addRevMobView();
	}

	@Override
	public void showInterstitial() {
		// This assumes a request has run since this instance's destroy(), because destroy() clears
		// its fullscreen.
		if ( revmobFs.isAdLoaded() ) {
			revmobFs.show();
		}
	}

}
