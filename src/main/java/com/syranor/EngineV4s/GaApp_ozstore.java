/*
 * Runs the game activity on top of LguIAPLib and connects its purchases to the shared GaApp.
 * onCreate records itself in GaApp's statics. When GaApp.checkARM is set, it starts an
 * LGUArmManager check whose answer comes back through onArmResult. It then builds an IAPLibSetting
 * from GaApp.AID, BP_IP and BP_Port and initializes the library with mClientListener. onPgOpen
 * stores the request in GaApp and opens the library's purchase dialog on the UI thread with that
 * same setting. The OnClientListener callbacks settle the result: a completed purchase goes to
 * GaReceiptConfirm or is marked paid directly, while errors and a cancelled dialog mark it unpaid.
 */
package com.syranor.EngineV4s;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.syranor.EngineV4s.utils.GaReceiptConfirm;
import com.syranor.EngineV4s.utils.GaUtil;
import com.feelingk.lguiab.LguIAPLib;
import com.feelingk.lguiab.vo.IAPLibSetting;
import com.feelingk.lguiab.vo.ProductItemInfo;
import com.feelingk.lguiab.vo.UseItemInfo;
import com.lgt.arm.LGUArmListener;
import com.lgt.arm.LGUArmManager;

import java.util.List;

public class GaApp_ozstore extends LguIAPLib implements LGUArmListener{
	/**
	 * Static so that onPgOpen can open the purchase dialog on the live instance; it stays null
	 * until onCreate runs.
	 */
	static GaApp_ozstore activity 								= null;

	protected static GaApp app				= new GaApp();
	protected static boolean _logOn			= false;
	private static final String TAG_ARM = "ANB ARM";
	/**
	 * Assigned only when GaApp.checkARM is set; onArmResult reads its netState, resCode and resMsg
	 * fields.
	 */
	private static LGUArmManager arm = null;	
	
	/**
	 * Kept static so that onPgOpen passes the same setting that LguIAPLibInit received.
	 */
	private static IAPLibSetting setting = null;
		
