/*
 * Builds a banner request from an AdTarget, hands it to the shared httpClient and turns the JSON
 * answer into Banner objects for a LoadBannerListener. getBanner derives the url from the display
 * key and fills params with device, screen, network, secret and optional MAC and location values.
 * It then registers a callback. On success, stored preferences are cleared, the raw JSON is saved
 * and a ResponseParser extracts the banners. On failure the listener gets an empty list with
 * ERROR.
 */
package ad.labs.sdk.api;

import ad.labs.sdk.models.AdTarget;
import ad.labs.sdk.models.Banner;
import ad.labs.sdk.utils.PreferenceUtils;

import android.content.Context;
import android.location.Location;
import android.util.Log;

import com.b.a.a.a;
import com.b.a.a.e;
import com.b.a.a.g;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Async HTTP client for request to server and get response banners JSON.
 */
public class AdLabAsyncHttpClient {
    /**
     * Static, so every getBanner call goes through this one instance.
     */
    private static a httpClient = new a();

    // server url
    private static String serverUrl = "";

    /**
     * Keys under which getBanner stores each target value in params.
     */
    static public final String POST_PARAM_SECRET = "secret";
    static public final String POST_PARAM_DEVICE_ID = "device_id";
    static public final String POST_PARAM_DEVICE_MODEL = "device_model";
    static public final String POST_PARAM_DEVICE_BRAND = "device_brand";
    static public final String POST_PARAM_DEVICE_OS_VERSION = "device_os_version";
    static public final String POST_PARAM_COUNTRY = "country";
    static public final String POST_PARAM_SCREEN_WIDTH = "screen_width";
    static public final String POST_PARAM_SCREEN_HEIGHT = "screen_height";
    static public final String POST_PARAM_WIFI_ACTIVE = "wifi_active";
    static public final String POST_PARAM_WIMAX_ACTIVE = "4g_active";
    static public final String POST_PARAM_IS_TABLET = "is_tablet";
    static public final String POST_PARAM_ODIN1 = "odin1_id";
    static public final String POST_PARAM_WIFI_MAC = "wifi_mac";
    static public final String POST_PARAM_LATITUDE = "latitude";
    static public final String POST_PARAM_LONGITUDE = "longitude";
    static public final String POST_PARAM_DEVICE_DENSITY = "device_density";
    static public final String POST_PARAM_AREA_ID = "area_id";

    /**
     * Called from either the success or the failure path of the callback that getBanner registers.
     */
    public static interface LoadBannerListener {
        void onLoadComplete(ArrayList<Banner> banners, ResponseResult result);
    }

    /**
     * Tells the listener which of the two callback paths produced the list.
     */
    public static enum ResponseResult {
        OK,
        ERROR
    }

    /**
    * Create server url, such as server protocol and host.
    * @param displayUUID The display application key display.
    */
    public static String getServerUrl(String displayUUID) {
        // displayUUID is inserted as-is as a path segment ahead of the fixed query, so it is not
        // URL-encoded here. The system property adlabs.server points the requests at another server.
        return System.getProperty("adlabs.server", "https://ads.example") + "/show/" + displayUUID + "/?div=plainJson&no_shy=1";
    }

    /**
     * target must not be null, since its getters are called directly without a check.
     */
    public static void getBanner(final Context context, String displayUUID, AdTarget target, final LoadBannerListener listener) {
        AdLabAsyncHttpClient.serverUrl = getServerUrl(displayUUID);
        Log.d("AdLab", "serverUrl=" + AdLabAsyncHttpClient.serverUrl);

        // create post request parameters
        g params = new g();

        params.a(AdLabAsyncHttpClient.POST_PARAM_DEVICE_ID, target.getDeviceId());
        params.a(AdLabAsyncHttpClient.POST_PARAM_DEVICE_MODEL, target.getDeviceModel());
        params.a(AdLabAsyncHttpClient.POST_PARAM_DEVICE_BRAND, target.getDeviceBrand());
        params.a(AdLabAsyncHttpClient.POST_PARAM_DEVICE_OS_VERSION, target.getDeviceOSVersion());
        params.a(AdLabAsyncHttpClient.POST_PARAM_COUNTRY, target.getCountry());
        // Numbers go in as decimal text; for example, a width of 1080 pixels becomes the string
        // 1080.
        params.a(AdLabAsyncHttpClient.POST_PARAM_SCREEN_WIDTH, String.valueOf(target.getScreenWidth()));
        params.a(AdLabAsyncHttpClient.POST_PARAM_SCREEN_HEIGHT, String.valueOf(target.getScreenHeight()));
        params.a(AdLabAsyncHttpClient.POST_PARAM_WIFI_ACTIVE, String.valueOf(target.getWifiActive()));
        params.a(AdLabAsyncHttpClient.POST_PARAM_WIMAX_ACTIVE, String.valueOf(target.getLTEActive()));
        // The tablet flag is sent as 1 or 0, while the wifi and LTE flags above are sent as true
        // or false.
        params.a(AdLabAsyncHttpClient.POST_PARAM_IS_TABLET, String.valueOf(target.isTablet() ? 1 : 0));
        // The secret comes from ResponseParser and may still be null, for example before any
        // answer has been parsed, so an empty string is sent in that case.
        params.a(AdLabAsyncHttpClient.POST_PARAM_SECRET, ResponseParser.getSecret() != null ? ResponseParser.getSecret() : "");

        // optional parameters
        if (target.getMACAddress() != null)
            params.a(AdLabAsyncHttpClient.POST_PARAM_WIFI_MAC, target.getMACAddress());

        params.a(AdLabAsyncHttpClient.POST_PARAM_ODIN1, target.getODIN());

        // Latitude and longitude are sent only as a pair, as decimal text taken from the same
        // Location.
        if (target.getLocation() != null) {
            Location location = target.getLocation();
            params.a(AdLabAsyncHttpClient.POST_PARAM_LATITUDE, String.valueOf(location.getLatitude()));
            params.a(AdLabAsyncHttpClient.POST_PARAM_LONGITUDE, String.valueOf(location.getLongitude()));
        }

        httpClient.a(context, AdLabAsyncHttpClient.serverUrl, params, new e() {
            @Override
            public void onSuccess(JSONObject json) {
                Log.d("AdLab", "response=" + json);

                // Clearing runs before saving so that the new response is written after the old
                // data is removed.
                PreferenceUtils.clear(context);
                PreferenceUtils.saveResponse(context, json.toString());

                ResponseParser parser = new ResponseParser(json);
                // A readable answer is OK, even with no banners; onFailure reports ERROR.
                listener.onLoadComplete(parser.getBanners(), ResponseResult.OK);
            }

            @Override
            public void onFailure(Throwable error, String content) {
                // Failure still delivers a list, never null, so the listener can iterate over it
                // without a check.
                Log.d("AdLab", "error response=" + content);
                listener.onLoadComplete(new ArrayList<Banner>(), ResponseResult.ERROR);
            }
        });
    }
}
