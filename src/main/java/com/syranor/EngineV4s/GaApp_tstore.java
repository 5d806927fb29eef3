/*
 * Runs the game activity against IapPlugin and connects its purchases to the shared GaApp.
 * onCreate records itself in GaApp's statics. When GaApp.checkARM is set, it starts an ArmManager
 * check reported in onArmResult. It then obtains the plugin, which onDestroy exits. onPgOpen
 * stores the request in GaApp and calls requestPayment on the UI thread, which sends the
 * parameters that makeRequest builds from GaApp.AID, PID, DESC, TID and URI. The response callback
 * parses the JSON result. On code "0000" it sends the app id, txid and receipt to
 * GaReceiptConfirm; a missing body, an unconvertible response or any other code shows a toast and
 * marks the purchase unpaid.
 */
package com.syranor.EngineV4s;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.syranor.EngineV4s.utils.GaReceiptConfirm;
import com.syranor.EngineV4s.utils.GaUtil;
import com.skplanet.dev.guide.helper.ConverterFactory;
import com.skplanet.dev.guide.helper.ParamsBuilder;
import com.skplanet.dev.guide.pdu.Response;
import com.skplanet.dodo.IapPlugin;
import com.skplanet.dodo.IapResponse;
import com.skt.arm.ArmListener;
import com.skt.arm.ArmManager;

import org.json.JSONException;
import org.json.JSONObject;

public class GaApp_tstore extends Activity implements ArmListener {
	/**
	 * Static so that onPgOpen can call requestPayment on the live instance; it stays null until
	 * onCreate runs.
	 */
	protected static GaApp_tstore activity  = null;
	protected static GaApp app				= new GaApp();

	/**
	 * Set in onCreate and exited in onDestroy; requestPayment uses it, so payments need onCreate
	 * to have run.
	 */
	private IapPlugin mPlugin = null;	// 플러그인 클래스
	private ArmManager arm = null;	
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		activity = this;
		GaApp._myActivity = this;
		GaApp.mMarketType = GaUtil.IUTIL_PG_TYPE__TSTORE;
		
		//===============================================================
		// ARM 처리 
		//===============================================================		
		if (GaApp.checkARM) {
			runArmService();	
		}		
		
		mPlugin = IapPlugin.getPlugin(this);
		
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
		// The plugin is exited before shutdown is forwarded to GaApp and the base class.
		mPlugin.exit();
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

	// ARM
	private void runArmService() {
		// Any Exception from creating or starting the ArmManager is printed, and startup goes on
		// without stopping.
		try {
			arm = new ArmManager(this);
			arm.setArmListener(activity);
			arm.ARM_Plugin_ExecuteARM(GaApp.AID);
		}catch (Exception e){
			e.printStackTrace();
		}
	}
	
	@Override
	public void onArmResult() {
		String msg = "";		
		// Case 3 has an empty block with no break, so it falls through to 20; both show sResMsg in
		// a dialog, and other states show nothing.
		switch(arm.nNetState){
			case 3: {
			}
			case 20:{			
				msg = arm.sResMsg;
				GaUtil.openDialog("ARM 인증 결과", msg,	true);				
			}break;
		}		
	}
		
