package com.syranor.EngineV4s.utils;

import android.text.TextUtils;
import android.util.Log;

import com.syranor.EngineV4s.GaApp;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.robotmedia.billing.security.ISignatureValidator;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Checks a Google Play purchase with the game's receipt server before the billing library
 * records it. GaApp_google sets mURI and mData before each purchase. With no URI the store's
 * answer stands; otherwise the server at mURI gets a form POST, as GaReceiptConfirm sends it,
 * and the purchase is valid only when its JSON answer has err "0000".
 * validate does network I/O: call it off the main thread.
 */
public class GaGoogleBillingValidator implements ISignatureValidator {

	private final static String TAG = "GaGoogleBillingValidator";

	public static String mURI;
	public static String mData;

	@Override
	public boolean validate(String signedData, String signature) {
		// The static fields are read once, so a change made for the next purchase cannot mix into
		// this request.
		String uri = mURI;
		String data = mData;
		// A null or empty URI accepts every purchase without any network call.
		if (TextUtils.isEmpty(uri)) {
			return true;
		}
		if(GaApp.debug)Log.i(TAG, "validate with " + uri);

		// Each call gets a new client, which is shut down in finally whatever the outcome.
		HttpClient client = GaReceiptConfirm.newHttpClient();
		try {
			HttpPost httppost = new HttpPost(uri);
			List<NameValuePair> postParams = new ArrayList<NameValuePair>();
			// As in GaReceiptConfirm, a null value is left out of the form.
			if (data != null) {
				postParams.add(new BasicNameValuePair("data", data));
			}
			if (signedData != null) {
				postParams.add(new BasicNameValuePair("signed_data", signedData));
			}
			if (signature != null) {
				postParams.add(new BasicNameValuePair("signature", signature));
			}
			httppost.setEntity(new UrlEncodedFormEntity(postParams, HTTP.UTF_8));
			HttpResponse response = client.execute(httppost);
			// Any status other than 200 rejects the purchase, redirects included.
			if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
				if(GaApp.debug)Log.i(TAG, "server error " + response.getStatusLine().getStatusCode());
				return false;
			}
			HttpEntity respEntity = response.getEntity();
			if (respEntity == null) {
				return false;
			}
			String result = GaUtil.convertStreamToString(respEntity.getContent());
			if(GaApp.debug)Log.i(TAG, "validate result:" + result);
			// optString gives "" when err is missing, and a numeric 0 gives "0", so both reject.
			// Only the string "0000" accepts.
			return "0000".equals(new JSONObject(result).optString("err"));
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			// a malformed URI
			e.printStackTrace();
		} finally {
			client.getConnectionManager().shutdown();
		}
		// Every caught exception ends here, so a failed check always rejects.
		return false;
	}
}
