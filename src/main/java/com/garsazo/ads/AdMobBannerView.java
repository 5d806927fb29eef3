package com.garsazo.ads;

import android.app.Activity;
import android.util.Log;
import android.widget.RelativeLayout;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

 /**
  * AdMob banner fixed at 320x50 dp, converted to pixels by dpToPx. It maps AdMob callbacks to AMA
  * event codes: 1 received, 3 failed, 6 dismissed.
  */
 class AdMobBannerView  extends AMAAdView  implements AdListener {
	public  static String clickMessage = "Ad clicks on Banner";
	
    /** The _activity. */
    private Activity _activity = null;

    /** The _ad size. */
    private AdSize _adSize;
    
    /** The _ad view. */
    private AdView _adView;

    /**
     * Instantiates a new ad mob view.
     *
     * @param adId the ad id
     * @param activity the activity
     * @param adSize the ad size
     * @param adType the ad view type
     */
    public AdMobBannerView(String adId, Activity activity, AdSize adSize, int adType) 
    {
    	super( activity, adId );
    	super.setAdViewType(adType);
        _activity = activity;        
        _adSize = adSize;
        
        // Create an ad.
        _adView = new AdView( _activity, _adSize, placementId );
        // The listener is set before loadAd so that no early callback is lost.
        _adView.setAdListener( this );
        addView(_adView, new RelativeLayout.LayoutParams( AMAAdMob.dpToPx(320), AMAAdMob.dpToPx(50) ));
        _adView.loadAd( new AdRequest() );
    }


/* (non-Javadoc)
 * @see com.google.ads.AdListener#onDismissScreen(com.google.ads.Ad)
 */
 @Override
	public void onDismissScreen(Ad ad) {
		Log.e("AMAAdMobViewBanner","onDismissScreen()");
		// Event 6 reports that the ad was dismissed.
		notifyAMAAdMobListener(6);
	}


	/* (non-Javadoc)
	 * @see com.google.ads.AdListener#onFailedToReceiveAd(com.google.ads.Ad, com.google.ads.AdRequest.ErrorCode)
	 */
	@Override
	public void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode error) {
		Log.e("AMAAdMobViewBanner","onFailedToReceiveAd() error "+error);
		// A banner failure is reported as 3; the interstitial view uses 4 for its failures.
		notifyAMAAdMobListener(3);	
	}

	/* (non-Javadoc)
	 * @see com.google.ads.AdListener#onLeaveApplication(com.google.ads.Ad)
	 */
	@Override
	public void onLeaveApplication(Ad ad) {
		// Leaving the app is only logged for banners; nothing is sent to the listeners.
		Log.e("AMAAdMobViewBanner","onLeaveApplication()");		
	}

	/* (non-Javadoc)
	 * @see com.google.ads.AdListener#onPresentScreen(com.google.ads.Ad)
	 */
	@Override
	public void onPresentScreen(Ad ad) {
		Log.e("AMAAdMobViewBanner","onPresentScreen()");		
	}

	/* (non-Javadoc)
	 * @see com.google.ads.AdListener#onReceiveAd(com.google.ads.Ad)
	 */
	@Override
	public void onReceiveAd(Ad ad) 
	{
		Log.e("AMAAdMobViewBanner", "onReceiveAd()");
		notifyAMAAdMobListener(1);
	}

	  /* (non-Javadoc)
     * @see com.garsazo.ads.AMAAdView#unloadAMAAd()
     */
    @Override
    public void unloadAMAAd()
    {
        Log.e("AMAAdMobViewBanner", "AMAAdMobView unloadAMAAd()");
        
        // The AdView is detached before it is destroyed. The null check lets this method run more
        // than once.
        removeAllViews();
        if(_adView != null)
        {
        	_adView.destroy();
        	_adView = null;
        }

        System.gc();
    }	
}
