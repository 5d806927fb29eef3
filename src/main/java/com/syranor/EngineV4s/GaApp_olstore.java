/*
 * Runs the game activity on top of KTInAppActivity and connects its in-app purchases to the shared
 * GaApp. onCreate records itself and the market type in GaApp's static fields. When GaApp.checkARM
 * is set, it runs the ProtectionService check and shows the result in a dialog. It then registers
 * mInAPListListener with the base class and hands startup to the shared GaApp. A purchase starts
 * in the static onPgOpen, which passes the request to app.onPgOpen and then calls purchase on the
 * UI thread; the listener callbacks later settle the outcome, which callers read through
 * updatePurchaseResult and getPurchaseResult.
 */
package com.syranor.EngineV4s;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.syranor.EngineV4s.utils.GaReceiptConfirm;
import com.syranor.EngineV4s.utils.GaUtil;
import com.kt.olleh.inapp.KTInAppActivity;
import com.kt.olleh.inapp.OnInAppListener;
import com.kt.olleh.inapp.net.Response;
import com.kt.olleh.protection.ProtectionService;

public class GaApp_olstore extends KTInAppActivity {
	/**
	 * Static so that the static onPgOpen can reach the live activity; it stays null until onCreate
	 * runs, so onPgOpen must not be called earlier.
	 */
	protected static GaApp_olstore activity = null;
	/**
	 * The single GaApp that every static entry point and listener callback works through; the
	 * purchase result is set on it and read back from it.
	 */
	protected static GaApp app				= new GaApp();
	protected static boolean _logOn			= false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// These statics are set before anything else in onCreate, because onPgOpen and the
		// listener reach the activity through them.
		activity = this;
		GaApp._myActivity = this;
		GaApp.mMarketType = GaUtil.IUTIL_PG_TYPE__OLSTORE;

		//===============================================================
		// ARM 처리 
		//===============================================================	
		if (GaApp.checkARM) {
			// A nonzero code is turned into text by getReslutText and shown in a dialog; startup
			// carries on whatever the code is.
			int ret = verifyApp(this);
			if (ret != 0) {
				String strMsg = getReslutText(ret);
				GaUtil.openDialog("ARM 인증 결과", strMsg,	true);
			}
		}		
		
		// This runs before super.onCreate; the listener field is an instance initializer, so it is
		// already assigned at this point.
		init(mInAPListListener);
		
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
		// Sets GaApp.bLock for every activity result, whatever the request or result code, before
		// the base class handles it.
		GaApp.bLock = true;
		super.onActivityResult(request, result, data);
	}

	// ARM 처리.
	private int verifyApp(Context context) {
		// Starts at 0, the code getReslutText maps to the normal result; any Exception or other
		// Throwable from the check is turned into -5.
		int resultCode = 0;
		ProtectionService protectionService = ProtectionService.getProtection();

		try {
			resultCode = protectionService.verifyApp(GaApp_olstore.this);
		} catch (Exception e) {
			e.printStackTrace();
			resultCode = -5;
		} catch (Throwable e) {
			e.printStackTrace();
			resultCode = -5;
		}

		return resultCode;
	}

	/**
	 * A code outside -5..0 matches no case, so the text stays empty and the dialog shows no
	 * message.
	 */
	private String getReslutText(int resultCode) {
		String text = "";

		switch (resultCode) {
		case -1:
			text = "불법 복제 앱";
			break;
		case -2:
			text = "잘못된 Context";
			break;
		case -3:
			// 올레 마켓 설치 안됨
			text = "올레 마켓 설치 안됨";
			break;
		case -4:
			text = "불법 복제 기능 초기화 중";
			break;
		case 0:
			text = "정상";
			break;
		case -5:
			// 알 수 없는 오류
			text = "알 수 없는 오류";
			break;
		}

		return text;
	}
		
	/**
	 * The billing call is posted to the UI thread and uses GaApp.AID and GaApp.PID, not _pid.
	 */
	public static void onPgOpen(String _pid, String _text, String _tid, String _jData, String _uri) {
		app.onPgOpen(_pid,_text,_tid,_jData,_uri);
		
		GaApp._myActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				activity.purchase(GaApp.AID, GaApp.PID);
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

	// IN-APP
	// IN-App Listener 콜백 메소드 정의
	OnInAppListener mInAPListListener = new OnInAppListener() {
		// When GaApp.URI is non-empty, the purchase is confirmed by GaReceiptConfirm with
		// GaApp.URI, GaApp.DATA and a null third argument; when it is empty, the purchase is
		// marked paid at once.
		@Override
		public void OnResultPurchase(String tr_id, String app_id, String di_id) {
			// Purchase 성공 콜백 : 상품 구매 성공 시 응답 받는 메소드
			if (GaApp.URI.length() > 0) {
				GaReceiptConfirm rc = new GaReceiptConfirm(app);
				rc.execute(new String[] { GaApp.URI, GaApp.DATA,null });
			} else {
				app.setPaidResult(true);
			}
			if (GaApp.debug) {
				Log.i("TAG_BILLING", "OnInAppListener OnResultPurchase tr_id:" + tr_id + ", app_id:" + app_id + ", di_id:" + di_id);
			}
		}

		// The OLDAPI, file URL and API callbacks each record the purchase as unpaid and log their
		// arguments only in debug builds.
		@Override
		public void OnResultOLDAPI(String code, String message) {
			app.setPaidResult(false);
			if (GaApp.debug) { Log.i("TAG_BILLING", "OnInAppListener OnResultOLDAPI:" + code + ", message:" + message); }
		}


		@Override
		public void OnResultFileURL(String code, String url) {
			app.setPaidResult(false);
			if (GaApp.debug) { Log.i("TAG_BILLING", "OnInAppListener OnResultFileURL:" + code + ", url:" + url); }
		}

		@Override
		public void OnResultAPI(String api, Response data) {
			app.setPaidResult(false);
			if (GaApp.debug) { Log.i("TAG_BILLING", "OnInAppListener OnResultAPI:" + api + ", data:" + data); }
		}

		@Override
		public void OnError(String errorCode, String msg) {
			// Error 콜백
			app.setPaidResult(false);
			// The error message is also shown as a toast on the application context.
			GaUtil.ShowToast(GaApp._myActivity.getApplicationContext(), msg);
			if (GaApp.debug) { Log.i("TAG_BILLING", "OnInAppListener OnError:" + errorCode + ", msg:" + msg); }			
		}
	};
};
