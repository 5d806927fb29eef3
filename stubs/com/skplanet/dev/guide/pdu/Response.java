// Stand-in for SK planet's IAP developer guide helpers (com.skplanet.dev.guide), not the real
// one: a payment answer as ConverterFactory reads it.
package com.skplanet.dev.guide.pdu;

public class Response {
	public static class Result {
		public String code;
		public String message;
		public String txid;
		public String receipt;

		@Override
		public String toString() {
			return "{code=" + code + ", message=" + message + ", txid=" + txid + ", receipt=" + receipt + "}";
		}
	}

	public Result result = new Result();

	@Override
	public String toString() {
		return "Response{result=" + result + "}";
	}
}
