/*
 * Turns the ad server's JSON into a list of Banner objects and keeps the response's secret in a
 * static field that every instance shares. Both constructors lead to read, and the String
 * constructor parses the text first. If any banner fails to parse, read clears the whole list, so
 * callers get either every banner or none. The secret is set before the banners are read, so a
 * failure later in the same response still keeps it.
 */
package ad.labs.sdk.api;

import ad.labs.sdk.models.Banner;

import android.graphics.Color;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the ad server's plain-JSON response:
 * <pre>
 * {"secret": "s1",                       kept and posted with the next request
 *  "banners": [{"type": "IMAGE_WITH_TEXT", a BannerType name
 *               "url": "http://…",       opened on a click
 *               "image": "http://…",     the banner's image
 *               "text": "…",             the text beside the image
 *               "video": "http://…",     FULLSCREEN_VIDEO only
 *               "delay": 5,              seconds before a video can be skipped
 *               "confirm": 1,            1 shows the confirmation overlay before the url opens
 *               "background": "#000000", "font": "#FFFFFF"}]}
 * </pre>
 * A response it can't read gives no banners.
 */
public class ResponseParser {
    /**
     * read matches these names through valueOf against the "type" string, exactly and with the
     * same case; any other name throws IllegalArgumentException, and read turns that into an empty
     * list.
     */
    public enum BannerType {
        IMAGE,
        IMAGE_WITH_TEXT,
        FULLSCREEN_IMAGE,
        FULLSCREEN_VIDEO,
        FULLSCREEN_LIST
    }

    /**
     * The secret of the last response that held one.
     */
    private static String secret;
    /**
     * Only read fills this list, and it stays empty whenever parsing fails.
     */
    private final ArrayList<Banner> banners = new ArrayList<Banner>();

    public ResponseParser(String response) {
        try {
            read(new JSONObject(response));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public ResponseParser(JSONObject json) {
        read(json);
    }

    private void read(JSONObject json) {
        try {
            // The secret is overwritten only when the key is present, so a response without one
            // keeps the value from an earlier response.
            if (json.has("secret")) {
                secret = json.getString("secret");
            }
            // optJSONArray gives null when the key is missing or is not an array; the loop checks
            // for null, so such a response gives no banners.
            JSONArray items = json.optJSONArray("banners");
            for (int i = 0; items != null && i < items.length(); i++) {
                JSONObject item = items.getJSONObject(i);
                Banner banner = new Banner();
                banner.bannerType = BannerType.valueOf(item.getString("type"));
                // The null fallback makes a missing key give null rather than an empty string.
                banner.url = item.optString("url", null);
                banner.bitmapUrl = item.optString("image", null);
                banner.article = item.optString("text", null);
                banner.videoUrl = item.optString("video", null);
                // optInt gives 0 for a missing key, which means no skip delay and no confirmation.
                banner.delay = item.optInt("delay");
                banner.clickConfirmation = item.optInt("confirm");
                // Colours are parsed only when present, so Banner's defaults (0 and -1) mark a
                // missing colour; parseColor throws IllegalArgumentException on a name it doesn't
                // know.
                if (item.has("background")) {
                    banner.backgroundColor = Color.parseColor(item.getString("background"));
                }
                if (item.has("font")) {
                    banner.fontColor = Color.parseColor(item.getString("font"));
                }
                banners.add(banner);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Banners added before the bad item are dropped as well: IMAGE followed by an unknown
            // "POPUP" gives an empty list.
            banners.clear();
        } catch (IllegalArgumentException e) {
            // An unknown type or colour.
            e.printStackTrace();
            banners.clear();
        }
    }

    /**
     * Returns the parser's own list, not a copy, so a caller's changes show up here.
     */
    public ArrayList<Banner> getBanners() {
        return banners;
    }

    /**
     * Static, so this is whatever the most recent parser with a secret stored, across all
     * instances; it is null until one has stored it.
     */
    public static String getSecret() {
        return secret;
    }
}
