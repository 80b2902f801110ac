/*
 * Wraps a StartApp native ad: the constructor hands its title, description, image URL and rating
 * to inherited methods, and impression and click events run the superclass handling before being
 * reported to StartApp.
 */
package com.mopub.nativeads;

import android.content.Context;
import android.view.View;

import com.startapp.android.publish.nativead.NativeAdDetails;

public class StartAppForwardingNativeAd extends a {
    private NativeAdDetails nativeAdDetails;
    private Context context;

    public StartAppForwardingNativeAd(NativeAdDetails nativeAdDetails, Context context) {
        this.nativeAdDetails = nativeAdDetails;
        this.context = context;
        e(nativeAdDetails.getTitle());
        f(nativeAdDetails.getDescription());
        b(nativeAdDetails.getImageUrl());
        // The rating is boxed to a Double before being passed on.
        a(Double.valueOf(nativeAdDetails.getRating()));
    }

    @Override
    public void recordImpression() {
        super.recordImpression();
        // Uses the context saved at construction to report the impression.
        nativeAdDetails.sendImpression(context);
    }

    @Override
    public void handleClick(View clickedView) {
        super.handleClick(clickedView);
        // Reported after the superclass has handled the click.
        nativeAdDetails.sendClick(context);
    }
}
