/*
 * Builds a vertical list of banners for a full-screen view and handles taps on them. The
 * constructor inflates the layout and reads the image size and spacing from resources. setBanners
 * then adds one white-backed view for each IMAGE or IMAGE_WITH_TEXT banner and ignores other
 * types. A banner with clickConfirmation 0 opens its url when tapped. Any other value first shows
 * a dark overlay with close and go buttons, which is added to and removed from the AdView given by
 * setAdView, so setAdView must be called before such a banner is tapped.
 */
package ad.labs.sdk.banners;

import ad.labs.sdk.AdView;
import ad.labs.sdk.R;
import ad.labs.sdk.api.ResponseParser;
import ad.labs.sdk.models.Banner;
import ad.labs.sdk.utils.CommonUtils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class FullscreenListBanners {
    private Resources resources;
    private Context context;
    /**
     * Receives one child view per banner, in the order of the list.
     */
    private LinearLayout bannerContainer;
    private View rootView;
    /**
     * Non-null while an overlay is shown; in that state further confirming taps do nothing until
     * the overlay is closed.
     */
    private View overlayView;
    /**
     * Parent that hosts the overlay; null until setAdView is called.
     */
    private AdView adView;
    private int imageWidth;
    private int imageHeight;
    private int verticalMargin;

    public FullscreenListBanners(Context context) {
        this.context = context;

        initViews();
    }

    private void initViews() {
        resources = context.getResources();

        imageWidth = resources.getDimensionPixelSize(R.dimen.fs_image_banner_w);
        imageHeight = resources.getDimensionPixelSize(R.dimen.fs_image_banner_h);
        verticalMargin = resources.getDimensionPixelSize(R.dimen.banners_vertical_margin);

        rootView = LayoutInflater.from(context).inflate(R.layout.layout_fullscreen_list_banners, null);
        rootView.setBackgroundColor(Color.BLACK);

        bannerContainer = (LinearLayout) rootView.findViewById(R.id.llBanners);
    }

    public View getView() {
        return rootView;
    }

    public void setAdView(AdView adView) {
        this.adView = adView;
    }

    /**
     * Appends to whatever the container already holds, so calling this twice shows the banners
     * twice.
     */
    public void setBanners(ArrayList<Banner> banners) {
        for(Banner banner : banners) {
            // createParams sets the bottom margin, and the MATCH_PARENT size is then replaced by
            // the image size from resources, so both banner kinds get the same box.
            LinearLayout.LayoutParams layoutParams = createParams(LinearLayout.LayoutParams.MATCH_PARENT);
            layoutParams.width = imageWidth;
            layoutParams.height = imageHeight;

            if (banner.bannerType == ResponseParser.BannerType.IMAGE_WITH_TEXT) {
                TextImageBannerView bannerView = new TextImageBannerView(context,  R.layout.layout_fullscreen_list_text_img_banner);
                bannerView.setBanner(banner);

                View textImageView = bannerView.getView();

                // A value of 0 opens the site directly; any other value asks for confirmation
                // through the overlay first.
                if (banner.clickConfirmation == 0) {
                    textImageView.setOnClickListener(new OpenSiteClickListener(banner.url));
                } else {
                    textImageView.setOnClickListener(new OverlayClickListener(banner.url));
                }

                textImageView.setBackgroundColor(Color.WHITE);

                // The ad text is set to black so that it contrasts with the white background set
                // just above.
                TextView tvText = (TextView) textImageView.findViewById(R.id.tvAdText);
                tvText.setTextColor(Color.BLACK);

                bannerContainer.addView(textImageView, layoutParams);
            } else if (banner.bannerType == ResponseParser.BannerType.IMAGE) {
                ImageBanner bannerView = new ImageBanner(context);
                bannerView.setBanner(banner);

                View imageView = bannerView.getView();

                if (banner.clickConfirmation == 0) {
                    imageView.setOnClickListener(new OpenSiteClickListener(banner.url));
                } else {
                    imageView.setOnClickListener(new OverlayClickListener(banner.url));
                }

                imageView.setBackgroundColor(Color.WHITE);
                bannerContainer.addView(imageView, layoutParams);
            }
        }
    }

    /**
     * Uses size for both width and height and adds verticalMargin below each item as spacing
     * between banners.
     */
    private LinearLayout.LayoutParams createParams(int size) {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(size, size);
        layoutParams.bottomMargin = verticalMargin;

        return layoutParams;
    }

    /**
     * Resetting overlayView to null lets the next confirming tap create a new overlay.
     */
    private void removeOverlay() {
        if (overlayView != null) {
            adView.removeView(overlayView);
            overlayView = null;
        }
    }

    /**
     * The close button removes the overlay. The go button opens url and leaves the overlay in
     * place.
     */
    private View createOverlay(final Context context, final String url) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View overlay = inflater.inflate(R.layout.layout_overlay_vertical, null);

        Button btnClose = (Button) overlay.findViewById(R.id.btnClose);
        btnClose.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                removeOverlay();
                v.setOnClickListener(new OverlayClickListener(url));
            }
        });

        Button btnGoto = (Button) overlay.findViewById(R.id.btnGoto);
        btnGoto.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                CommonUtils.openSite(context, url);
            }
        });

        // An alpha of 180 out of 255 gives black that is about 70 percent opaque, so the banners
        // stay faintly visible underneath.
        overlay.setBackgroundColor(Color.argb(180, 0, 0, 0));

        return overlay;
    }

    class OverlayClickListener implements View.OnClickListener {
        private String url;

        public OverlayClickListener(String url) {
            this.url = url;
        }

        @Override
        public void onClick(View v) {
            // This check keeps at most one overlay in the AdView at a time.
            if (overlayView == null) {
                View overlay = createOverlay(context, url);
                overlayView = overlay;
                adView.addView(overlay);
            }
        }
    }

    class OpenSiteClickListener implements View.OnClickListener {
        private String url;

        public OpenSiteClickListener(String url) {
            this.url = url;
        }

        @Override
        public void onClick(View v) {
            CommonUtils.openSite(context, url);
        }
    }
}
