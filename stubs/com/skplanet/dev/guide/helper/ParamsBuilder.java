// Stand-in for SK planet's IAP developer guide helpers (com.skplanet.dev.guide), not the real
// one: builds the payment request "k1=v1&k2=v2" from the pairs put, in insertion order (a key
// put again keeps its place and takes the new value).
package com.skplanet.dev.guide.helper;

import java.util.LinkedHashMap;
import java.util.Map;

public class ParamsBuilder {
	private final Map<String, String> params = new LinkedHashMap<String, String>();

	public ParamsBuilder put(String key, String value) {
		params.put(key, value);
		return this;
	}

	public String build() {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : params.entrySet()) {
			if (sb.length() > 0)
				sb.append('&');
			sb.append(e.getKey()).append('=').append(e.getValue());
		}
		return sb.toString();
	}
}
