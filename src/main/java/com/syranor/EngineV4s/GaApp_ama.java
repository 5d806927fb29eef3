/*
 * Hosts the game in an Activity for the AMA store, passing each lifecycle event to the shared
 * GaApp instance and adding AMA billing and ads. onCreate starts the billing manager with this
 * activity as observer. When start-up succeeds, the activity asks for owned items and for details
 * of every ID in itemsId, and those callbacks store the lists and call populateList. A purchase
 * started by onPgOpen returns through onPurchaseStateChanged, which records the paid result in
 * GaApp and consumes the item on success. Static entry points reach the live activity through the
 * static activity field.
 */
package com.syranor.EngineV4s;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.garsazo.GMGActivity;
import com.garsazo.ads.AMAAdMob;
import com.garsazo.ads.AMAAdMobConfig;
import com.garsazo.ads.AMAAdView;
import com.garsazo.billingmanager.AMABillingChannel;
import com.garsazo.billingmanager.AMABillingManager;
import com.garsazo.billingmanager.AMABillingObserver;
import com.garsazo.billingmanager.AMAConsumptionStatus;
import com.garsazo.billingmanager.AMAInitializationStatus;
import com.garsazo.billingmanager.AMAItem;
import com.garsazo.billingmanager.AMAPaymentStatus;
import com.garsazo.billingmanager.AMARetrieveItemsStatus;
import com.syranor.EngineV4s.utils.GaUtil;
import com.sponsorpay.sdk.android.publisher.SponsorPayPublisher;
import com.sponsorpay.sdk.android.publisher.currency.CurrencyServerAbstractResponse;
import com.sponsorpay.sdk.android.publisher.currency.CurrencyServerDeltaOfCoinsResponse;
import com.sponsorpay.sdk.android.publisher.currency.SPCurrencyServerListener;

import java.util.ArrayList;
import java.util.Arrays;

public class GaApp_ama extends Activity  implements AMABillingObserver{
	private static final String TAG="GaApp_ama";
	/**
	 * Set in onCreate; openAMAAdMobPopup calls the instance method addBanner through it, so that
	 * static method needs onCreate to have run first.
	 */
	protected static GaApp_ama activity;
	/**
	 * Shared GaApp instance that receives every lifecycle call and purchase result; created once
	 * when the class loads.
	 */
	protected static GaApp app = new GaApp();
	protected static boolean bFullVersion = false;
	/**
	 * Product IDs sent to getItemsDetails once billing starts; Arrays.asList is called on it
	 * directly, so it must hold an array by then.
	 */
	protected static String[] itemsId;
	/**
	 * Checked first by openAMAAdMobPopup; while false, that method requests no banner, coins or
	 * interstitial.
	 */
	public static boolean useBanner;
	/**
	 * Set only by openAMAAdMobPopup with type 1; addBanner returns at once while it is false.
	 */
	private static boolean hasBanner;
	private static AMAAdView banner;
	private Handler mHandler;
    /**
     * Both lists stay null until the matching billing retrieval succeeds; populateList reads null
     * as empty.
     */
    ArrayList<String> mItemsOwned = null;
    ArrayList<AMAItem> mItemsDetails = null;    
    

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		activity = this;
		app._myActivity=this;
		app.mMarketType = GaUtil.IUTIL_PG_TYPE__AMASTORE;
		
    	// The handler is created on the UI thread and passed to the billing manager; the same
    	// handler is reused when the manager restarts after the payment service dies.
    	mHandler=new Handler();
    	AMABillingManager  bm = AMABillingManager.getInstance();
    	bm.init(this, mHandler, this);

