/*
 * Holds one inflated ImageView for a banner's picture. setBanner passes the ImageLoaderUtils
 * configuration to d_2.a(), then passes the bitmap url, the view and the display options from
 * ImageLoaderUtils.
 */
package ad.labs.sdk.banners;

import ad.labs.sdk.R;
import ad.labs.sdk.models.Banner;
import ad.labs.sdk.utils.ImageLoaderUtils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.d.a.b.d_2;

public class ImageBanner {
    private Context context;
    private ImageView imageView;

    public ImageBanner(Context context) {
        this.context = context;

        initView();
    }

    private void initView() {
        LayoutInflater inflater = LayoutInflater.from(context);
        this.imageView = (ImageView) inflater.inflate(R.layout.layout_image_banner, null);
    }

    public View getView() {
        return this.imageView;
    }

    public void setBanner(Banner banner) {
        d_2 loader = d_2.a();

        // The configuration call comes before the display call on each setBanner, so the display
        // always runs after the configuration is set.
        loader.a(ImageLoaderUtils.createUILConfig(context));

        loader.a(banner.bitmapUrl, imageView, ImageLoaderUtils.createUILDisplayOpts(context));
    }
}
