// Stand-in for Wapstart Plus1's banner view: an empty view; no banner is ever shown in it.
package ru.wapstart.plus1.sdk;

import android.content.Context;
import android.widget.FrameLayout;

public class Plus1BannerView extends FrameLayout {
    public interface OnTrackClickListener {
        void onTrackClick(Plus1BannerView view);
    }

    public Plus1BannerView(Context context) {
        super(context);
    }

    public Plus1BannerView disableAnimation() {
        return this;
    }

    /**
     * The listener is dropped and never called.
     */
    public void addListener(OnTrackClickListener listener) {
    }
}
