// Stand-in for robotmedia's Android billing library (net.robotmedia.billing), not the real one:
// the check a paid purchase must pass before BillingController records it.
package net.robotmedia.billing.security;

public interface ISignatureValidator {
	boolean validate(String signedData, String signature);
}
