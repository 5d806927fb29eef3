/*
 * Hosts the game in an Activity for the Play store, passing lifecycle events to the shared GaApp
 * instance and handling in-app billing through BillingController. onCreate registers a billing
 * observer, checks billing and subscription support and installs GaGoogleBillingValidator; if
 * billing is supported, past transactions are restored. onPgOpen stores extra data on the
 * validator, marks GaApp as waiting and requests the purchase, and the observer turns the state
 * for GaApp.PID into a paid or unpaid result. When GaApp.checkARM is set, a license check also
 * runs and opens a dialog if access is refused or fails.
 */
package com.syranor.EngineV4s;

import android.app.Activity;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

import com.syranor.EngineV4s.utils.GaGoogleBillingValidator;
import com.syranor.EngineV4s.utils.GaUtil;
import com.google.android.vending.licensing.AESObfuscator;
import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;
import com.google.android.vending.licensing.ServerManagedPolicy;

import java.util.List;

import net.robotmedia.billing.BillingController;
import net.robotmedia.billing.BillingRequest;
import net.robotmedia.billing.helper.AbstractBillingObserver;
import net.robotmedia.billing.model.Transaction;

public class GaApp_google extends Activity {
	
        public static final byte[] SALT = new byte[] { 0, 0, 0, 0, 0,
                0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                0, 0 };
	
		protected static GaApp_google activity;
		protected static GaApp app = new GaApp();
		/**
		 * Controls only the log line in the license allow callback; false unless changed.
		 */
		protected boolean _logOn = false;
		
		
        private AbstractBillingObserver mBillingObserver;
        
	    private LicenseChecker mChecker;

		@Override
		public void onCreate(Bundle savedInstanceState) {

			activity = this;
			app._myActivity=this;
			app.mMarketType = GaUtil.IUTIL_PG_TYPE__PLAYSTORE;
            // Callbacks compare item IDs with GaApp.PID, so only events for that product change
            // the paid result.
            mBillingObserver = new AbstractBillingObserver(this) {
                    @Override
                    public void onBillingChecked(boolean supported) {
                            if (GaApp.debug) Log.i("SH", "onBillingChecked() supported: " + supported);
                            
                            if (supported) {
                                    restoreTransactions();
                            } else {
                                    GaUtil.openDialog("Can't make purchases",
                                                    "The Market billing\n"
                                                                    + "service is not available at this time."
                                                                    + "  You can continue to use this app but you won't be"
                                                                    + " able to make purchases.", true);
                            }
                    }

                    @Override
                    public void onPurchaseStateChanged(String itemId,
                                    Transaction.PurchaseState state) {
                            if (GaApp.debug) Log.i("SH", "onPurchaseStateChanged() itemId: " + itemId + "  _PID : " + GaApp.PID + " state : " + state);
                            
                            updateTransactions();
                            // For the current PID, any state other than PURCHASED, such as a
                            // cancel or refund, records unpaid; other products only reach the
                            // transaction log.
                            if (GaApp.PID.equals(itemId)) {
                                    if (state == Transaction.PurchaseState.PURCHASED) {
                                            app.setPaidResult(true);
                                    } else {
                                            app.setPaidResult(false);
                                    }
                            }                            
                    }

                    @Override
                    public void onRequestPurchaseResponse(String itemId,
                                    BillingRequest.ResponseCode response) {
                            if (GaApp.debug) Log.i("SH", "onRequestPurchaseResponse() itemId: " + itemId + "  _PID : " + GaApp.PID + "  response : " + response);
                            
                            // Only a non-OK response records unpaid here; an OK response leaves
                            // the result to onPurchaseStateChanged.
                            if (GaApp.PID.equals(itemId) && response != BillingRequest.ResponseCode.RESULT_OK) {
                                    app.setPaidResult(false);
                            }                            
                    }

                    @Override
                    public void onSubscriptionChecked(boolean supported) {
                            if (GaApp.debug) Log.i("SH", "onSubscriptionChecked() supported: " + supported);
                    }
            };
                
            
	        if ( GaApp.checkARM ) {
		        String deviceId = Settings.Secure.getString(GaApp._myActivity.getContentResolver(),
						Settings.Secure.ANDROID_ID);
	
				GaApp._myActivity.setProgressBarIndeterminateVisibility(true);
	
				// The third argument, obtained from GaJNI, is passed as the checker's key.
				mChecker = new LicenseChecker(GaApp._myActivity,
						new ServerManagedPolicy(GaApp._myActivity, new AESObfuscator(SALT,
								GaApp._myActivity.getPackageName(), deviceId)), GaJNI.nativegetWord());
				
				// Each callback returns early if the activity is finishing. allow only logs;
				// dontAllow and applicationError open a dialog showing the policy reason or error
				// code.
				mChecker.checkAccess(new LicenseCheckerCallback() {
					public void allow(int policyReason) {
						if (GaApp._myActivity.isFinishing()) {
							// Don't update UI if Activity is finishing.
							return;
						}
						// Should allow user access.
	
						if( _logOn )
							Log.i("LicenseChecker", "LicenseCheckerCallback - allow");
					}
	
					public void dontAllow(int policyReason) {
						if (GaApp._myActivity.isFinishing()) {
							// Don't update UI if Activity is finishing.
							return;
						}
	
						final String TITLE = "Google Play Licensing";
						GaUtil.openDialog(TITLE, "Don't allow the user access ("
								+ policyReason + ")", true);
					}
	
					public void applicationError(int errorCode) {
						if (GaApp._myActivity.isFinishing()) {
							// Don't update UI if Activity is finishing.
							return;
						}
						final String TITLE = "Google Play Licensing";
						String result = String.format("Application error: %1$s", errorCode);

						GaUtil.openDialog(TITLE, result, true);
					}
	
				});
	        }
            
            
            // The observer is registered before the support checks so their answers reach
            // onBillingChecked; the validator is installed before any purchase onPgOpen can
            // request.
            BillingController.registerObserver(mBillingObserver);
            BillingController.checkBillingSupported(getApplicationContext());
            BillingController.checkSubscriptionSupported(getApplicationContext());
	        BillingController.setSignatureValidator(new GaGoogleBillingValidator());
            
			app.onCreate(savedInstanceState);
			super.onCreate(savedInstanceState);
		}		
		
