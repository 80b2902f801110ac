/*
 * Robolectric tests of the ad SDK against an AdServer created for each test. Each test first sets
 * server.response and then opens a screen or view. It then checks the views that appear, the
 * request paths recorded in server.requests, the sticky broadcasts sent, and the response cached
 * through PreferenceUtils. AppHost.waitFor is used where the SDK's request finishes off the main
 * thread.
 */
package ad.labs.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ad.labs.sdk.api.ResponseParser;
import ad.labs.sdk.models.Banner;
import ad.labs.sdk.utils.PreferenceUtils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import java.net.URLEncoder;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowVideoView;

import ru.pelberia.wififilesender.AppHost;

@RunWith(RobolectricTestRunner.class)
public class AdLabTest {
    /**
     * Created before each test and closed after it, so requests and responses never carry over
     * between tests.
     */
    private AdServer server;

    @Before
    public void startServer() throws Exception {
        server = new AdServer();
    }

    @After
    public void stopServer() {
        server.close();
    }

    private static boolean sticky(Context context, String action) {
        // registerReceiver with a null receiver returns the current sticky intent for the action,
        // or null, so this checks that the broadcast was sent as sticky; the DEFAULT category lets
        // the filter match an intent that carries it.
        IntentFilter filter = new IntentFilter(action);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        return context.registerReceiver(null, filter) != null;
    }

    private ActivityController<AdLabActivity> open(String adId) {
        // The ad id travels as an intent extra, and the server puts it into the request path.
        ActivityController<AdLabActivity> controller = Robolectric.buildActivity(AdLabActivity.class,
                new Intent().putExtra(AdLabActivity.AD_ID_EXTRA, adId)).setup();
        AdView adView = (AdView) controller.get().findViewById(R.id.adView);
        // Waits until the ad view has content or the activity is closing, which covers the banners
        // shown in the ad view and the video path that starts another screen.
        AppHost.waitFor(() -> adView.getChildCount() > 0 || controller.get().isFinishing());
        return controller;
    }

    @Test
    public void aOneBannerResponseShowsTextAndImageAndSendsTheLoadedClickedAndClosedBroadcasts() throws Exception {
        // server.banner(type, confirm) builds one banner; its text is "Fast files" and its url is
        // server.url("/click").
        server.response = "{\"banners\":[" + server.banner("IMAGE_WITH_TEXT", 0) + "]}";
        AdLabActivity activity = open("777").get();
        AdView adView = (AdView) activity.findViewById(R.id.adView);
        assertEquals("Fast files", ((TextView) adView.findViewById(R.id.tvAdText)).getText().toString());
        ImageView image = (ImageView) adView.findViewById(R.id.ivAdImage);
        AppHost.waitFor(() -> image.getDrawable() != null);

        String request = server.requests.get(0);
        // The first request is /show/<ad id>/ with the targeting fields URL-encoded into the
        // query.
        assertTrue(request.startsWith("/show/777/"));
        assertTrue(request.contains("device_model=" + URLEncoder.encode(Build.MODEL, "UTF-8")));
        assertTrue(request.contains("screen_width=" + activity.getResources().getDisplayMetrics().widthPixels));
        assertTrue(PreferenceUtils.getResponse(activity).contains("Fast files"));
        assertTrue(sticky(activity, AdLabActivity.LOAD_FULLSCREEN_ACTION));

        // With confirm 0 a click opens the url at once and also sends the click broadcast.
        adView.performClick();
        assertTrue(sticky(activity, AdLabActivity.CLICK_FULLSCREEN_ACTION));
        assertEquals(server.url("/click"), shadowOf(activity).getNextStartedActivity().getDataString());

        // The last child is the close control, which hides the whole view and sends the close
        // broadcast.
        adView.getChildAt(adView.getChildCount() - 1).performClick();
        assertEquals(View.GONE, adView.getVisibility());
        assertTrue(sticky(activity, AdLabActivity.CLOSE_FULLSCREEN_ACTION));
    }

