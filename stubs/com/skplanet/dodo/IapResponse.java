// Stand-in for SK planet's T store IAP SDK (com.skplanet.dodo), not the real one: the content
// of a payment answer, a JSON text.
package com.skplanet.dodo;

import java.nio.charset.StandardCharsets;

public class IapResponse {
	private final String content;

	public IapResponse(String content) {
		this.content = content;
	}

	public long getContentLength() {
		return content == null ? 0L : content.getBytes(StandardCharsets.UTF_8).length;
	}

	public String getContentToString() {
		return content;
	}
}