		public void onStart() {
			app.onStart();
			super.onStart();
		}

		public void onStop() {
			app.onStop();
			super.onStop();
		}

		protected void onPause() {
			app.onPause();
			super.onPause();
		}

		protected void onResume() {
			app.onResume();
			super.onResume();
		}

		/**
		 * mChecker exists only when checkARM was set at creation, hence the null check.
		 */
		public void onDestroy() {
			    BillingController.unregisterObserver(mBillingObserver);
				if (mChecker != null) mChecker.onDestroy();
	            
			    app.onDestroy();
				super.onDestroy();
		}

		public void onBackPressed() {
			app.onBackPressed();
		}

		/**
		 * GaApp.onPgOpen runs first, then paidStep becomes STATE_WAIT, then the URI and JSON data
		 * go into static fields of the validator before the purchase is requested. The request
		 * uses _pid, while the observer compares results against GaApp.PID.
		 */
		public static void onPgOpen(String _pid, String _text, String _tid, String _jData, String _uri) {
			app.onPgOpen(_pid, _text, _tid, _jData, _uri);
			GaApp.paidStep = GaApp.STATE_WAIT;
			
			// extra data to validate
			GaGoogleBillingValidator.mURI = _uri;
			GaGoogleBillingValidator.mData = _jData;
			
			BillingController.requestPurchase(GaApp._myActivity.getApplicationContext(), _pid, true, null);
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
	     * Runs the restore only while the observer reports transactions not yet restored, so
	     * repeat support checks do not restore again.
	     */
	    private void restoreTransactions() {
	    	if (!mBillingObserver.isTransactionsRestored())
	    		BillingController.restoreTransactions(getApplicationContext());
	    }
	    
	    /**
	     * Reads the stored transactions and, when debug is on, logs the product ID of each
	     * PURCHASED one; no state changes.
	     */
	    private void updateTransactions() {
            if (GaApp.debug) Log.i("SH", "updateTransactions() -------------- ");
	    	
	    	List<Transaction> transactions = BillingController.getTransactions(this);
	    	for (Transaction t: transactions) {
	    		if (t.purchaseState == Transaction.PurchaseState.PURCHASED) {
                    if (GaApp.debug) Log.i("SH", "updateTransactions() : " + t.productId);
	    		}
	    	}
	    }
        
        
}
