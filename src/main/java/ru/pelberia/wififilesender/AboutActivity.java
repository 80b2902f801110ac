/*
 * Shows the app name followed by its version name in a single TextView built in code.
 */
package ru.pelberia.wififilesender;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

/**
 * Shows the app's name and version.
 */
public class AboutActivity extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        String about = getString(R.string.app_name);
        try {
            // The version is added only when the package info is found; otherwise the screen shows
            // the name alone.
            about += " " + getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        text.setText(about);
        setContentView(text);
    }
}
