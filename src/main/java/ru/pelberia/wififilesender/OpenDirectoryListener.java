/*
 * Positive-button handler for the dialog that askToOpenReceived shows after a receive that was not
 * a single file; it asks another app to view the receive directory.
 */
package ru.pelberia.wififilesender;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

/**
 * Attempts to open directory when dialog asks for it.
 */
class OpenDirectoryListener implements DialogInterface.OnClickListener {
    final FileReceiverThread receiver;

    /**
     * <p>Constructor sets receiver instance.</p>
     *
     * @param myReceiver file receiver instance
     */
    OpenDirectoryListener(FileReceiverThread myReceiver) {
        this.receiver = myReceiver;
    }

    /**
     * <p>Opens file view for received files.</p>
     *
     * @param dialog Interface dialog object.
     * @param which  positive? negative? button (will be ignored)
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        try {
            Intent newIntent = new Intent();
            newIntent.setAction(android.content.Intent.ACTION_VIEW);
            // The folder is passed as a file URI with the "resource/folder" MIME type. If no app
            // handles it, startActivity throws and the exception is only logged.
            newIntent.setDataAndType(Uri.fromFile(new File(receiver.activity.savePath)), "resource/folder");
            receiver.activity.startActivity(newIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The event is tracked even when opening failed.
        MainActivity.trackEvent(receiver.activity, "usage", "open_received", "Open received", null);
    }
}
