/*
 * Adapts the Wapstart Plus1 SDK to MoPub's custom banner events. loadBanner checks the context,
 * parses a numeric app id from the server extras, builds the banner view and asker once, and then
 * resumes the asker. The SDK reports back through the download and click callbacks, which forward
 * to the MoPub listener that loadBanner saved. The view, the asker and the app id are fields kept
 * across calls.
 */
package com.mopub.mobileads;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import java.util.Map;

import ru.wapstart.plus1.sdk.Plus1BannerAsker;
import ru.wapstart.plus1.sdk.Plus1BannerDownloadListener;
import ru.wapstart.plus1.sdk.Plus1BannerView;
import ru.wapstart.plus1.sdk.Plus1Request;

public class WapstartBanner extends CustomEventBanner implements Plus1BannerDownloadListener, Plus1BannerView.OnTrackClickListener {
    private CustomEventBanner.CustomEventBannerListener listener = null;

    private int appId = 0;

    private Plus1BannerView bannerView = null;
    private Plus1BannerAsker bannerAsker = null;

    @Override
    protected void loadBanner(Context context, CustomEventBannerListener customEventBannerListener, Map<String, Object> localExtras, Map<String, String> serverExtras) {
        this.listener = customEventBannerListener;

        Activity activity = null;
        if (context != null && context instanceof Activity)
            activity = (Activity) context;
        if (activity == null) {
            listener.onBannerFailed(null);
            return;
        }

        // A missing or non-numeric appid leaves appId as it was, so it stays 0 and fails the check
        // below unless an earlier call already set it.
        try {
            String tempAppId = serverExtras.get("appid");
            if (tempAppId != null)
                appId = Integer.parseInt(tempAppId);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        if (appId == 0) {
            listener.onBannerFailed(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
            return;
        }

        if (bannerView == null) {
            bannerView = new Plus1BannerView(activity);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
            bannerView.setLayoutParams(params);
        }

        // The request captures appId only here, so a different app id on a later call is not
        // applied to the reused asker; the view's click listener is also registered only once, in
        // this block.
        if (bannerAsker == null) {
            Plus1Request plus1Request = new Plus1Request().setApplicationId(appId).setDisabledOpenLinkAction(true);
            bannerAsker = new Plus1BannerAsker(plus1Request, bannerView.disableAnimation());
            bannerAsker.setDisabledWebViewCorePausing(true);
            bannerAsker.disableAutoDetectLocation();
            bannerAsker.setRefreshDelay(0);
            bannerAsker.setDownloadListener(this);
            bannerView.addListener(this);
        }
        bannerAsker.onResume();
    }

    /**
     * Приостанавливает загрузку и показ рекламы
     */
    @Override
    protected void a() {
        if(bannerAsker != null)
            bannerAsker.onPause();
    }

    @Override
    public void onBannerLoaded(String content, BannerAdType bannerAdType) {
        // Hands MoPub the reused view and ignores the content and ad type arguments.
        listener.onBannerLoaded(bannerView);
    }

    @Override
    public void onBannerLoadFailed(LoadError loadError) {
        // Maps the SDK error to a MoPub code. For example, NoHaveBanner becomes NETWORK_NO_FILL
        // and DownloadFailed becomes NETWORK_TIMEOUT, while any unlisted value stays UNSPECIFIED.
        MoPubErrorCode resultError = MoPubErrorCode.UNSPECIFIED;
        if(loadError == LoadError.DownloadFailed)
            resultError = MoPubErrorCode.NETWORK_TIMEOUT;
        else if(loadError == LoadError.NoHaveBanner)
            resultError = MoPubErrorCode.NETWORK_NO_FILL;
        else if(loadError == LoadError.UnknownAnswer)
            resultError = MoPubErrorCode.NETWORK_INVALID_STATE;
        listener.onBannerFailed(resultError);
    }

    /**
     * Callback по клику
     */
    @Override
    public void onTrackClick(Plus1BannerView plus1BannerView) {
        listener.onBannerClicked();
    }

}
