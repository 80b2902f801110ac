/*
 * Reacts to banner ad events: when the ad is closed it records that the ad is no longer shown,
 * hides the banner and reports an event. When loading fails it logs the error code and reports it.
 * NetworkAdHelper.loadAd attaches one instance per banner and gives it the helper whose activity
 * receives the analytics events.
 */
package ru.pelberia.wififilesender;

import android.util.Log;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;

class AdEventListener extends AdListener {
    /**
     * The banner this listener was attached to; onAdClosed hides it.
     */
    private final AdView adView;
    /**
     * <p>Helper that holds the activity.</p>
     */
    final NetworkAdHelper helper;

    /**
     * <p>Constructor sets link to the helper and the ad view.</p>
     *
     * @param helper   helper that holds the activity
     * @param adView   banner view
     */
    AdEventListener(NetworkAdHelper helper, AdView adView) {
        this.helper = helper;
        this.adView = adView;
    }

    /**
     * <p>Executed when the ad is closed; hides the banner.</p>
     */
    @Override
    public void onAdClosed() {
        // The shown flag is cleared first so the activity treats the banner as gone, then GONE
        // removes the view from layout so it takes no space; the close is reported under a click
        // event name.
        helper.activity.rememberAdShown(false);
        adView.setVisibility(View.GONE);
        MainActivity.trackEvent(helper.activity, "advertisiment", "admob_click", "AdMob click", null);
    }

    /**
     * <p>Tracks different AdView loading errors.</p>
     *
     * @param errorCode error code
     */
    @Override
    public void onAdFailedToLoad(int errorCode) {
        // Codes 0 to 3 are logged under the ads library's error constant names, each with its own
        // event action. Any other code falls to default, which passes the code itself as the event
        // value, e.g. 7 is sent as 7L.
        switch (errorCode) {
            case 0:
                Log.d("WiFiFileSender", "Ad error: ERROR_CODE_INTERNAL_ERROR");
                MainActivity.trackEvent(helper.activity, "advertisiment", "admob_error1", "AdMob ERROR_CODE_INTERNAL_ERROR", null);
                break;
            case 1:
                Log.d("WiFiFileSender", "Ad error: ERROR_CODE_INVALID_REQUEST");
                MainActivity.trackEvent(helper.activity, "advertisiment", "admob_error2", "AdMob ERROR_CODE_INVALID_REQUEST", null);
                break;
            case 2:
                Log.d("WiFiFileSender", "Ad error: ERROR_CODE_NETWORK_ERROR");
                MainActivity.trackEvent(helper.activity, "advertisiment", "admob_error3", "AdMob ERROR_CODE_NETWORK_ERROR", null);
                break;
            case 3:
                Log.d("WiFiFileSender", "Ad error: ERROR_CODE_NO_FILL");
                MainActivity.trackEvent(helper.activity, "advertisiment", "admob_error4", "AdMob ERROR_CODE_NO_FILL", null);
                break;
            default:
                Log.d("WiFiFileSender", "Ad error: " + errorCode);
                MainActivity.trackEvent(helper.activity, "advertisiment", "admob_error5", "AdMob unknown error", (long) errorCode);
        }
    }
}
