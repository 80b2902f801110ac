/*
 * Checks that the forwarding native ad copies title, description, image URL and rating from
 * StartApp's NativeAdDetails into its own fields, and passes impressions and clicks back to those
 * details with the context it was built with.
 */
package com.mopub.nativeads;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.startapp.android.publish.nativead.NativeAdDetails;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartAppForwardingNativeAdTest {
    @Test
    public void takesTheDetailsAndForwardsImpressionAndClick() {
        final Context context = RuntimeEnvironment.getApplication();
        final List<String> sent = new ArrayList<String>();
        // Each send method records whether it received the very same context instance, so the list
        // reads true only if the ad forwards its constructor's context.
        NativeAdDetails details = new NativeAdDetails() {
            public String getTitle() {
                return "Title";
            }

            public String getDescription() {
                return "Text";
            }

            public String getImageUrl() {
                return "image.png";
            }

            public double getRating() {
                return 4.5;
            }

            public void sendImpression(Context c) {
                sent.add("impression " + (c == context));
            }

            public void sendClick(Context c) {
                sent.add("click " + (c == context));
            }
        };
        StartAppForwardingNativeAd ad = new StartAppForwardingNativeAd(details, context);
        assertEquals(List.of("Title", "Text", "image.png"), List.of(ad.title, ad.text, ad.mainImageUrl));
        assertEquals(4.5, ad.starRating, 0);

        ad.recordImpression();
        // The click is forwarded even with a null view.
        ad.handleClick(null);
        assertEquals(List.of("impression true", "click true"), sent);
    }
}
