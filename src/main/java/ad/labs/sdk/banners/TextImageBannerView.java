package ad.labs.sdk.banners;

import ad.labs.sdk.R;
import ad.labs.sdk.models.Banner;
import ad.labs.sdk.utils.ImageLoaderUtils;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.d.a.b.d_2;

/**
 * Class represents the text and image banner view.
 */
public class TextImageBannerView {
    /**
     * Set once per instance; the inflater, the image loader setup and the display options all use
     * it.
     */
    private Context context;

    private View rootView;
    private ImageView adImage;
    private TextView adText;

    private int layoutId = R.layout.layout_text_image_banner;

    /**
     * Creates view for text and image banner.
     * @param context Context to create the view.
     */
    public TextImageBannerView(Context context) {
        this.context = context;
        initViews();
    }

    /**
     * layoutId must contain views with ids ivAdImage and tvAdText, or the lookups in initViews
     * return null and setBanner throws.
     */
    public TextImageBannerView(Context context, int layoutId) {
        this.context = context;
        this.layoutId = layoutId;
        initViews();
    }

    private void initViews() {
        LayoutInflater inflater = LayoutInflater.from(context);
        // With no parent, the layout_* attributes on the layout's root are not applied; whoever
        // adds rootView supplies layout params.
        rootView = inflater.inflate(layoutId, null);

        adImage = (ImageView) rootView.findViewById(R.id.ivAdImage);
        adText = (TextView) rootView.findViewById(R.id.tvAdText);
    }

    /**
     * Returns prepared view.
     * @return Text and image banner view.
     */
    public View getView() {
        return rootView;
    }

    /**
     * Sets banner which will be shown in the view.
     * @param banner Banner with ad content.
     */
    public void setBanner(Banner banner) {
        adText.setText(banner.article);

        // -1 means unset. It is also the int value of opaque white, so a requested white font
        // still ends up white, but a white background is never applied.
        if (banner.fontColor != -1) {
            adText.setTextColor(banner.fontColor);
        } else {
            adText.setTextColor(Color.WHITE);
        }

        if (banner.backgroundColor != -1) {
            rootView.setBackgroundColor(banner.backgroundColor);
        }

        // The loader is given its configuration once, before the first display call, and only if
        // it reports that it has none yet.
        d_2 uil = d_2.a();
        if (!uil.b()) {
            uil.a(ImageLoaderUtils.createUILConfig(context));
        }
        uil.a(banner.getBitmapUrl(), adImage, ImageLoaderUtils.createUILDisplayOpts(context));

    }

}
