/*
 * Shows an error alert on the UI thread when a sender's Version header is missing or differs from
 * the activity's version.
 */
package ru.pelberia.wififilesender;

class OldVersionNotifier implements Runnable {
    final FileReceiverThread receiver;

    OldVersionNotifier(FileReceiverThread receiver) {
        this.receiver = receiver;
    }

    @Override
    public void run() {
        receiver.activity.showAlert(receiver.activity.getString(R.string.str_error), receiver.activity.getString(R.string.str_old_version), "Ok");
    }
}
