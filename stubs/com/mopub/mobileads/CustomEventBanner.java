// Stand-in for MoPub's CustomEventBanner, the base class that MoPub loads banner adapters through.
package com.mopub.mobileads;

import android.content.Context;
import android.view.View;

import java.util.Map;

public abstract class CustomEventBanner {
    protected abstract void loadBanner(Context context, CustomEventBannerListener listener,
                                       Map<String, Object> localExtras, Map<String, String> serverExtras);

    /** Invalidates the banner. */
    protected abstract void a();

    /**
     * Only three callbacks here; MoPub's listener also has expanded, collapsed and
     * leave-application ones.
     */
    public interface CustomEventBannerListener {
        void onBannerLoaded(View bannerView);

        void onBannerFailed(MoPubErrorCode errorCode);

        void onBannerClicked();
    }
}
