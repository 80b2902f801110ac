/*
 * Shows an error alert on the UI thread when a connection arrives while external storage is not
 * mounted, in which case nothing is received.
 */
package ru.pelberia.wififilesender;

class StorageNotMountedNotifier implements Runnable {
    final FileReceiverThread receiver;

    StorageNotMountedNotifier(FileReceiverThread receiver) {
        this.receiver = receiver;
    }

    @Override
    public void run() {
        receiver.activity.showAlert(receiver.activity.getString(R.string.str_error), receiver.activity.getString(R.string.str_not_mounted), "Ok");
    }
}
