// Stand-in for Wapstart Plus1's banner asker: no ad network is reached, so no banner ever comes.
package ru.wapstart.plus1.sdk;

public class Plus1BannerAsker {
    public Plus1BannerAsker(Plus1Request request, Plus1BannerView view) {
    }

    public void setDisabledWebViewCorePausing(boolean disabled) {
    }

    public void disableAutoDetectLocation() {
    }

    public void setRefreshDelay(int seconds) {
    }

    /**
     * The listener is dropped, so it hears of no load or failure.
     */
    public void setDownloadListener(Plus1BannerDownloadListener listener) {
    }

    public void onResume() {
    }

    public void onPause() {
    }
}
