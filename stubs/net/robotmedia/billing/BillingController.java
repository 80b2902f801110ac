// Stand-in for the billing library's controller: no store is reached, so nothing is ever purchased.
package net.robotmedia.billing;

import android.content.Context;

public class BillingController {
    /** Takes the configuration; with no store to reach, nothing needs it. */
    public static void a(c_2 config) {
    }

    public static boolean isPurchased(Context context, String itemId) {
        // Always false; the real controller checks stored purchases.
        return false;
    }
}
