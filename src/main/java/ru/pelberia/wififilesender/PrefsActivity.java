/*
 * Builds the settings screen from R.xml.prefs; the framework stores its values in the default
 * shared preferences.
 */
package ru.pelberia.wififilesender;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * The settings screen.
 */
public class PrefsActivity extends PreferenceActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.prefs);
    }
}
