// Stand-in for Google Mobile Ads' AdView: no ad service is reached; a loaded ad shows as a plain placeholder.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class AdView extends TextView {
    private AdListener adListener;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Never calls the listener, which the real AdView tells of each load or failure.
     */
    public void loadAd(AdRequest request) {
        setText("Ad");
    }

    public void setAdListener(AdListener listener) {
        adListener = listener;
    }

    public AdListener getAdListener() {
        return adListener;
    }
}
