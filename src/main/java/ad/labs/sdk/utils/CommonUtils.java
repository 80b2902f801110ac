/*
 * Opens an address in whatever app handles ACTION_VIEW for it.
 */
package ad.labs.sdk.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class CommonUtils {
    /**
     * Opens the address in a browser. The new-task flag lets a context that is not an Activity start it.
     */
    public static void openSite(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // If no app can handle the address, startActivity throws ActivityNotFoundException, and
        // nothing here catches it.
        context.startActivity(intent);
    }
}
