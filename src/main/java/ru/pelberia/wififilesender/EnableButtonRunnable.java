/*
 * Runs on the UI thread once NotifyCheckTask sees a recipient address filled in. It enables the
 * activity's refresh button again.
 */
package ru.pelberia.wififilesender;

class EnableButtonRunnable implements Runnable {
    final NotifyCheckTask task;

    EnableButtonRunnable(NotifyCheckTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.setupThread.activity.refreshButton.setEnabled(true);
    }
}
