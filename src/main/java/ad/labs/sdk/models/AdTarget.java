/*
 * Reads the device's targeting fields from the system each time a getter is called; nothing is
 * cached. The fields are the Android id, build and locale fields, screen size, network state, the
 * Wi-Fi MAC address and the last network location. getODIN is built on getDeviceId. Getters that
 * depend on a system service or setting return null when it gives nothing, rather than throwing.
 */
package ad.labs.sdk.models;

import android.content.Context;
import android.content.res.Configuration;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;

import java.security.MessageDigest;
import java.util.Locale;

/**
 * The device's targeting fields, read from the device when asked.
 */
public class AdTarget {
    /**
     * The Context is the source of the content resolver, the resources and the system services;
     * the Wi-Fi lookup goes through its application context.
     */
    private final Context context;

    public AdTarget(Context context, String adId) {
        this.context = context;
    }

    public String getDeviceId() {
        // ANDROID_ID from Settings.Secure; it can be null, and getODIN checks for that.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public String getDeviceModel() {
        return Build.MODEL;
    }

    public String getDeviceBrand() {
        return Build.BRAND;
    }

    public String getDeviceOSVersion() {
        return Build.VERSION.RELEASE;
    }

    public String getCountry() {
        // Taken from the default Locale, not from the network or SIM; it can be an empty string.
        return Locale.getDefault().getCountry();
    }

    public int getScreenWidth() {
        // Pixel sizes come from the current display metrics, so width and height follow the
        // current configuration.
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public int getScreenHeight() {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public boolean getWifiActive() {
        // isConnected is true only when the system knows a network of that type and reports it
        // connected.
        return isConnected(ConnectivityManager.TYPE_WIFI);
    }

    public boolean getLTEActive() {
        return isConnected(ConnectivityManager.TYPE_WIMAX);
    }

    public boolean isTablet() {
        // Keeps only the screen-size bits of screenLayout; LARGE and the larger XLARGE value both
        // count as a tablet.
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public String getMACAddress() {
        // Each step checks for null, so a missing manager or connection info gives null rather
        // than an exception.
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifiManager == null ? null : wifiManager.getConnectionInfo();
        return info == null ? null : info.getMacAddress();
    }

    /**
     * ODIN-1: the SHA-1 of the Android id in lower-case hex, or null without an id.
     */
    public String getODIN() {
        String deviceId = getDeviceId();
        if (deviceId == null) {
            return null;
        }
        try {
            StringBuilder hex = new StringBuilder();
            // SHA-1 over the id's UTF-8 bytes; %02x writes each byte as two hex digits, negative
            // ones included (-1 becomes "ff"), so the 20-byte digest gives 40 characters.
            for (byte b : MessageDigest.getInstance("SHA-1").digest(deviceId.getBytes("UTF-8"))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The last known network location, or null when there is none or it may not be read.
     */
    public Location getLocation() {
        try {
            LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            // Only the network provider is asked, so GPS fixes are not used; a missing location
            // permission is caught below as a SecurityException.
            return locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        } catch (SecurityException e) {
            return null;
        }
    }

    private boolean isConnected(int type) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getNetworkInfo(type);
        return info != null && info.isConnected();
    }
}
