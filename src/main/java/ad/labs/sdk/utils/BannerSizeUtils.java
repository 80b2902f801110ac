/*
 * Reads the banner width and height from dimension resources, in pixels truncated to int; the
 * height is also logged under the AdLab tag.
 */
package ad.labs.sdk.utils;

import ad.labs.sdk.R;

import android.content.Context;
import android.util.Log;

public class BannerSizeUtils {

    public static int getBannerHeight(Context context) {
        int height = (int) context.getResources().getDimension(R.dimen.banner_height);
        Log.d("AdLab", "returned banner height=" + height);
        return height;
    }

    public static int getBannerWidth(Context context) {
        return (int) context.getResources().getDimension(R.dimen.banner_width);
    }

}