	public static void onPgOpen(String _pid, String _text, String _tid, String _jData, String _uri) {
		app.onPgOpen(_pid,_text,_tid,_jData,_uri);
		
		GaApp._myActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// This log is written whether or not GaApp.debug is set.
				Log.i("IAP_LOG", "onPgOpen");
				activity.requestPayment();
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
	/**
	 * 결제 요청 함수
	 */
	private boolean requestPayment() {
		// Becomes true only when the plugin returns a Bundle with a non-empty "req.id"; the
		// purchase outcome itself arrives later through the callback.
		boolean bRequestOk = false;

		String parameter = makeRequest();

		if (GaApp.debug) {
			Log.i("IAP_LOG", "requestPayment() parameter:" + parameter);
		}
		Bundle req = this.mPlugin.sendPaymentRequest(parameter,
				new IapPlugin.RequestCallback() {

					@Override
					public void onResponse(IapResponse data) {

						// A null response or zero-length content counts as no data: a toast is
						// shown and the purchase is marked unpaid.
						if (data != null && data.getContentLength() > 0L) {
							Response response = ConverterFactory.getConverter().fromJson(data
									.getContentToString());

							// A null from the converter means the JSON body could not be turned
							// into a Response.
							if (response == null) {
								String strOut = "결과가 없습니다.";
								GaUtil.ShowToast(getApplicationContext(), strOut);
								app.setPaidResult(false);
							} else {

								StringBuffer sb = new StringBuffer(
										"onResponse() \n");
								sb.append("From:" + data.getContentToString())
										.append("\n")
										.append("To:" + response.toString());

								if (GaApp.debug) {
									Log.i("IAP_LOG", sb.toString());
								}

								String resultCode = response.result.code;

								// "0000" is the only code treated as success. Even then the
								// purchase is not marked paid here; GaReceiptConfirm gets
								// GaApp.URI, GaApp.DATA and a JSON string with appid, txid and
								// signdata taken from the result.
								if (resultCode.equals("0000")) {

									JSONObject json = new JSONObject();
									try {
										json.put("appid", GaApp.AID);
										json.put("txid", response.result.txid);
										json.put("signdata",response.result.receipt);
									} catch (JSONException e) {
										e.printStackTrace();
									}
									
									GaReceiptConfirm rc = new GaReceiptConfirm(app);
									rc.execute(new String[] { GaApp.URI, GaApp.DATA,json.toString() });
								} else {
									String strOut = "결제 중 오류가 발생했습니다. "	+ response.result.code;
									GaUtil.ShowToast(getApplicationContext(), strOut);
									app.setPaidResult(false);
								}
							}
						} else {
							String strOut = "전송 데이터가 없습니다.";
							GaUtil.ShowToast(getApplicationContext(), strOut);
							app.setPaidResult(false);
						}
					}

					// This callback only logs, and only in debug builds; it does not call
					// setPaidResult.
					@Override
					public void onError(String requestId, String code,
							String message) {

						if (GaApp.debug) {
							Log.i("IAP_LOG", "onError() reqid:" + requestId
									+ ", errcode:" + code + ", errmsg:"
									+ message);
						}
					}
				});

		// A null Bundle, or one whose "req.id" is missing or empty, means the request was not
		// accepted, and the method returns false.
		if (req == null) {
			if (GaApp.debug) {
				Log.i("IAP_LOG", "request failure");
			}
		} else {
			String mRequestId = req.getString("req.id");

			if (mRequestId == null || mRequestId.length() == 0) {

				if (GaApp.debug) {
					Log.i("IAP_LOG",
							"request failure mRequestId: " + mRequestId);
				}
			} else {
				bRequestOk = true;
			}
		}

		return bRequestOk;
	}

	/**
	 * 결제 요청 파라미터 만들기
	 */
	private String makeRequest() {
		String tmp;

		// Each field is added only when TextUtils.isEmpty is false, meaning neither null nor
		// empty. For example, with an empty GaApp.DESC the parameters carry appid, product_id, tid
		// and bpinfo but no product_name; GaApp.URI is sent as bpinfo.
		ParamsBuilder pb = new ParamsBuilder();

		tmp = GaApp.AID;
		if (TextUtils.isEmpty(tmp) == false) {
			pb.put("appid", tmp);
		}

		tmp = GaApp.PID;
		if (TextUtils.isEmpty(tmp) == false) {
			pb.put("product_id", tmp);
		}

		tmp = GaApp.DESC;
		if (TextUtils.isEmpty(tmp) == false) {
			pb.put("product_name", tmp);
		}

		tmp = GaApp.TID; 
		if (TextUtils.isEmpty(tmp) == false) {
			pb.put("tid", tmp);
		}

		tmp = GaApp.URI;  
		if (TextUtils.isEmpty(tmp) == false) {
			pb.put("bpinfo", tmp);
		}

		String parameter = pb.build();
		return parameter;
	}
};
