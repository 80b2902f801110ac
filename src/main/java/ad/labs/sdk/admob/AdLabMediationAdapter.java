/*
 * Connects a banner mediation request to the SDK's own view. requestBannerAd takes a
 * MediationAdView out of the request's extra object, asks it to load, and reports the result to
 * the mediation listener. The view is kept in adView so that destroy can later call pause on it.
 * destroy does nothing if no request has stored a view yet.
 */
package ad.labs.sdk.admob;

import ad.labs.sdk.AdView;
import ad.labs.sdk.MediationAdView;

import android.app.Activity;
import android.util.Log;

import com.google.ads.AdSize;
import com.google.ads.mediation.MediationAdRequest;
import com.google.ads.mediation.customevent.CustomEventBanner;
import com.google.ads.mediation.customevent.CustomEventBannerListener;

/**
 * Mediation custom event adapter, that support functionality for mediation service.
 */
public class AdLabMediationAdapter implements CustomEventBanner {

    /**
     * Set by requestBannerAd when the extras cast succeeds and null until then, which is why
     * destroy checks it.
     */
    private MediationAdView adView;

    @Override
    public void destroy() {
        if (adView != null) {
            adView.pause();
        }
    }

    @Override
    public void requestBannerAd(final CustomEventBannerListener customEventBannerListener,
                                Activity activity,
                                String label,
                                String serverParameter,
                                AdSize adSize,
                                MediationAdRequest mediationAdRequest,
                                Object additionalExtras) {
        Log.d("AdLab", "AdLab banner call...");
        // The mediation listener hears of failure at once when extras are null or the cast throws;
        // otherwise the outcome arrives later through the load callback.
        if (additionalExtras != null) {
            try {
                adView = (MediationAdView) additionalExtras;

                adView.loadAd(new AdView.OnAdRequestListener() {
                    @Override
                    public void onAdLoaded() {
                        Log.d("AdLab", "  MediationAdBanner received");
                        // The loaded view itself is passed to the mediation listener as the banner
                        // to display.
                        customEventBannerListener.onReceivedAd(adView);
                    }

                    @Override
                    public void onAdRequestFailed() {
                        Log.d("AdLab", "  MediationAdBanner on failed to receive");
                        customEventBannerListener.onFailedToReceiveAd();
                    }

                    // Close and click events are not passed on to the mediation listener.
                    @Override
                    public void onAdClose() {

                    }

                    @Override
                    public void onAdClick() {

                    }
                });
            } catch (ClassCastException e) {
                Log.d("AdLab", "  Custom event extras not contain MediationAdBanner");
                customEventBannerListener.onFailedToReceiveAd();
            }
        } else {
            Log.d("AdLab", "  Custom event extras not configured.");
            customEventBannerListener.onFailedToReceiveAd();
        }
    }
}
