/*
 * A short-lived activity that runs the Kakao login flow. On creation it takes the shared client
 * from KakaoManager and starts login with its own handler. It forwards activity results to that
 * client, so a login finished in another screen still reaches the same handler. Success and error
 * both send the result JSON to native code and close the activity; success also starts the
 * local-user request.
 */
package com.kakao.api;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.syranor.EngineV4s.GaJNI;

import org.json.JSONObject;

public class KakaoLogin extends Activity {
	
	private static final String TAG = "KakaoLogin";
	
	/**
	 * Both fields are set in onCreate and reused by onActivityResult, so a returning result
	 * reaches the handler that started the login.
	 */
	private Kakao kakao;
	private KakaoResponseHandler loginResponseHandler;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        kakao = KakaoManager.getKakao(getApplicationContext());
        loginResponseHandler = new KakaoResponseHandler(getApplicationContext()) {
    		@Override
        	public void onStart() {
        		super.onStart();
        		Log.i(TAG, "loginKakao onStart");
        	}
        	@Override
        	public void onComplete(int httpStatus, int kakaoStatus, JSONObject result) {
        		Log.i(TAG, "login onComplete httpStatus:" + httpStatus + ", kakaoStatus:" + kakaoStatus + ", result:" + result);
        		GaJNI.nativeKakaoCB(result.toString());
        		KakaoLogin.this.finish();
        		KakaoManager.getLocaluser();
        	}
        	@Override
        	public void onError(int httpStatus, int kakaoStatus, JSONObject result) {
        		Log.i(TAG, "login onError httpStatus:" + httpStatus + ", kakaoStatus:" + kakaoStatus + ", result:" + result);
        		GaJNI.nativeKakaoCB(result.toString());
        		KakaoLogin.this.finish();
        	}
    	};
    	kakao.login(this, loginResponseHandler);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        kakao.onActivityResult(requestCode, resultCode, data, this, loginResponseHandler);
    }
}
