// Stand-in for StartApp's native ad details, which the StartApp SDK hands to its adapter.
package com.startapp.android.publish.nativead;

import android.content.Context;

public interface NativeAdDetails {
    String getTitle();

    String getDescription();

    String getImageUrl();

    double getRating();

    void sendImpression(Context context);

    void sendClick(Context context);
}
