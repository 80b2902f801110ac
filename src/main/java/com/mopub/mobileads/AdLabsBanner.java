/*
 * Adapts the AdLabs AdView to MoPub's custom banner events. loadBanner checks the context and
 * server extras and then starts a load. The AdView reports back through the listener methods,
 * which forward to the MoPub listener that loadBanner saved. The AdView is created on the first
 * successful call and reused after that.
 */
package com.mopub.mobileads;

import ad.labs.sdk.AdView;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import java.util.Map;

public class AdLabsBanner extends CustomEventBanner implements AdView.OnAdRequestListener {
    private CustomEventBanner.CustomEventBannerListener listener = null;

    private String appId = null;

    private AdView adView = null;

    @Override
    protected void loadBanner(Context context, CustomEventBannerListener customEventBannerListener, Map<String, Object> localExtras, Map<String, String> serverExtras) {
        this.listener = customEventBannerListener;

        Activity activity = null;
        if (context instanceof Activity)
            activity = (Activity) context;
        if (activity == null) {
            listener.onBannerFailed(null);
            return;
        }

        appId = serverExtras.get("appid");
        if (TextUtils.isEmpty(appId)) {
            listener.onBannerFailed(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
            return;
        }

        // The AdView is created once, so the show delay and the request listener are set only on
        // the first call; later calls reuse it and just load again.
        if (adView == null) {
            adView = new AdView(activity);
            adView.setAdShowDelay(60000L);
            adView.setOnAdRequestListener(this);
        }
        String pref = serverExtras.get("hideCloseButton");
        // Only the exact value true hides the button, and nothing sets it back, so a hidden button
        // stays hidden on later loads through this adapter.
        if (!TextUtils.isEmpty(pref) && pref.equals("true")) {
            adView.showCloseButton(false);
        }
        adView.loadAd(appId);
    }

    /**
     * Приостанавливает загрузку и показ рекламы
     */
    @Override
    protected void a() {
        // The field is still null if every earlier loadBanner call returned before creating the
        // view.
        if(adView != null) {
            adView.pause();
        }
    }

    @Override
    public void onAdLoaded() {
        listener.onBannerLoaded(adView);
    }

    @Override
    public void onAdClose() {}

    @Override
    public void onAdClick() {
        listener.onBannerClicked();
    }

    @Override
    public void onAdRequestFailed() {
        listener.onBannerFailed(MoPubErrorCode.NETWORK_NO_FILL);
    }
}
