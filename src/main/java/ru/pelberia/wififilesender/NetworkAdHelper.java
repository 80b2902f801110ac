/*
 * Groups activity-bound helpers for Wi-Fi Direct, the banner ad and the action bar.
 * fetchConnectionInfo asks the system for the current peer-to-peer connection and hands the answer
 * to ConnectionInfoHandler, which may start a send. loadAd either requests a banner and attaches
 * AdEventListener or hides the banner view. removeWifiGroup tears the peer-to-peer group down.
 */
package ru.pelberia.wififilesender;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.content.Context;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Build;
import android.view.View;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

class NetworkAdHelper {
    /**
     * <p>Activity handler.</p>
     */
    final MainActivity activity;

    /**
     * <p>Constructor sets link to activity.</p>
     *
     * @param activity activity handler
     */
    NetworkAdHelper(MainActivity activity) {
        this.activity = activity;
    }

    /**
     * <p>Uses Android WiFi-p2p API and ConnectionInfoListener callback object to fetch connection
     * info.</p>
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    final void fetchConnectionInfo() {
        try {
            // Each call initializes a new channel on the main looper. If the peer-to-peer service
            // is unavailable and null comes back, the NullPointerException is caught and only
            // logged.
            final WifiP2pManager manager = (WifiP2pManager) activity.getSystemService(Context.WIFI_P2P_SERVICE);
            final WifiP2pManager.Channel channel = manager.initialize(activity, activity.getMainLooper(), null);
            manager.requestConnectionInfo(channel, new ConnectionInfoHandler(this));
        } catch (NullPointerException exception) {
            exception.printStackTrace();
        }
    }

    /**
     * <p>Performs AdView loading and adds AdListener object to track events.</p>
     */
    public void loadAd() {
        AdView adView = (AdView) activity.findViewById(R.id.adView);
        // With ads turned off the view is set GONE and no request is made, so no listener is
        // attached.
        if (activity.showAds) {
            MainActivity.trackEvent(activity, "advertisiment", "admob_view", "AdMob view", null);
            // The request is built with two test device IDs registered.
            AdRequest adRequest = new AdRequest.Builder()
                    .addTestDevice("3DC543B26830CF33BC19A89F260CE273")
                    .addTestDevice("28AF3C6B783D3DB4CD0EABBD58663CB0")
                    .build();
            adView.loadAd(adRequest);
            adView.setAdListener(new AdEventListener(this, adView));
        } else {
            adView.setVisibility(View.GONE);
        }
    }

    /**
     * <p>Removes WiFi-p2p group via Android WiFi-p2p API.</p>
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public void removeWifiGroup() {
        WifiP2pManager manager = (WifiP2pManager) activity.getSystemService(Context.WIFI_P2P_SERVICE);
        WifiP2pManager.Channel channel = manager.initialize(activity, activity.getMainLooper(), null);
        // A null listener means the result of the removal is not reported.
        manager.removeGroup(channel, null);
    }

    /**
     * <p>Disables the home button of the action bar.</p>
     */
    public void hideHomeButton() {
        ActionBar bar = activity.getActionBar();
        bar.setHomeButtonEnabled(false);
    }
}
