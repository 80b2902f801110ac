/*
 * Adds every file shared through an intent's clip data to the ManageFiles list, resolving each
 * item's URI to a path with MainActivity.getPathFromUri.
 */
package ru.pelberia.wififilesender;

import android.annotation.TargetApi;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

class ClipDataHandler {
    final ManageFiles files;

    ClipDataHandler(ManageFiles files) {
        this.files = files;
    }

    // Adds files from the intent's clip data; returns false when there is none
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public boolean handleClipData(Intent intent) {
        ClipData clip = intent.getClipData();
        // Returns true whenever clip data is present, even if no item yielded a file. Items
        // without a URI, or whose path resolves to empty, are skipped silently.
        if (clip != null) {
            for (int i = 0; i < clip.getItemCount(); i++) {
                ClipData.Item item = clip.getItemAt(i);
                Uri uri = item.getUri();
                if (uri != null) {
                    String fileName = MainActivity.getPathFromUri(files, uri);
                    if (!TextUtils.isEmpty(fileName)) {
                        files.addFile(fileName);
                    }
                }
            }
            return true;
        }
        return false;
    }
}