		super.onCreate(savedInstanceState);
		// Reset on each create, so a recreated activity shows no banner until openAMAAdMobPopup(1)
		// runs again.
		hasBanner = false;
		app.onCreate(savedInstanceState);
		// Adds the layout alongside the content GaApp.onCreate set up, supplying the webviewBanner
		// container that addBanner fills and onPause clears.
		addContentView(getLayoutInflater().inflate(R.layout.activity_main, null), new RelativeLayout.LayoutParams(-1, -1));
	}
	

	public void onStart() {
		
		app.onStart();
		super.onStart();
	}

	public void onStop() {
		
		app.onStop();
		super.onStop();
	}

	/**
	 * The banner container is emptied on every pause and refilled by addBanner in onResume, so a
	 * resume does not stack a second ad view.
	 */
	protected void onPause() {
		
		((RelativeLayout) findViewById(R.id.webviewBanner)).removeAllViews();	// remove banner (or the house banner that replaced it)
		app.onPause();
		super.onPause();
	}

	protected void onResume() {
		
		addBanner();
		
		app.onResume();
		super.onResume();
	}

	protected void onDestroy() {
    	// The billing manager is disposed before GaApp is torn down; onPurchaseStateChanged uses
    	// the same dispose-then-init pair to recover.
    	AMABillingManager  bm = AMABillingManager.getInstance();
    	bm.dispose();
		
		AMAAdMob.destroy();
		app.onDestroy();
		super.onDestroy();
	}

	public void onBackPressed() {
		
		app.onBackPressed();
	}
	
	public static void openGMGPopup(){
		if ( GaApp.debug ) Log.d(TAG, "openGMGPopup()");

		   Intent getMoreGamesIntent = new Intent(GaApp._myActivity.getApplicationContext(),GMGActivity.class);
		   GaApp._myActivity.startActivity(getMoreGamesIntent);
	}

	/**
	 * Type 1 turns the banner on and adds it now. Any other type asks the SponsorPay server for a
	 * coin delta and also opens an interstitial of that type unless the type is 0. For example, 0
	 * only polls for coins, and 2 polls and then shows interstitial type 2.
	 */
	public static void openAMAAdMobPopup(int requestInterstitialType){
		if ( GaApp.debug ) Log.d(TAG, "openAMAAdMobPopup() useBanner:"+useBanner+", requestInterstitialType:"+requestInterstitialType);

		if (!useBanner)
			return;
		switch (requestInterstitialType) {
		case 1:
			hasBanner = true;
			activity.addBanner();
			break;
		default:
			
			
            // The listener only logs the server's error message or the coin delta; no balance is
            // kept here.
            SPCurrencyServerListener requestListener = new SPCurrencyServerListener() {

                @Override
                public void onSPCurrencyServerError(CurrencyServerAbstractResponse spCurrencyServerFailedResponse) {
                    Log.e("CJLEE", "onSPCurrencyServerError() " + spCurrencyServerFailedResponse.getErrorMessage());
                }

                @Override
                public void onSPCurrencyDeltaReceived(CurrencyServerDeltaOfCoinsResponse deltaOfCoins) {
                    Log.i("CJLEE", "onSPCurrencyDeltaReceived() " + deltaOfCoins.getDeltaOfCoins());
                }
            };

            // A RuntimeException from the SDK is logged and swallowed, so the interstitial request
            // below still runs.
            try {
                SponsorPayPublisher.requestNewCoins(GaApp._myActivity.getApplicationContext(),
                		AMAAdMobConfig.getSponsorPayUserID(),
                        requestListener,
                        null,
                        AMAAdMobConfig.getSponsorPaySecretKey(),
                        AMAAdMobConfig.getSponsorPayAppID()
                        );
            } catch (RuntimeException ex) {
                Log.e("CJLEE", "SponsorPay SDK Exception: ", ex);
            }
            
            if ( requestInterstitialType != 0 )
				AMAAdMob.startAMAAdInterstitialActivity(GaApp._myActivity, requestInterstitialType,  null);
				
			break;

		}
	}
	public void addBanner() {
		if (!hasBanner)
			return;
		RelativeLayout bannerView = (RelativeLayout) findViewById(R.id.webviewBanner);
		// Each call adds a new ad view to the container and replaces the banner reference.
		banner = AMAAdMob.addAMAAdView(1, bannerView, this, null);
	}
	
	
	
	/**
	 * GaApp.onPgOpen runs on the caller's thread, then the purchase is posted to the UI thread;
	 * the billing request uses GaApp.PID, not _pid directly.
	 */
	public static void onPgOpen(String _pid, String _text, String _tid, String _jData, String _uri) {
		app.onPgOpen(_pid, _text, _tid, _jData, _uri);
		GaApp._myActivity.runOnUiThread(new Runnable() {
			public void run() {
			    AMABillingManager  bm = AMABillingManager.getInstance();
			    bm.requestPurchase(GaApp._myActivity, GaApp.PID);	
			    Log.i(TAG, "itemsId:" + GaApp.PID);
			}
		});

	}

	public static void onPgClose() {
	}
	
	public static int updatePurchaseResult() {
		return app.updatePurchaseResult();
	}
	
	public static int getPurchaseResult() {
		return app.getPurchaseResult();
	}
	
	
	/**
	 * Copies the details and owned lists into a two-entry list on the UI thread, details at index
	 * 0 and owned SKUs at index 1.
	 */
	void populateList(){
		runOnUiThread(new Runnable() {
		    @Override
		    public void run() {
		    	
		    	ArrayList<ArrayList<Object>> items = new ArrayList<ArrayList<Object>>();
		    	
		    	ArrayList<Object> itemsDetails = new ArrayList<Object>();
		    	if(mItemsDetails != null)
		    		itemsDetails.addAll(mItemsDetails);
		    	items.add(itemsDetails);
		    	
		    	ArrayList<Object> itemsOwned = new ArrayList<Object>();
		    	if(mItemsOwned != null)
		    		itemsOwned.addAll(mItemsOwned);
		    	items.add(itemsOwned);
		    }
		});
	}	

	
    void requestPurchase(String itemSku) {
    	Toast.makeText(this, "Start purchase for: "+itemSku, Toast.LENGTH_SHORT).show();
    	AMABillingManager  bm = AMABillingManager.getInstance();
    	bm.requestPurchase(this, itemSku);
    }

    /**
     * The result of the consumption comes back in onConsumedFinished.
     */
    void consumeItem(String itemSku) {
    	Toast.makeText(this, "Consuming item: "+itemSku, Toast.LENGTH_SHORT).show();
    	AMABillingManager  bm = AMABillingManager.getInstance();
    	bm.consume(itemSku);
    }	
    
	/**
	 * Every status except SUCCEEDED records an unpaid result, including an item already bought.
	 * Success records paid and consumes the SKU at once. When the service has died, the manager is
	 * disposed and started again with the same handler and observer.
	 */
	@Override
	public void onPurchaseStateChanged(AMAPaymentStatus paymentStatus, String itemSku) {
			Log.d("CJLEE", "status:" + paymentStatus.toString() + ", itemId:" + itemSku);

	        switch(paymentStatus){

	            case PAYMENT_STATUS_UNDEFINED:
	                Toast.makeText(getApplicationContext(), "Undefined Status", Toast.LENGTH_LONG).show();
	                app.setPaidResult(false);
	                break;
	            case PAYMENT_STATUS_SUCCEEDED:
	                Toast.makeText(getApplicationContext(), "Payment Succeeded", Toast.LENGTH_LONG).show();
	                app.setPaidResult(true);
	                consumeItem(itemSku);
	                break;
	            case PAYMENT_STATUS_CANCELED:
	                Toast.makeText(getApplicationContext(), "Payment Canceled", Toast.LENGTH_LONG).show();
	                app.setPaidResult(false);
	                break;
	            case PAYMENT_STATUS_FAILED:
	                Toast.makeText(getApplicationContext(), "Payment Failed", Toast.LENGTH_LONG).show();
	                app.setPaidResult(false);
	                break;
	            case PAYMENT_STATUS_ALREADY_ENTITLED:
	                Toast.makeText(getApplicationContext(), "Item already bought", Toast.LENGTH_LONG).show();
	                app.setPaidResult(false);
	                break;
	            case PAYMENT_STATUS_INVALID_ITEM:
	                Toast.makeText(getApplicationContext(), "Invalid Item", Toast.LENGTH_LONG).show();
	                app.setPaidResult(false);
	                break;
	            case PAYMENT_STATUS_SERVICE_HAS_DIED:
	            	Toast.makeText(getApplicationContext(), "The payment service has died unexpectedly. Try again", Toast.LENGTH_LONG).show();
	            	app.setPaidResult(false);
	            	AMABillingManager.getInstance().dispose();
	            	AMABillingManager.getInstance().init(this, mHandler, this);
	            	break;
	        }
	}

	/**
	 * Only success triggers the two item queries; any other status is only logged.
	 */
	@Override
	public void onInitializationFinished(AMAInitializationStatus status) {
        Log.d(TAG,"Init finished " + status.toString());
        
         switch (status){
         	case INITIALIZATION_STATUS_SUCCEEDED:{
              
                AMABillingManager  bm = AMABillingManager.getInstance();
                bm.getOwnedItems();
                ArrayList<String> items = new ArrayList<String>(Arrays.asList(GaApp_ama.itemsId));
                bm.getItemsDetails(items);

         		break;
         	}
         }
		
	}

	/**
	 * Only RETRIEVE_STATUS_ALL_ITEMS_SUCCEEDED replaces mItemsDetails; any other status leaves the
	 * previous value in place.
	 */
	@Override
	public void onRetrieveItemsDetails(AMARetrieveItemsStatus retrieveStatus,
			ArrayList<AMAItem> items, AMABillingChannel channel) {
       
        Log.d(TAG,"Retrieving items details " + retrieveStatus.toString());

        switch(retrieveStatus){

            case RETRIEVE_STATUS_ALL_ITEMS_SUCCEEDED:
                mItemsDetails = items;
                populateList();

            break;


    }
		
	}

	@Override
	public void onRetrieveItemsOwned(AMARetrieveItemsStatus retrieveStatus,
			ArrayList<String> itemsSku, AMABillingChannel channel) {
        Log.d(TAG,"Retrieving owned details " + retrieveStatus.toString());

        switch(retrieveStatus){
            case RETRIEVE_STATUS_OWNED_ITEMS_SUCCEEDED:
                mItemsOwned = itemsSku;
                populateList();
                break;
        }
		
	}
	
	
    /**
     * The billing manager sees each activity result first; only results it does not handle reach
     * the superclass.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        AMABillingManager  bm = AMABillingManager.getInstance();
        if (!bm.handleActivityResult(requestCode, resultCode, data))
            super.onActivityResult(requestCode, resultCode, data);            
    }

	/**
	 * Both outcomes are only logged; the paid result was already recorded before consumption was
	 * requested.
	 */
	@Override
	public void onConsumedFinished(AMAConsumptionStatus consumptionStatus,
			String itemSku, AMABillingChannel channel) {
        Log.d(TAG,"OnConsumedFinished " + consumptionStatus + " " + itemSku);

        switch(consumptionStatus){
        
            case CONSUMPTION_STATUS_SUCCEEDED:
            	break;

            case CONSUMPTION_STATUS_FAILED:
            	break;

        }
		
	}


}
