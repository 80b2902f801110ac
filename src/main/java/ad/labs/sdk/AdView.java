/*
 * Custom FrameLayout that fetches ads, picks a layout for them and stacks its own close and logo
 * buttons on top. loadAd posts loadRunnable, which requests banners over HTTP; loadListener then
 * shows several banners as a full-screen list or a single banner by type, and reports to the
 * registered OnAdRequestListener. For inline banners outside mediation, each display schedules the
 * next request after showDelay, and pause or close cancels that loop. Click handling is swapped at
 * runtime: banners open their URL directly or through a confirmation overlay, and the logo button
 * flips between two listeners on each tap.
 */
package ad.labs.sdk;

import ad.labs.sdk.api.AdLabAsyncHttpClient;
import ad.labs.sdk.api.ResponseParser;
import ad.labs.sdk.banners.FullscreenListBanners;
import ad.labs.sdk.banners.ImageBanner;
import ad.labs.sdk.banners.TextImageBannerView;
import ad.labs.sdk.models.AdTarget;
import ad.labs.sdk.models.Banner;
import ad.labs.sdk.utils.BannerSizeUtils;
import ad.labs.sdk.utils.CommonUtils;
import ad.labs.sdk.utils.PreferenceUtils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import java.util.ArrayList;

public class AdView extends FrameLayout {
    /**
     * Set by loadAd and read by loadRunnable on every request, including scheduled reloads.
     */
    protected String adId;

    private LayoutInflater layoutInflater;
    /**
     * Milliseconds between inline reloads; the default 10 * 1000 is 10000 ms, ten seconds.
     */
    private long showDelay = 10 * 1000;
    /**
     * Checked only in showBanners; the full-screen list adds its close button regardless.
     */
    private boolean closeButtonEnabled = true;

    /**
     * Pixel sizes read once in initResources; the small pairs size buttons on inline banners, the
     * others on full-screen ones.
     */
    private int closeWidth;
    private int closeHeight;
    private int smallCloseWidth;
    private int smallCloseHeight;
    private int smallPlayWidth;
    private int smallPlayHeight;
    private int playWidth;
    private int playHeight;
    private int smallFullWidth;
    private int smallFullHeight;
    private int fullWidth;
    private int fullHeight;

    /**
     * Created in initResources on the constructing thread, so loadRunnable and delayed reloads run
     * on that thread's looper.
     */
    private Handler handler;
    private Resources resources;

    private DisplayMetrics displayMetrics;
    private Configuration configuration;

    private AdTarget adTarget;

    /**
     * When true, showBanners schedules no reload, so an inline banner stays until the next
     * explicit load.
     */
    protected boolean mediated;

    protected OnAdRequestListener requestListener;

    /**
     * Holds the most recently added confirmation overlay so its close button can remove it.
     */
    private View overlayView;

    /**
     * An OK result with more than one banner goes to the list view and exactly one to showBanners;
     * an OK result with zero banners shows nothing yet still reports onAdLoaded. Any other result
     * only reports failure.
     */
    private AdLabAsyncHttpClient.LoadBannerListener loadListener = new AdLabAsyncHttpClient.LoadBannerListener() {
        @Override
        public void onLoadComplete(ArrayList<Banner> banners, AdLabAsyncHttpClient.ResponseResult result) {
            if (result == AdLabAsyncHttpClient.ResponseResult.OK) {
                if (banners.size() > 1) {
                    showBannerList(banners);
                } else if (banners.size() == 1) {
                    showBanners(banners);
                }
                if (requestListener != null) {
                    requestListener.onAdLoaded();
                }
            } else if (requestListener != null) {
                requestListener.onAdRequestFailed();
            }

        }
    };

    private Runnable loadRunnable = new Runnable() {
        @Override
        public void run() {
            // A host that finishes without calling pause ends the reloads here.
            if (getContext() instanceof Activity && ((Activity) getContext()).isFinishing()) {
                return;
            }
            AdLabAsyncHttpClient.getBanner(getContext(), adId, adTarget, loadListener);
        }
    };

