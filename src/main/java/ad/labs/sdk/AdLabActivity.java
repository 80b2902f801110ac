/*
 * Hosts an AdView full screen and relays its events to the rest of the app as sticky broadcasts,
 * one action per event, each with the default category. The ad ID comes from the launching intent
 * or a static fallback. The ad loads on each resume and is cleared on pause, and it is rebuilt
 * from cache when a configuration change is delivered. All four sticky broadcasts are withdrawn
 * when the activity is destroyed.
 */
package ad.labs.sdk;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

public class AdLabActivity extends Activity {

    public static final String LOAD_FULLSCREEN_ACTION = "ad.labs.sdk.LOAD_FULLSCREEN_ACTION";
    public static final String CLOSE_FULLSCREEN_ACTION = "ad.labs.sdk.CLOSE_FULLSCREEN_ACTION";
    public static final String CLICK_FULLSCREEN_ACTION = "ad.labs.sdk.CLICK_FULLSCREEN_ACTION";
    public static final String AD_ID_EXTRA = "ad_id";
    public static final String REQUEST_FAILED_FULLSCREEN_ACTION = "ad.labs.sdk.REQUEST_FAILED_FULLSCREEN_ACTION";

    /**
     * Static, so an ID taken from one launch's extra stays in place for later instances that
     * arrive without one.
     */
    private static String defaultAdId = "526400";
    private AdView adView;
    /**
     * Each callback replaces the sticky broadcast for its action, so a receiver registered after
     * the event still gets the latest one until onDestroy removes it.
     */
    private AdView.OnAdRequestListener adRequestListener = new AdView.OnAdRequestListener() {
        @Override
        public void onAdLoaded() {
            Intent intent = new Intent(LOAD_FULLSCREEN_ACTION);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            sendStickyBroadcast(intent);
        }

        @Override
        public void onAdClose() {
            Intent intent = new Intent(CLOSE_FULLSCREEN_ACTION);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            sendStickyBroadcast(intent);
        }

        @Override
        public void onAdClick() {
            Intent intent = new Intent(CLICK_FULLSCREEN_ACTION);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            sendStickyBroadcast(intent);
        }

        @Override
        public void onAdRequestFailed() {
            Intent i = new Intent(REQUEST_FAILED_FULLSCREEN_ACTION);
            i.addCategory(Intent.CATEGORY_DEFAULT);
            sendStickyBroadcast(i);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(android.R.style.Theme_NoTitleBar);
        setContentView(R.layout.activity_adlab);
        adView = (AdView) findViewById(R.id.adView);
        adView.setOnAdRequestListener(adRequestListener);
        // A null extras bundle or a missing key keeps the current ID.
        if (getIntent().getExtras() != null) {
            Bundle extras = getIntent().getExtras();
            if (extras.containsKey(AD_ID_EXTRA)) {
                defaultAdId = extras.getString(AD_ID_EXTRA);
            }
        }
    }



    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so returning to the screen starts a fresh request after pause has
        // emptied the view and cancelled its reload.
        adView.loadAd(defaultAdId);
    }

    @Override
    protected void onPause() {
        super.onPause();
        adView.pause();
    }

    @Override
    public void onBackPressed() {
        // Closing with Back sends the same close action as the ad's own close button.
        super.onBackPressed();
        Intent intent = new Intent(CLOSE_FULLSCREEN_ACTION);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        sendStickyBroadcast(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Each removal needs an intent with the same action and category as the one sent, or the
        // sticky entry stays.
        Intent intent = new Intent(CLOSE_FULLSCREEN_ACTION);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        removeStickyBroadcast(intent);

        intent = new Intent(REQUEST_FAILED_FULLSCREEN_ACTION);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        removeStickyBroadcast(intent);

        intent = new Intent(LOAD_FULLSCREEN_ACTION);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        removeStickyBroadcast(intent);

        intent = new Intent(CLICK_FULLSCREEN_ACTION);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        removeStickyBroadcast(intent);

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Redraws from the saved response instead of issuing a new request.
        adView.restoreAdFromCache();
    }
}
