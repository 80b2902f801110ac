/*
 * Plays a full-screen video ad in landscape, built from the first banner parsed out of the
 * response saved in preferences. Parsing runs in an AsyncTask, but onCreate waits on its result,
 * so the view is assembled before onCreate returns. If no video view could be added, the activity
 * sends the same sticky request-failed broadcast AdLabActivity defines and finishes. Otherwise a
 * logo button sits at the top right and flips between a play-sized button and a full-size logo
 * that opens a fixed site on its next tap.
 */
package ad.labs.sdk;

import ad.labs.sdk.api.ResponseParser;
import ad.labs.sdk.banners.FullscreenVideoBanner;
import ad.labs.sdk.models.Banner;
import ad.labs.sdk.utils.CommonUtils;
import ad.labs.sdk.utils.PreferenceUtils;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.concurrent.ExecutionException;

public class AdLabVideoActivity extends Activity {
    private ViewGroup videoContainer;
    private Resources resources;

    /**
     * Pixel sizes read once from dimension resources: the play pair for the collapsed button, the
     * full pair for the expanded logo.
     */
    private int playWidth;
    private int playHeight;
    private int fullWidth;
    private int fullHeight;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(android.R.style.Theme_NoTitleBar_Fullscreen);
        resources = getResources();
        // Only a non-landscape start requests landscape; an activity already in landscape keeps
        // its setting.
        if (resources.getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        initResources();
        setContentView(R.layout.activity_adlab_video);
        videoContainer = (ViewGroup) findViewById(R.id.videoContainer);
        ArrayList<Banner> banners = new ArrayList<Banner>();
        String response = PreferenceUtils.getResponse(this);
        try {
            // get() blocks until doInBackground returns; if it throws, banners stays the empty
            // list and the child-count check below reports failure.
            banners = new BannerLoadTask(response).execute().get();
            FullscreenVideoBanner videoBanner = new FullscreenVideoBanner(this);
            videoBanner.setAdView(videoContainer);
            // Needs at least one parsed banner. With none, no video view is added.
            if (!banners.isEmpty()) {
                videoBanner.setBanner(banners.get(0));
                View view = videoBanner.getView();
                videoContainer.addView(view);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
        // Nothing to play: the host hears of it as a failed request, and the screen closes.
        if (videoContainer.getChildCount() == 0) {
            Intent i = new Intent(AdLabActivity.REQUEST_FAILED_FULLSCREEN_ACTION);
            i.addCategory(Intent.CATEGORY_DEFAULT);
            sendStickyBroadcast(i);
            finish();
            return;
        }
        // Added after the video view so it draws on top, since FrameLayout stacks later children
        // above earlier ones.
        addLogoButton();
    }

    private void initResources() {
        playWidth = resources.getDimensionPixelSize(R.dimen.btn_adlabs_play_w);
        playHeight = resources.getDimensionPixelSize(R.dimen.btn_adlabs_play_h);
        fullWidth = resources.getDimensionPixelSize(R.dimen.btn_adlabs_full_w);
        fullHeight = resources.getDimensionPixelSize(R.dimen.btn_adlabs_full_h);
    }

    private void addLogoButton() {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(playWidth, playHeight, Gravity.TOP|Gravity.RIGHT);
        // Inflated without a parent, so layout attributes on the inflated root are dropped and the
        // params passed to addView decide size and gravity.
        Button button = (Button) LayoutInflater.from(this)
                .inflate(R.layout.layout_btn_adlab_logo, null);
        button.setOnClickListener(new LogoExpandListener(ResponseParser.BannerType.FULLSCREEN_VIDEO));
        videoContainer.addView(button, params);
    }

    /**
     * First state of the toggle: enlarges the button to the full size, shows the logo image and
     * hands the next click to SiteOpenListener. The banner type is only carried through to the
     * next listener.
     */
    private class LogoExpandListener implements View.OnClickListener {
        private ResponseParser.BannerType bannerType;

        public LogoExpandListener(ResponseParser.BannerType bannerType) {
            this.bannerType = bannerType;
        }

        @Override
        public void onClick(View view) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(fullWidth, fullHeight, Gravity.TOP|Gravity.RIGHT);
            view.setLayoutParams(params);
            view.setBackgroundResource(R.drawable.logo_1136x640);
            view.setOnClickListener(new SiteOpenListener(bannerType));
        }
    }

    /**
     * Second state: opens the site, then restores the play size and image and rebinds
     * LogoExpandListener, so taps alternate between the two states.
     */
    private class SiteOpenListener implements View.OnClickListener {
        private ResponseParser.BannerType bannerType;

        public SiteOpenListener(ResponseParser.BannerType bannerType) {
            this.bannerType = bannerType;
        }

        @Override
        public void onClick(View view) {
            CommonUtils.openSite(AdLabVideoActivity.this, "http://m.vendor-site.example/");
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(playWidth, playHeight,
                    Gravity.TOP|Gravity.RIGHT);
            view.setLayoutParams(params);
            view.setBackgroundResource(R.drawable.btn_adlab_play);
            view.setOnClickListener(new LogoExpandListener(bannerType));
        }
    }

    /**
     * Parses the cached response off the main thread; the caller reads the result through get()
     * rather than onPostExecute.
     */
    private class BannerLoadTask extends AsyncTask<Void, Void, ArrayList<Banner>> {
        private String response;

        private BannerLoadTask(String response) {
            this.response = response;
        }

        @Override
        protected ArrayList<Banner> doInBackground(Void... params) {
            return new ResponseParser(response).getBanners();
        }

        @Override
        public void onPostExecute(ArrayList<Banner> banners) {
        }
    }
}
