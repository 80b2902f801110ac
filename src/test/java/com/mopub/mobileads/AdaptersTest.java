/*
 * Drives three banner adapters through the callbacks their host SDKs make and records every
 * callback as a string in events, so each test asserts the exact sequence. AdLabs and mediation
 * loads go to an AdServer on loopback, while the Wapstart adapter's load-error and click callbacks
 * are called directly. The shared banner field keeps the last view handed to a listener so it can
 * be clicked or compared.
 */
package com.mopub.mobileads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import ad.labs.sdk.AdServer;
import ad.labs.sdk.MediationAdView;
import ad.labs.sdk.admob.AdLabMediationAdapter;

import android.app.Activity;
import android.view.View;

import com.google.ads.AdSize;
import com.google.ads.mediation.MediationAdRequest;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.pelberia.wififilesender.AppHost;
import ru.wapstart.plus1.sdk.Plus1BannerDownloadListener.LoadError;

/** Each adapter called as its host SDK calls it. */
@RunWith(RobolectricTestRunner.class)
public class AdaptersTest {
    /**
     * Both the MoPub listener and the AdMob listener fill this list; a null error code shows up as
     * "failed null" through string concatenation.
     */
    private final List<String> events = new ArrayList<String>();
    private View banner;
    private final Map<String, Object> local = Collections.emptyMap();
    /**
     * setup() takes the activity through create, start and resume; the adapters reject a plain
     * application context.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    private final CustomEventBanner.CustomEventBannerListener moPub = new CustomEventBanner.CustomEventBannerListener() {
        @Override
        public void onBannerLoaded(View bannerView) {
            banner = bannerView;
            events.add("loaded");
        }

        @Override
        public void onBannerFailed(MoPubErrorCode errorCode) {
            events.add("failed " + errorCode);
        }

        @Override
        public void onBannerClicked() {
            events.add("clicked");
        }
    };

    @Test
    public void adLabsBannerNeedsAnActivityAndAnAppIdThenLoadsReportsAClickAndNoFillOnAnHttpError() throws Exception {
        // A non-Activity context fails with a null code and a missing appid fails with a
        // configuration error, both synchronously, since events is checked straight away.
        AdLabsBanner adapter = new AdLabsBanner();
        adapter.loadBanner(RuntimeEnvironment.getApplication(), moPub, local, Map.of("appid", "555"));
        adapter.loadBanner(activity, moPub, local, Map.of("hideCloseButton", "true"));
        assertEquals(List.of("failed null", "failed ADAPTER_CONFIGURATION_ERROR"), events);

        try (AdServer server = new AdServer()) {
            // One IMAGE banner whose click URL and image both point back to this server.
            server.response = "{\"banners\":[" + server.banner("IMAGE", 0) + "]}";
            adapter.loadBanner(activity, moPub, local, Map.of("appid", "555"));
            // The load completes on other threads, so the main looper is pumped until the listener
            // fires.
            AppHost.waitFor(() -> events.contains("loaded"));
            // The appid is carried as the second path segment of the request.
            assertTrue(server.requests.get(0).startsWith("/show/555/"));
            banner.performClick();
            assertEquals("clicked", events.get(events.size() - 1));

            // AdView reports the failed request to its listener, the adapter
            server.status = 500;
            // With the server answering 500, the adapter reports NETWORK_NO_FILL instead of a
            // load.
            adapter.loadBanner(activity, moPub, local, Map.of("appid", "555"));
            AppHost.waitFor(() -> events.contains("failed NETWORK_NO_FILL"));
        }
    }

    @Test
    public void wapstartBannerNeedsANumericAppIdKeepsItsFirstAskerAndMapsEachLoadError() throws Exception {
        WapstartBanner adapter = new WapstartBanner();
        adapter.loadBanner(RuntimeEnvironment.getApplication(), moPub, local, Map.of("appid", "12"));
        adapter.loadBanner(activity, moPub, local, Map.of("appid", "twelve"));
        assertEquals(List.of("failed null", "failed ADAPTER_CONFIGURATION_ERROR"), events);

        // bannerAsker is private, so reflection is used to check that a second load reuses the
        // first instance instead of building a new one.
        Field asker = WapstartBanner.class.getDeclaredField("bannerAsker");
        asker.setAccessible(true);
        adapter.loadBanner(activity, moPub, local, Map.of("appid", "12"));
        Object first = asker.get(adapter);
        adapter.loadBanner(activity, moPub, local, Map.of("appid", "34"));
        assertSame(first, asker.get(adapter));
        // Neither numeric load adds an event by itself; only the two earlier failures are present.
        assertEquals(2, events.size());

        // Each LoadError maps to one MoPub code: DownloadFailed to NETWORK_TIMEOUT, NoHaveBanner
        // to NETWORK_NO_FILL, UnknownAnswer to NETWORK_INVALID_STATE, and a null error to
        // UNSPECIFIED.
        adapter.onBannerLoadFailed(LoadError.DownloadFailed);
        adapter.onBannerLoadFailed(LoadError.NoHaveBanner);
        adapter.onBannerLoadFailed(LoadError.UnknownAnswer);
        adapter.onBannerLoadFailed(null);
        adapter.onBannerLoaded("<banner/>", null);
        adapter.onTrackClick(null);
        assertEquals(List.of("failed NETWORK_TIMEOUT", "failed NETWORK_NO_FILL", "failed NETWORK_INVALID_STATE",
                "failed UNSPECIFIED", "loaded", "clicked"), events.subList(2, events.size()));
    }

    @Test
    public void adLabMediationLoadsTheMediationAdViewInItsExtrasAndFailsWithoutOne() throws Exception {
        com.google.ads.mediation.customevent.CustomEventBannerListener admob = new com.google.ads.mediation.customevent.CustomEventBannerListener() {
            @Override
            public void onReceivedAd(View view) {
                banner = view;
                events.add("received");
            }

            @Override
            public void onFailedToReceiveAd() {
                events.add("failed");
            }
        };
        AdLabMediationAdapter adapter = new AdLabMediationAdapter();
        // The last argument is the extras object; null and a non-view string each end in
        // onFailedToReceiveAd.
        adapter.requestBannerAd(admob, activity, "AdLab", "", new AdSize(), new MediationAdRequest(), null);
        adapter.requestBannerAd(admob, activity, "AdLab", "", new AdSize(), new MediationAdRequest(), "not a view");
        assertEquals(List.of("failed", "failed"), events);

        try (AdServer server = new AdServer()) {
            server.response = "{\"banners\":[" + server.banner("IMAGE", 0) + "]}";
            MediationAdView view = new MediationAdView(activity);
            view.setAdLabId("556");
            // The adapter hands this same MediationAdView to onReceivedAd, and its AdLab id
            // appears in the request path.
            adapter.requestBannerAd(admob, activity, "AdLab", "", new AdSize(), new MediationAdRequest(), view);
            AppHost.waitFor(() -> view.getChildCount() > 0);
            assertSame(view, banner);
            assertTrue(server.requests.get(0).startsWith("/show/556/"));

            // A failed request is reported only as a failure
            server.status = 500;
            adapter.requestBannerAd(admob, activity, "AdLab", "", new AdSize(), new MediationAdRequest(), view);
            // Waits for a fourth event; the list then shows that the 500 produced one failure and
            // no second received.
            AppHost.waitFor(() -> events.size() > 3);
            assertEquals(List.of("failed", "failed", "received", "failed"), events);
            // destroy removes the banner the view was holding.
            adapter.destroy();
            assertEquals(0, view.getChildCount());
        }
    }
}
