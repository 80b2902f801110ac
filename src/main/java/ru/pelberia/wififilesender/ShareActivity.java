/*
 * Offers the app's own installed package file to the system share chooser and then closes, since
 * the chooser runs as a separate activity.
 */
package ru.pelberia.wififilesender;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;

/**
 * Hands the app's own installation package to the system share chooser, then closes.
 */
public class ShareActivity extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("application/vnd.android.package-archive");
        // sourceDir is the path of the installed package file, passed as a file Uri.
        share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(getApplicationInfo().sourceDir)));
        startActivity(Intent.createChooser(share, getString(R.string.menu_share)));
        finish();
    }
}