    @Test
    public void aTwoBannerResponseShowsTheListAndTheNextRequestPostsItsSecret() {
        // The second banner has confirm 1, which the click below depends on.
        server.response = "{\"secret\":\"s2\",\"banners\":[" + server.banner("IMAGE", 0) + "," + server.banner("IMAGE_WITH_TEXT", 1) + "]}";
        ActivityController<AdLabActivity> controller = open("778");
        AdView adView = (AdView) controller.get().findViewById(R.id.adView);
        LinearLayout list = (LinearLayout) adView.findViewById(R.id.llBanners);
        // Two banners are shown as a list with one row each.
        assertEquals(2, list.getChildCount());

        // The second banner asks before it opens its site
        list.getChildAt(1).performClick();
        assertNotNull(adView.findViewById(R.id.btnGoto));
        assertNull(shadowOf(controller.get()).getNextStartedActivity());

        // Resuming makes a new request, which carries the secret that ResponseParser kept from the
        // first response.
        controller.pause().resume();
        AppHost.waitFor(() -> server.requests.size() == 2);
        assertTrue(server.requests.get(1).contains("secret=s2"));
    }

    @Test
    public void anAnswerThatIsNotJsonSendsTheRequestFailedBroadcast() {
        // A body that is not JSON gives the parser nothing, so only the failure broadcast is sent.
        server.response = "<html>busy</html>";
        AdLabActivity activity = Robolectric.buildActivity(AdLabActivity.class,
                new Intent().putExtra(AdLabActivity.AD_ID_EXTRA, "781")).setup().get();
        // The request runs asynchronously, so the test waits for the failure broadcast instead of
        // checking at once.
        AppHost.waitFor(() -> sticky(activity, AdLabActivity.REQUEST_FAILED_FULLSCREEN_ACTION));
        assertFalse(sticky(activity, AdLabActivity.LOAD_FULLSCREEN_ACTION));
    }

