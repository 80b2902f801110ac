package ad.labs.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Everything lives in the "last_response" file under one key, so each save replaces the previous
 * response.
 */
public class PreferenceUtils {
    /**
     * Clears preferences with last ad response.
     * @param context Context to access preferences.
     */
    public static void clear(Context context) {
        // Removes every key in that file. commit() writes synchronously, and its result is
        // ignored.
        getPrefs(context).edit().clear().commit();
    }

    /**
     * Save server response to preferences.
     * @param context Context to access preferences.
     * @param response Server response to save.
     */
    public static void saveResponse(Context context, String response) {
        SharedPreferences.Editor ed = getPrefs(context).edit();
        ed.putString("response_pref", response);
        ed.commit();
    }

    /**
     * Returns saved server response.
     * If none, empty JSON will be returned.
     * @param context Context to access preferences.
     * @return Saved server response or empty JSON object.
     */
    public static String getResponse(Context context) {
        // Falls back to "{}" so callers can parse the result as JSON without a null check.
        return getPrefs(context).getString("response_pref",
                "{}");
    }

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences("last_response", Context.MODE_PRIVATE);
    }
}
