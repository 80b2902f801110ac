/*
 * Positive-button handler for the dialog shown after a single file is received: it opens
 * lastReceivedFile in whichever app handles its MIME type.
 */
package ru.pelberia.wififilesender;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

class OpenReceivedFileListener implements DialogInterface.OnClickListener {
    final FileReceiverThread receiver;

    /**
     * <p>Constructor sets receiver instance.</p>
     *
     * @param myReceiver file receiver instance
     */
    OpenReceivedFileListener(FileReceiverThread myReceiver) {
        this.receiver = myReceiver;
    }

    /**
     * <p>Performs activity via Intent with just received file.</p>
     *
     * @param dialog Interface dialog object.
     * @param which  positive? negative? button (will be ignored)
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        try {
            MimeTypeMap map = MimeTypeMap.getSingleton();
            Intent newIntent = new Intent(android.content.Intent.ACTION_VIEW);
            // getFileExtension returns the extension with its dot, e.g. ".pdf", so substring(1)
            // passes "pdf" to the MIME lookup. A name with no dot yields null there, and any
            // exception from this block is only logged.
            String mimeType = map.getMimeTypeFromExtension(receiver.getFileExtension(receiver.activity.lastReceivedFile.toString()).substring(1));
            newIntent.setDataAndType(Uri.fromFile(receiver.activity.lastReceivedFile), mimeType);
            // NEW_TASK starts the viewer in its own task.
            newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            receiver.activity.startActivity(newIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Tracked whether or not the viewer could be started.
        MainActivity.trackEvent(receiver.activity, "usage", "open_received", "Open received", null);
    }
}