    public AdView(Context context) {
        this(context, null);
    }

    /**
     * initResources runs here, so the handler and inflater exist before any load call.
     */
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initResources();
    }

    /**
     * A fresh AdTarget is built for each call; startLoading drops any queued request before
     * posting one, so repeated calls leave one request pending.
     */
    public void loadAd(String adId) {
        this.adId = adId;
        adTarget = new AdTarget(getContext(), adId);
        startLoading();
    }

    /**
     * Removes all child views and the pending reload; a later loadAd is needed to resume.
     */
    public void pause() {
        clearAds();
    }

    /**
     * Rebuilds the display from the last response in preferences with the same count rules as
     * loadListener, but calls no listener method. A single inline banner shown here also schedules
     * a new reload.
     */
    public void restoreAdFromCache() {
        String response = PreferenceUtils.getResponse(getContext());
        ArrayList<Banner> banners = new ResponseParser(response).getBanners();
        if (banners.size() > 1) {
            showBannerList(banners);
        } else if (banners.size() == 1) {
            showBanners(banners);
        }
    }

    /**
     * Only later calls to scheduleLoad use the new value; a reload already queued keeps its delay.
     */
    public void setAdShowDelay(long showDelay) {
        this.showDelay = showDelay;
    }

    public void setOnAdRequestListener(OnAdRequestListener requestListener) {
        this.requestListener = requestListener;
    }

    protected void initResources() {
        resources = getResources();
        closeWidth = resources.getDimensionPixelSize(R.dimen.btn_close_w);
        closeHeight = resources.getDimensionPixelSize(R.dimen.btn_close_h);
        smallCloseWidth = resources.getDimensionPixelSize(R.dimen.btn_small_close_w);
        smallCloseHeight = resources.getDimensionPixelSize(R.dimen.btn_small_close_h);
        smallPlayWidth = resources.getDimensionPixelSize(R.dimen.btn_small_adlabs_play_w);
        smallPlayHeight = resources.getDimensionPixelSize(R.dimen.btn_small_adlabs_play_h);
        playWidth = resources.getDimensionPixelSize(R.dimen.btn_adlabs_play_w);
        playHeight = resources.getDimensionPixelSize(R.dimen.btn_adlabs_play_h);
        smallFullWidth = resources.getDimensionPixelSize(R.dimen.btn_small_adlabs_full_w);
        smallFullHeight = resources.getDimensionPixelSize(R.dimen.btn_small_adlabs_full_h);
        fullWidth = resources.getDimensionPixelSize(R.dimen.btn_adlabs_full_w);
        fullHeight = resources.getDimensionPixelSize(R.dimen.btn_adlabs_full_h);
        displayMetrics = resources.getDisplayMetrics();
        configuration = resources.getConfiguration();
        handler = new Handler();
        layoutInflater = LayoutInflater.from(getContext());
    }

    /**
     * Posts with no delay, for a first load or a restart from the overlay's close button.
     */
    private void startLoading() {
        handler.removeCallbacks(loadRunnable);
        handler.post(loadRunnable);
    }

    /**
     * Removing first keeps at most one reload queued, even when banners display in quick
     * succession.
     */
    private void scheduleLoad() {
        handler.removeCallbacks(loadRunnable);
        handler.postDelayed(loadRunnable, showDelay);
    }

    /**
     * Inline types get the small close drawable with its text cleared; full-screen image and list
     * keep the inflated button's look at full size. For video and any other type params stays null
     * and no button is added.
     */
    private void addCloseButton(ResponseParser.BannerType bannerType) {
        FrameLayout.LayoutParams params = null;
        Button button = (Button) layoutInflater.inflate(R.layout.layout_btn_close, null);
        button.setOnClickListener(new CloseListener(bannerType));
        if (bannerType == ResponseParser.BannerType.IMAGE_WITH_TEXT
                || bannerType == ResponseParser.BannerType.IMAGE) {
            button.setBackgroundResource(R.drawable.btn_close);
            button.setText("");
            params = new FrameLayout.LayoutParams(smallCloseWidth, smallCloseHeight, Gravity.TOP|Gravity.RIGHT);
        } else if (bannerType == ResponseParser.BannerType.FULLSCREEN_IMAGE
                || bannerType == ResponseParser.BannerType.FULLSCREEN_LIST) {
            params = new FrameLayout.LayoutParams(closeWidth, closeHeight, Gravity.TOP|Gravity.RIGHT);
        }
        if (params != null) {
            addView(button, params);
        }
    }


    public void showCloseButton(boolean enabled) {
        this.closeButtonEnabled = enabled;
    }

    /**
     * Placement by type: video top right at play size, full-screen image or list bottom left at
     * play size, anything else bottom right at the small play size. Each button starts in the play
     * state handled by LogoShrinkListener.
     */
    private void addLogoButton(ResponseParser.BannerType bannerType) {
        FrameLayout.LayoutParams params;
        if (bannerType == ResponseParser.BannerType.FULLSCREEN_VIDEO) {
            params = new FrameLayout.LayoutParams(playWidth, playHeight, Gravity.TOP|Gravity.RIGHT);
        } else if (bannerType == ResponseParser.BannerType.FULLSCREEN_IMAGE
                || bannerType == ResponseParser.BannerType.FULLSCREEN_LIST) {
            params = new FrameLayout.LayoutParams(playWidth, playHeight,
                    Gravity.BOTTOM|Gravity.LEFT);
        } else {
            params = new FrameLayout.LayoutParams(smallPlayWidth, smallPlayHeight,
                    Gravity.BOTTOM|Gravity.RIGHT);
        }
        Button button = (Button) layoutInflater.inflate(R.layout.layout_btn_adlab_logo, null);
        button.setOnClickListener(new LogoShrinkListener(bannerType));
        if (params != null) {
            addView(button, params);
        }
    }

    private void removeOverlay() {
        if (overlayView != null) {
            removeView(overlayView);
        }
    }

    private void clearAds() {
        clearViews();
        handler.removeCallbacks(loadRunnable);
    }

    private void clearViews() {
        removeAllViews();
    }

    /**
     * Fills the view with the list, then adds logo and close buttons so they draw above it. Only
     * views are cleared here, not the pending reload, and no new reload is scheduled.
     */
    private void showBannerList(ArrayList<Banner> banners) {
        clearViews();
        FullscreenListBanners fullscreenListBanners = new FullscreenListBanners(getContext());
        fullscreenListBanners.setAdView(this);
        fullscreenListBanners.setBanners(banners);
        View view = fullscreenListBanners.getView();
        FrameLayout.LayoutParams params = createFullSizeParams();
        addView(view, params);
        addLogoButton(ResponseParser.BannerType.FULLSCREEN_LIST);
        addCloseButton(ResponseParser.BannerType.FULLSCREEN_LIST);
    }

    /**
     * Example: one IMAGE banner with clickConfirmation 0, a nonzero background color, close
     * enabled and not mediated gets an image view with banner-sized params, a bottom-right logo, a
     * URL listener, the color, a small close button and a reload after showDelay.
     */
    private void showBanners(ArrayList<Banner> banners) {
        clearAds();
        boolean videoRun = false;
        final Banner banner = banners.get(0);
        if (banner.bannerType == ResponseParser.BannerType.IMAGE_WITH_TEXT) {
            TextImageBannerView bannerView = new TextImageBannerView(getContext());
            bannerView.setBanner(banner);
            View adView = bannerView.getView();
            FrameLayout.LayoutParams params = createBannerParams(banner);
            addView(adView, params);
        } else if (banner.bannerType == ResponseParser.BannerType.IMAGE) {
            ImageBanner bannerView = new ImageBanner(getContext());
            bannerView.setBanner(banner);
            View adView = bannerView.getView();
            FrameLayout.LayoutParams params = createBannerParams(banner);
            addView(adView, params);
        } else if (banner.bannerType == ResponseParser.BannerType.FULLSCREEN_VIDEO) {
            // The context must be an Activity, since it is cast and finished once the video screen
            // starts; none of the steps below run for video.
            Intent i = new Intent(getContext(), AdLabVideoActivity.class);
            getContext().startActivity(i);
            ((Activity) getContext()).finish();
            videoRun = true;
        } else if (banner.bannerType == ResponseParser.BannerType.FULLSCREEN_IMAGE) {
            ImageBanner bannerView = new ImageBanner(getContext());
            bannerView.setBanner(banner);
            View adView = bannerView.getView();
            // Added with default layout params rather than banner-sized ones.
            addView(adView);
        }

        if (!videoRun) {
            addLogoButton(banner.bannerType);
            // A clickConfirmation other than 0 or 1 sets no new listener on this view.
            if (banner.clickConfirmation == 1
                    && banner.bannerType != ResponseParser.BannerType.FULLSCREEN_VIDEO) {
                setOnClickListener(new ConfirmedClickListener(banner.url, banner.bannerType));
            } else if (banner.clickConfirmation == 0
                    && banner.bannerType != ResponseParser.BannerType.FULLSCREEN_VIDEO) {
                setOnClickListener(new UrlClickListener(banner.url));
            }
            // Zero leaves the current background unchanged.
            if (banner.backgroundColor != 0) {
                setBackgroundColor(banner.backgroundColor);
            }
            if (banner.bannerType != ResponseParser.BannerType.FULLSCREEN_VIDEO && closeButtonEnabled) {
                addCloseButton(banner.bannerType);
            }
            // Only inline, non-mediated banners keep rotating; full-screen ones stay until closed.
            if (!isFullscreen(banner.bannerType) && !mediated) {
                scheduleLoad();
            }
        }
    }

    /**
     * Lists the three full-screen types; IMAGE and IMAGE_WITH_TEXT are the inline ones.
     */
    private boolean isFullscreen(ResponseParser.BannerType bannerType) {
        return (bannerType == ResponseParser.BannerType.FULLSCREEN_IMAGE
                || bannerType == ResponseParser.BannerType.FULLSCREEN_VIDEO
                || bannerType == ResponseParser.BannerType.FULLSCREEN_LIST);
    }

    private FrameLayout.LayoutParams createBannerParams(Banner banner) {
        // Only the two inline types change the size: full screen width in portrait, computed width
        // otherwise.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        if (banner.bannerType == ResponseParser.BannerType.IMAGE_WITH_TEXT
                || banner.bannerType == ResponseParser.BannerType.IMAGE) {
            if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
                params.width = displayMetrics.widthPixels;
            } else {
                params.width = BannerSizeUtils.getBannerWidth(getContext());
            }
            params.height = BannerSizeUtils.getBannerHeight(getContext());
        }
        return params;
    }

    /**
     * Fills the view with horizontal centering; used for the full-screen list.
     */
    private FrameLayout.LayoutParams createFullSizeParams() {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER_HORIZONTAL;
        return params;
    }

    /**
     * Square with default gravity; PlayButtonListener overwrites the gravity and, except for
     * video, both dimensions.
     */
    private FrameLayout.LayoutParams createSquareParams(int size) {
        return new FrameLayout.LayoutParams(size, size);
    }

    /**
     * Picks the layout by type: one for video, a small one for inline banners, a vertical one for
     * the rest. The layout must contain btnClose and btnGoto, as both are looked up and given
     * listeners.
     */
    private View createOverlay(Context context, final String url, final ResponseParser.BannerType type) {
        View view;
        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        if (type == ResponseParser.BannerType.FULLSCREEN_VIDEO) {
            view = layoutInflater.inflate(R.layout.layout_overlay, null);
        } else if (type == ResponseParser.BannerType.IMAGE || type == ResponseParser.BannerType.IMAGE_WITH_TEXT) {
            view = layoutInflater.inflate(R.layout.layout_small_overlay, null);
        } else {
            view = layoutInflater.inflate(R.layout.layout_overlay_vertical, null);
        }
        Button closeButton = (Button) view.findViewById(R.id.btnClose);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismissing restarts loading at once for inline banners, since
                // ConfirmedClickListener had cancelled the reload, and rebinds the confirmation
                // listener it cleared.
                if (!isFullscreen(type)) {
                    startLoading();
                }
                removeOverlay();
                setOnClickListener(new ConfirmedClickListener(url, type));
            }
        });
        Button gotoButton = (Button) view.findViewById(R.id.btnGoto);
        gotoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unlike the other link paths, opens the URL through a VIEW intent instead of
                // CommonUtils.openSite.
                Intent i = new Intent(android.content.Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                getContext().startActivity(i);
            }
        });
        return view;
    }

    /**
     * Hides and empties the view, stops reloads and reports onAdClose; for full-screen types it
     * also finishes the hosting Activity, which must then be the context.
     */
    private class CloseListener implements OnClickListener {
        private ResponseParser.BannerType bannerType;

        public CloseListener(ResponseParser.BannerType bannerType) {
            this.bannerType = bannerType;
        }

        @Override
        public void onClick(View view) {
            AdView.this.setVisibility(GONE);
            clearAds();
            if (requestListener != null) {
                requestListener.onAdClose();
            }
            if (isFullscreen(bannerType)) {
                ((Activity) getContext()).finish();
            }
        }
    }

    /**
     * First state of the logo toggle: grows the button to the full logo size, placed by type, and
     * hands the next click to PlayButtonListener. For the list type a top margin comes from a
     * dimension resource.
     */
    private class LogoShrinkListener implements View.OnClickListener {
        private ResponseParser.BannerType bannerType;

        public LogoShrinkListener(ResponseParser.BannerType bannerType) {
            this.bannerType = bannerType;
        }

        @Override
        public void onClick(View view) {
            FrameLayout.LayoutParams params = null;
            if (bannerType == ResponseParser.BannerType.FULLSCREEN_VIDEO) {
                params = new FrameLayout.LayoutParams(fullWidth, fullHeight, Gravity.TOP|Gravity.RIGHT);
            } else if (bannerType == ResponseParser.BannerType.FULLSCREEN_IMAGE) {
                params = new FrameLayout.LayoutParams(fullWidth, fullHeight,Gravity.BOTTOM|Gravity.LEFT);
            } else if (bannerType == ResponseParser.BannerType.FULLSCREEN_LIST) {
                params = new FrameLayout.LayoutParams(fullWidth, fullHeight,Gravity.BOTTOM|Gravity.LEFT);
                params.topMargin = resources.getDimensionPixelSize(R.dimen.btn_adlabs_marhin_top);
            } else {
                params = new FrameLayout.LayoutParams(smallFullWidth, smallFullHeight,
                        Gravity.BOTTOM|Gravity.RIGHT);
            }
            if (params != null) {
                view.setLayoutParams(params);
            }
            view.setBackgroundResource(R.drawable.logo_1136x640);
            view.setOnClickListener(new PlayButtonListener(bannerType));
        }
    }

    /**
     * Second state: opens a fixed site, then shrinks the button back to the play image and rebinds
     * LogoShrinkListener, so taps alternate between the two. Example: a FULLSCREEN_VIDEO button
     * returns as a square smallPlayHeight on each side at top right.
     */
    private class PlayButtonListener implements View.OnClickListener {
        private ResponseParser.BannerType bannerType;

        public PlayButtonListener(ResponseParser.BannerType bannerType) {
            this.bannerType = bannerType;
        }

        @Override
        public void onClick(View view) {
            CommonUtils.openSite(getContext(), "http://m.vendor-site.example/");
            FrameLayout.LayoutParams params = createSquareParams(smallPlayHeight);
            if (bannerType == ResponseParser.BannerType.FULLSCREEN_VIDEO) {
                params.gravity = Gravity.TOP|Gravity.RIGHT;
            } else if (bannerType == ResponseParser.BannerType.FULLSCREEN_IMAGE) {
                params.gravity = Gravity.BOTTOM|Gravity.LEFT;
                params.width = playWidth;
                params.height = playHeight;
            } else if (bannerType == ResponseParser.BannerType.FULLSCREEN_LIST) {
                params.gravity = Gravity.BOTTOM|Gravity.LEFT;
                params.width = playWidth;
                params.height = playHeight;
                params.topMargin = resources.getDimensionPixelSize(R.dimen.btn_adlabs_marhin_top);
            } else {
                params.width = smallPlayWidth;
                params.height = smallPlayHeight;
                params.gravity = Gravity.BOTTOM|Gravity.RIGHT;
            }
            view.setLayoutParams(params);
            view.setBackgroundResource(R.drawable.btn_adlab_play);
            view.setOnClickListener(new LogoShrinkListener(bannerType));
        }
    }

    /**
     * Reports onAdClick first, then opens the banner URL through CommonUtils.
     */
    private class UrlClickListener implements OnClickListener {
        protected String url;

        public UrlClickListener(String url) {
            this.url = url;
        }

        @Override
        public void onClick(View view) {
            if (requestListener != null) {
                requestListener.onAdClick();
            }
            CommonUtils.openSite(getContext(), url);
        }
    }

    /**
     * Replaces the direct open with an overlay offering close and go-to buttons; it never calls
     * the parent onClick.
     */
    private class ConfirmedClickListener extends UrlClickListener {
        private ResponseParser.BannerType bannerType;

        public ConfirmedClickListener(String url, ResponseParser.BannerType bannerType) {
            super(url);
            this.bannerType = bannerType;
        }

        @Override
        public void onClick(View view) {
            // Stops inline rotation so a reload does not clear the overlay while it is open.
            if (!isFullscreen(bannerType)) {
                handler.removeCallbacks(loadRunnable);
            }
            if (bannerType == ResponseParser.BannerType.IMAGE
                    || bannerType == ResponseParser.BannerType.IMAGE_WITH_TEXT) {
                // Example: in portrait the overlay spans the full width at banner height; in
                // landscape it takes BannerSizeUtils' width. Either way it is pinned bottom left.
                int overlayHeight = BannerSizeUtils.getBannerHeight(getContext());
                int width = BannerSizeUtils.getBannerWidth(getContext());
                if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
                    width = ViewGroup.LayoutParams.MATCH_PARENT;
                }
                FrameLayout.LayoutParams overlayParams = new FrameLayout.LayoutParams(width,
                        overlayHeight);
                overlayParams.gravity = Gravity.BOTTOM|Gravity.LEFT;
                overlayView = createOverlay(getContext(), url, bannerType);
                addView(overlayView, overlayParams);
            } else {
                overlayView = createOverlay(getContext(), url, bannerType);
                // Full-screen types get the overlay with FrameLayout's default params.
                addView(overlayView);
            }
            // Clearing the listener keeps further taps on the view from stacking overlays; the
            // overlay's close button restores it.
            setOnClickListener(null);
            if (requestListener != null) {
                requestListener.onAdClick();
            }
        }
    }

    /**
     * Callbacks come from the load listener, the click listeners and the close button;
     * AdLabActivity turns each into a sticky broadcast.
     */
    public interface OnAdRequestListener {

        public void onAdLoaded();

        public void onAdClose();

        public void onAdClick();

        public void onAdRequestFailed();
    }
}
