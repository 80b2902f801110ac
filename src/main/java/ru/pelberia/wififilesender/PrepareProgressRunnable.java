/*
 * Runs on the UI thread as FileSendThread's first step. It sets the preparing status and logs how
 * many files and folders are being sent. It then opens a horizontal progress dialog, which the
 * sender's progress runnables advance.
 */
package ru.pelberia.wififilesender;

import android.app.ProgressDialog;
import android.content.DialogInterface;

class PrepareProgressRunnable implements Runnable {
    final FileSendThread sender;

    PrepareProgressRunnable(FileSendThread sender) {
        this.sender = sender;
    }

    @Override
    public void run() {
        sender.activity.showStatus(R.string.str_preparing);
        MainActivity.trackEvent(sender.activity, "usage", "sent_files", "Files sent", Long.valueOf(MainActivity.selectedFiles.size()));
        MainActivity.trackEvent(sender.activity, "usage", "sent_folders", "Folders sent", Long.valueOf(MainActivity.selectedDirs.size()));

        sender.progressDialog = new ProgressDialog(sender.activity);
        sender.progressDialog.setMessage(sender.activity.getString(R.string.str_analyze));
        // Back presses and outside taps can't dismiss the dialog; only its Cancel button can, and
        // that also stops the scan.
        sender.progressDialog.setCancelable(false);
        sender.progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        sender.progressDialog.setIndeterminate(false);
        // One step per selected file and per selected folder, matching one FileProgressRunnable
        // per file and one FolderProgressRunnable per folder. For example, 3 files and 2 folders
        // give a max of 5.
        sender.progressDialog.setMax(MainActivity.selectedFiles.size() + MainActivity.selectedDirs.size());
        sender.progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, sender.activity.getString(R.string.str_cancel), new CancelClickListener(this));
        sender.progressDialog.show();
    }
}
