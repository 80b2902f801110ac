/*
 * Handles a tap on the ad view. It opens AboutActivity and records through rememberAdShown(true)
 * that the ad was shown. It then hides the ad view with GONE, so the view also gives up its layout
 * space, and logs an analytics event.
 */
package ru.pelberia.wififilesender;

import android.content.Intent;
import android.view.View;

class AboutClickListener implements View.OnClickListener {
    final MainActivity activity;
    private final View adView;

    AboutClickListener(MainActivity activity, View adView) {
        this.activity = activity;
        this.adView = adView;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(activity, AboutActivity.class);
        activity.startActivity(intent);
        activity.rememberAdShown(true);
        adView.setVisibility(View.GONE);
        MainActivity.trackEvent(activity, "advertisiment", "ad_old_click", "Old click", null);
    }
}
