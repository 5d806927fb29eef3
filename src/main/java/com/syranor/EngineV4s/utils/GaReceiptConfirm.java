/*
 * Posts a purchase receipt to a verification server on a background thread and reports the outcome
 * on the UI thread with a toast and app.setPaidResult. doInBackground takes the URL in params[0]
 * and the optional data and signed_data values in params[1] and params[2], posts them as a UTF-8
 * form, and returns the body only for a 200 status. A non-200 status is reported at once from a
 * Runnable and recorded in msg, so onPostExecute then does nothing. Otherwise onPostExecute treats
 * a null or empty body as failure and reads the JSON field err, where only "0000" counts as paid.
 */
package com.syranor.EngineV4s.utils;

import android.net.SSLCertificateSocketFactory;
import android.net.SSLSessionCache;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.syranor.EngineV4s.GaApp;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Inputs are strings, progress is unused, and the result is the response body text or null.
 */
public class GaReceiptConfirm extends AsyncTask<String, Void, String> {

	private final static String TAG = "GaReceiptConfirm";

	GaApp app = null;
	String msg;
	
	public GaReceiptConfirm(GaApp app) {
		this.app = app;
	}

	@Override
	protected void onPostExecute(String result) {
		// A non-200 response was already reported (toast and setPaidResult(false)) on the UI thread.
		if (msg != null) return;
		// An empty or null body covers every other failure path of doInBackground.
		if (TextUtils.isEmpty(result)) {
			String strOut = "웹서버로 부터 전송 결과가 없습니다.";

			GaUtil.ShowToast(GaApp._myActivity.getApplicationContext(), strOut);
			app.setPaidResult(false);
		} else {
			try {
				if(GaApp.debug) Log.i(TAG, "onPostExecute result:" + result);
				JSONObject jsonObj = new JSONObject(result);
				// Any err other than "0000", e.g. "1001", gives the failure toast with that code
				// appended.
				String err = jsonObj.getString("err");
				if (err.equals("0000")) {
					String strOut = "결제에 성공 했습니다.";

					GaUtil.ShowToast(GaApp._myActivity.getApplicationContext(), strOut);
					app.setPaidResult(true);
				} else {
					String strOut = "결제에 실패 했습니다. 에러코드:" + err;

					GaUtil.ShowToast(GaApp._myActivity.getApplicationContext(), strOut);
					app.setPaidResult(false);
				}
				
			} catch (JSONException e) {
				// A body that is not JSON, or has no err field, ends here with only the stack
				// trace printed.
				e.printStackTrace();
			}
		}
	}
	

	/**
	 * The client doInBackground posts with: 10 second timeouts, http and https (shared with
	 * GaGoogleBillingValidator).
	 */
	static HttpClient newHttpClient() {
		// Both limits are in milliseconds: cTimeout bounds the connect and sTimeout bounds each
		// socket read, and sTimeout is also given to the SSL factory for the handshake.
		int cTimeout = 10000;
		int sTimeout = 10000;
		
		// The session cache lets repeated https connections resume earlier SSL sessions; it needs
		// GaApp._myActivity to be set.
		SSLSessionCache sessionCache = new SSLSessionCache(GaApp._myActivity);
		HttpParams httpparams = new BasicHttpParams();
		HttpProtocolParams.setVersion(httpparams, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setContentCharset(httpparams, "UTF-8");
		HttpConnectionParams.setConnectionTimeout(httpparams, cTimeout);
		HttpConnectionParams.setSoTimeout(httpparams, sTimeout);		
		// Without the expect-continue handshake the form body goes out with the headers, with no
		// wait for a 100 Continue reply.
		httpparams.setBooleanParameter("http.protocol.expect-continue", false);		
		SchemeRegistry registry = new SchemeRegistry();
		registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		SSLSocketFactory sslSocketFactory = SSLCertificateSocketFactory.getHttpSocketFactory(sTimeout, sessionCache);        
        // Replaces the factory's default host-name check with the browser-compatible one.
        sslSocketFactory.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
        registry.register(new Scheme("https", sslSocketFactory, 443));
		// Each call builds a new client with its own connection pool.
		ThreadSafeClientConnManager manager = new ThreadSafeClientConnManager(httpparams, registry);
		HttpClient client = new DefaultHttpClient(manager, httpparams);
		return client;
	}

	@Override
	protected String doInBackground(String... params) {
		// Callers must pass at least three strings, because params[0] to params[2] are read and an
		// index error is not caught.
		if(GaApp.debug)Log.i("DEVLOG", "doInBackground to request to verify receipt.");
		if(GaApp.debug)Log.i("DEVLOG", "doInBackground params[1]:" + params[1]);
		if(GaApp.debug)Log.i("DEVLOG", "doInBackground params[2]:" + params[2]);
		
		HttpClient client = newHttpClient();
		// Post the receipt data to the server for verification
		HttpPost httppost = new HttpPost(params[0]);		
		try {
			List<NameValuePair> postParams = new ArrayList<NameValuePair>();
			// A null entry is left out of the form rather than sent as an empty field.
			if (params[1] != null) {
				postParams.add(new BasicNameValuePair("data", params [1]));
			}
			if (params[2] != null) {
				postParams.add(new BasicNameValuePair("signed_data", params[2]));

			}
			UrlEncodedFormEntity ent = new UrlEncodedFormEntity(postParams, HTTP.UTF_8);
			httppost.setEntity(ent);
			// Blocks on the background thread until the timeouts; an IOException goes to the
			// catches below, and the method returns null.
			HttpResponse response = client.execute(httppost);
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				HttpEntity respEntity = response.getEntity();
				if (respEntity != null) {
					try {
						// A null entity, or a read failure, falls through to the final return
						// null.
						return GaUtil.convertStreamToString(respEntity.getContent());
					} catch (IllegalStateException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			} else {
				// msg is a field because the anonymous Runnable reads it later on the UI thread.
				// The method still returns null; onPostExecute sees msg and reports nothing more.
				msg = "서버 에러입니다. 에러코드:" + response.getStatusLine().getStatusCode();
				GaApp._myActivity.runOnUiThread(new Runnable() { 
					@Override
					public void run() {
						GaUtil.ShowToast(GaApp._myActivity.getApplicationContext(), msg);
						app.setPaidResult(false);
					}
				});
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
		// A null result makes onPostExecute report a missing result, unless msg was set.
		return null;
	}
}
