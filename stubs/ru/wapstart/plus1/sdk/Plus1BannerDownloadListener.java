// Stand-in for Wapstart Plus1's download listener and its result types.
package ru.wapstart.plus1.sdk;

public interface Plus1BannerDownloadListener {
    enum BannerAdType {
    }

    enum LoadError {
        DownloadFailed,
        NoHaveBanner,
        UnknownAnswer
    }

    void onBannerLoaded(String content, BannerAdType type);

    void onBannerLoadFailed(LoadError error);
}
