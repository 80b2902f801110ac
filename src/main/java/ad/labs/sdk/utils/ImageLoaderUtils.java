package ad.labs.sdk.utils;

import android.content.Context;

import com.d.a.b.c.b;
import com.d.a.b.c_2;
import com.d.a.b.e_2;

/**
 * Class contains utilities for Universal image loader usage.
 */
public class ImageLoaderUtils {
    /**
     * Creates new configuration for Universal Image Loader. Always use to initialize UIL!
     * @param context Context to use in the current configuration
     * @return New configuration instance
     */
    public static e_2 createUILConfig(Context context) {
        // Only used when the loader has no configuration yet. See TextImageBannerView.setBanner.
        return new e_2.a(context)
                .a()
                .b()
                .c();
    }

    /**
     * Builds new options on every call, so each banner display gets its own instance.
     */
    public static c_2 createUILDisplayOpts(Context context) {
        return new c_2.a()
                .a(1000)
                .a(false)
                .b(false)
                .a(new b(200))
                .a();
    }
}
