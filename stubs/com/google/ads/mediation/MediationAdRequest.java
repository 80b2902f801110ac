// Stand-in for the legacy AdMob SDK's MediationAdRequest.
package com.google.ads.mediation;

/**
 * Empty here; the real class carries targeting and testing details.
 */
public class MediationAdRequest {
}
