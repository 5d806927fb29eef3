// Stand-in for the Kakao SDK's KakaoResponseHandler (com.kakao.api), not the real SDK. It is the
// callback base the stand-in Kakao answers through: onStart before a request, then exactly one of
// onComplete or onError, posted to the main looper.
package com.kakao.api;

import android.content.Context;

import org.json.JSONObject;

/**
 * Receives the answer to one Kakao request. httpStatus is the HTTP-like status of the answer,
 * kakaoStatus is 0 on success and negative on failure, result is the JSON body.
 */
public abstract class KakaoResponseHandler {
	public KakaoResponseHandler(Context context) {
	}

	/** Called before the request is made. Does nothing here; subclasses call super. */
	public void onStart() {
	}

	public abstract void onComplete(int httpStatus, int kakaoStatus, JSONObject result);

	public abstract void onError(int httpStatus, int kakaoStatus, JSONObject result);
}
