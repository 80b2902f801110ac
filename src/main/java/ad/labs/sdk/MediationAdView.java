/*
 * AdView variant for mediation: each load records the request listener and sets the mediated flag,
 * so showBanners schedules no reloads.
 */
package ad.labs.sdk;

import android.content.Context;
import android.util.AttributeSet;

public class MediationAdView extends AdView {


    public MediationAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MediationAdView(Context context) {
        super(context, null);
    }

    /**
     * Uses the ID from setAdLabId or an earlier load; the inherited loadAd(String) does the
     * request.
     */
    public void loadAd(OnAdRequestListener requestListener) {
        this.requestListener = requestListener;
        setMediated(true);
        loadAd(adId);
    }

    public void loadAd(String adId, OnAdRequestListener requestListener) {
        this.requestListener = requestListener;
        this.adId = adId;
        setMediated(true);
        loadAd(this.adId);
    }

    public void setAdLabId(String adId) {
        this.adId = adId;
    }

    private void setMediated(boolean mediated) {
        this.mediated = mediated;
    }
}
