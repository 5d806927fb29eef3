// Stand-in for KT olleh's in-app SDK (com.kt.olleh.inapp), not the real one: the callbacks
// KTInAppActivity answers through.
package com.kt.olleh.inapp;

import com.kt.olleh.inapp.net.Response;

public interface OnInAppListener {
	void OnResultPurchase(String tr_id, String app_id, String di_id);

	void OnResultOLDAPI(String code, String message);

	void OnResultFileURL(String code, String url);

	void OnResultAPI(String api, Response data);

	void OnError(String errorCode, String msg);
}
