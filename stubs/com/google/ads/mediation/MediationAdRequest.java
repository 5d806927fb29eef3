// Stand-in for the AdMob SDK's MediationAdRequest, not the real one: the custom events here read
// nothing from it.
package com.google.ads.mediation;

public class MediationAdRequest {
}