    @Test
    public void aClickWithConfirmationShowsTheOverlayFirst() {
        server.response = "{\"banners\":[" + server.banner("IMAGE", 1) + "]}";
        AdLabActivity activity = open("779").get();
        AdView adView = (AdView) activity.findViewById(R.id.adView);
        adView.performClick();
        assertTrue(sticky(activity, AdLabActivity.CLICK_FULLSCREEN_ACTION));
        // The click broadcast is sent, but nothing opens until the overlay's button is pressed.
        assertNull(shadowOf(activity).getNextStartedActivity());

        adView.findViewById(R.id.btnGoto).performClick();
        assertEquals(server.url("/click"), shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void aVideoResponseOpensTheVideoScreenThatPlaysAndSkipsAfterItsDelay() {
        // A video banner with no image, whose skip delay is 2 seconds.
        server.response = "{\"banners\":[{\"type\":\"FULLSCREEN_VIDEO\",\"url\":\"" + server.url("/click")
                + "\",\"video\":\"" + server.url("/ad.mp4") + "\",\"delay\":2}]}";
        AdLabActivity activity = open("780").get();
        Intent started = shadowOf(activity).getNextStartedActivity();
        // A video banner starts the separate video screen instead of drawing into the ad view.
        assertEquals(AdLabVideoActivity.class.getName(), started.getComponent().getClassName());

        // The video screen is built from the intent the ad screen started, so it receives whatever
        // that intent carries.
        AdLabVideoActivity player = Robolectric.buildActivity(AdLabVideoActivity.class, started).setup().get();
        VideoView video = (VideoView) player.findViewById(R.id.vvBanner);
        ShadowVideoView shadowVideo = shadowOf(video);
        assertEquals(server.url("/ad.mp4"), shadowVideo.getVideoURIString());
        TextView skip = (TextView) player.findViewById(R.id.btnSkip);
        assertEquals(player.getString(R.string.skip) + " 2", skip.getText().toString());

        // The first click pauses playback and the second resumes it.
        player.findViewById(R.id.btnPlayPause).performClick();
        assertFalse(video.isPlaying());
        player.findViewById(R.id.btnPlayPause).performClick();
        assertTrue(video.isPlaying());
        View sound = player.findViewById(R.id.btnSound);
        sound.performClick();
        assertEquals(R.drawable.icon_sound_off, shadowOf(sound.getBackground()).getCreatedFromResId());

        // The duration is set and onPrepared is fired by hand, because the shadow VideoView does
        // not prepare by itself.
        shadowVideo.setDuration(10000);
        shadowVideo.getOnPreparedListener().onPrepared(new MediaPlayer());
        // idleFor advances the main looper's clock so posted timers run; by now the 2-second
        // countdown is over and the skip label is empty.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4500));
        assertEquals(40, ((ProgressBar) player.findViewById(R.id.sbVideoProgress)).getProgress());
        assertEquals("", skip.getText().toString());

        // Completion shows the overlay with the goto button, and skip then closes the screen.
        shadowVideo.getOnCompletionListener().onCompletion(null);
        assertNotNull(player.findViewById(R.id.btnGoto));
        skip.performClick();
        assertTrue(player.isFinishing());

        // No stored banner, or one the parser fails on: the request failed and the screen closes
        for (String stored : new String[] { "{}", "{\"banners\":[{\"type\":\"FULLSCREEN_VIDEO\",\"background\":\"\"}]}" }) {
            PreferenceUtils.saveResponse(player, stored);
            // Built without an intent, so the screen has only the response saved just above to
            // work from.
            AdLabVideoActivity empty = Robolectric.buildActivity(AdLabVideoActivity.class).create().get();
            assertTrue(empty.isFinishing());
            assertTrue(sticky(empty, AdLabActivity.REQUEST_FAILED_FULLSCREEN_ACTION));
        }
    }

    @Test
    public void anInlineBannerReloadsOnItsTimerUntilItsHostFinishes() throws Exception {
        server.response = "{\"banners\":[" + server.banner("IMAGE", 0) + "]}";
        // A plain host Activity with an AdView created in code shows the inline path, without the
        // ad screen.
        ActivityController<Activity> host = Robolectric.buildActivity(Activity.class).setup();
        AdView adView = new AdView(host.get());
        host.get().setContentView(adView);
        adView.loadAd("781");
        AppHost.waitFor(() -> adView.getChildCount() > 0);
        View first = adView.getChildAt(0);
        // Advancing 10 seconds of looper time fires the reload timer, which makes a second request
        // and replaces the first child view.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        AppHost.waitFor(() -> adView.getChildAt(0) != first);
        assertEquals(2, server.requests.size());

        host.get().finish();
        host.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // After the host is destroyed, the test advances another 10 seconds and also waits in real
        // time for any background request; the count staying at 2 shows the timer stopped.
        Thread.sleep(500);
        assertEquals(2, server.requests.size());
    }

    @Test
    public void restoreAdFromCacheShowsTheStoredResponseWithNoRequest() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        PreferenceUtils.saveResponse(host, "{\"banners\":[" + server.banner("IMAGE_WITH_TEXT", 0) + "]}");
        AdView adView = new AdView(host);
        // Reads the saved response and builds the view from it, without any network request.
        adView.restoreAdFromCache();
        assertEquals("Fast files", ((TextView) adView.findViewById(R.id.tvAdText)).getText().toString());
        assertTrue(server.requests.isEmpty());
    }

    @Test
    public void theParserGivesNoBannersForAResponseItCantReadAndKeepsTheLastSecret() {
        assertTrue(new ResponseParser("not json").getBanners().isEmpty());
        // An unknown type in the second item clears the valid first banner too.
        assertTrue(new ResponseParser("{\"banners\":[" + server.banner("IMAGE", 0) + ",{\"type\":\"POPUP\"}]}").getBanners().isEmpty());

        Banner banner = new ResponseParser("{\"secret\":\"s9\",\"banners\":[{\"type\":\"IMAGE\",\"background\":\"#FF0000\"}]}").getBanners().get(0);
        // "#FF0000" parses to Color.RED; the missing font and confirm keys keep -1 and 0.
        assertEquals(Color.RED, banner.backgroundColor);
        assertEquals(-1, banner.fontColor);
        assertEquals(0, banner.clickConfirmation);
        // "{}" has no secret, so the static value from the previous parser stays "s9".
        new ResponseParser("{}");
        assertEquals("s9", ResponseParser.getSecret());
    }
}
