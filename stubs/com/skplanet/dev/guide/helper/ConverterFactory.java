// Stand-in for SK planet's IAP developer guide helpers (com.skplanet.dev.guide), not the real
// one: getConverter().fromJson reads a payment answer {"result":{"code","message","txid",
// "receipt"}} with org.json into a pdu.Response; null when the text is not such JSON.
package com.skplanet.dev.guide.helper;

import com.skplanet.dev.guide.pdu.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class ConverterFactory {
	public static class Converter {
		public Response fromJson(String json) {
			if (json == null)
				return null;
			try {
				JSONObject result = new JSONObject(json).getJSONObject("result");
				Response response = new Response();
				response.result.code = result.optString("code", "");
				response.result.message = result.optString("message", "");
				response.result.txid = result.optString("txid", "");
				response.result.receipt = result.optString("receipt", "");
				return response;
			} catch (JSONException e) {
				return null;
			}
		}
	}

	private static final Converter converter = new Converter();

	public static Converter getConverter() {
		return converter;
	}
}
