// Stand-in for the legacy AdMob SDK's custom event banner listener.
package com.google.ads.mediation.customevent;

import android.view.View;

/**
 * Only two callbacks here; the real listener also reports clicks and screen changes.
 */
public interface CustomEventBannerListener {
    void onReceivedAd(View view);

    void onFailedToReceiveAd();
}
