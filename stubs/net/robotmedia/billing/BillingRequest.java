// Stand-in for robotmedia's Android billing library (net.robotmedia.billing), not the real one:
// holds only the response codes the stand-in BillingController answers with.
package net.robotmedia.billing;

public class BillingRequest {
	public enum ResponseCode {
		RESULT_OK, RESULT_USER_CANCELED
	}
}