	/**
	 * Passed unchanged into IAPLibSetting; nothing in this class changes it from false.
	 */
	protected static boolean serverType = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {		
		activity = this;
		GaApp._myActivity = this;
		GaApp.mMarketType = GaUtil.IUTIL_PG_TYPE__OZSTORE;
		
		//===============================================================
		// ARM 처리 
		//===============================================================		
		if (GaApp.checkARM) {
			// This activity is set as the listener, so the check reports back through onArmResult;
			// an exception is logged only in debug builds and startup continues.
			try {
				arm = new LGUArmManager(this);
				arm.setArmListener(activity);				
				arm.ARM_Plugin_ExecuteARM(GaApp.AID);
			}catch (Exception e){
				if (GaApp.debug) { Log.i(TAG_ARM, e.toString()); }
			}			
		}
		
		if (GaApp.debug) {
			Log.i("ANB BILLING", "getOZSTORE_AID : " + GaApp.BP_IP);	
		}
		
		// BP_Port is turned into a string for the setting; the library has to be initialized here
		// before onPgOpen can open the purchase dialog.
		setting = new IAPLibSetting(this, GaApp.AID, GaApp.BP_IP, Integer.toString(GaApp.BP_Port), serverType, mClientListener);
		LguIAPLibInit(setting);
		
		app.onCreate(savedInstanceState);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onStart() {
		app.onStart();
		super.onStart();
	}

	@Override
	public void onStop() {
		app.onStop();
		super.onStop();
	}

	@Override
	protected void onPause() {
		app.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		app.onResume();
		super.onResume();
	}

	@Override
	public void onDestroy() {
		app.onDestroy();
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		app.onBackPressed();
	}

	@Override
	protected void onActivityResult(int request, int result, Intent data) {
		GaApp.bLock = true;
		super.onActivityResult(request, result, data);
	}
	
	@Override
	public void onArmResult() {
		if (GaApp.debug) {
			Log.i(TAG_ARM, "############ onArmResult[" + arm.netState + "] ############");	
		}		
		String msg = "";
		// For netState 1 the outcome depends on resCode: 1 shows the normal text with the dialog
		// flag false, and any other value shows resMsg with the flag true. States 2 and 3 show
		// resMsg with true, and any other state shows nothing.
		switch(arm.netState){
			case 1:{			
				int res = arm.resCode;
				if (res == 1) {
					//정상 인증
					msg = "정상(1)";
					GaUtil.openDialog("ARM 인증 결과", msg,	false);
					
				}else{					
					msg = arm.resMsg;					
					GaUtil.openDialog("ARM 인증 결과", msg,	true);
				}
			}break;				
			case 2:
			case 3:{
				msg = arm.resMsg;															
				GaUtil.openDialog("ARM 인증 결과", msg,	true);				
			}break;
		}		
	}

	public static void onPgOpen(String _pid, String _text, String _tid, String _jData, String _uri) {
		app.onPgOpen(_pid,_text,_tid,_jData,_uri);
			
		GaApp._myActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Uses the application context, GaApp.AID, GaApp.PID, an empty fourth argument,
				// GaApp.DATA and the setting from onCreate, so onCreate must already have run.
				activity.lguIABpopPurchaseDlg(GaApp._myActivity.getApplicationContext(), GaApp.AID, GaApp.PID, "", GaApp.DATA, setting);
			}
		});
	}
		
	public static void onPgClose() {}
	
	public static int updatePurchaseResult() {
		return app.updatePurchaseResult();
	}	
	
	public static int getPurchaseResult() {
		return app.getPurchaseResult();
	}	
		
	private OnClientListener mClientListener = new OnClientListener() {		
		@Override
		public boolean lguIABonItemQueryComplete() {
			return true;
		}
		
		@Override
		public void lguIABonItemPurchaseComplete() {
			if (GaApp.debug) {
				Log.i("ANB BILLING", "PurchaseComplete");
			}
			
			// A non-empty GaApp.URI sends the purchase to GaReceiptConfirm with URI, DATA and a
			// null third argument; an empty URI marks it paid directly.
			if (GaApp.URI.length() > 0) {
				GaReceiptConfirm rc = new GaReceiptConfirm(app);
				rc.execute(new String[] { GaApp.URI, GaApp.DATA,null });
			} else {
				app.setPaidResult(true);
			}
		}
		
		@Override
		public void lguIABonError(int nResultCode, int Status) {
			if (GaApp.debug) {
				Log.i("ANB BILLING", "onError ResultCode="+nResultCode+"Status="+Status);
			}
			// Every error marks the purchase unpaid, whatever the result code or status.
			app.setPaidResult(false);
		}
		
		@Override
		public void lguIABonWholeQuery(List<ProductItemInfo> productList) {
			if (GaApp.debug) {
				Log.i("ANB BILLING", "onWholeQuery!!");
			}
			String strOut = "value : ";

			// Adds one "pid : name" line per product, so two products give "value : " followed by
			// two lines; the string is built even when debug is off.
			for( ProductItemInfo productItem : productList ) {
				strOut += productItem.getPid()+" : "+productItem.getProductName()+"\n";
			}
			if (GaApp.debug) {
				Log.i("ANB BILLING", strOut);
			}
		}
		
		@Override
		public void lguIABonItemUseQuery(UseItemInfo useItem) {
		
			String strOut = "value : ";
			strOut+="ID :"+useItem.getPid()+"\n"+"NAME: "+useItem.getProductName()+"\n"+"COUNT: "+useItem.getCnt();
			if (GaApp.debug) {
				Log.i("ANB BILLING", strOut);
			}
		}
		
		@Override
		public void lguIABonItemAuthInfo(ProductItemInfo productItem) {
			String strOut = "[endDate]\n";
			// getEndDate is read by position: characters 0-4 are the year, 4-6 the month and 6-8
			// the day. A string shorter than eight characters throws
			// StringIndexOutOfBoundsException.
			strOut+="year : "+ productItem.getEndDate().substring(0, 4)+"\n" +
					"month : "+productItem.getEndDate().substring(4, 6) +"\n" +
					"day : "+productItem.getEndDate().substring(6, 8);
			if (GaApp.debug) {
				Log.i("ANB BILLING", strOut);
			}
		}
		
		// Dialog clicks are ignored; of the dialog callbacks, only cancel changes the purchase
		// result.
		@Override
		public void lguIABonDlgClick() {}
		
		@Override
		public void lguIABonDlgPurchaseCancel() {
			// 구매창에서 취소 눌렀을 경우
			app.setPaidResult(false);
		}
	}; 
	
	
};
