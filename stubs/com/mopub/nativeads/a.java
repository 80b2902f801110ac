// Stand-in for MoPub's base forwarding native ad, which holds the ad's texts, image and rating.
package com.mopub.nativeads;

import android.view.View;

public abstract class a {
    String title;
    String text;
    String mainImageUrl;
    Double starRating;

    protected final void e(String title) {
        this.title = title;
    }

    protected final void f(String text) {
        this.text = text;
    }

    protected final void b(String mainImageUrl) {
        this.mainImageUrl = mainImageUrl;
    }

    protected final void a(Double starRating) {
        this.starRating = starRating;
    }

    public void recordImpression() {
    }

    public void handleClick(View view) {
    }
}
