package ru.pelberia.wififilesender;

/**
 * Posts updateIpDisplay to the UI thread from the polling timer.
 */
class UpdateUiRunnable implements Runnable {
    final WifiStateCheckTask task;

    UpdateUiRunnable(WifiStateCheckTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.activity.updateIpDisplay();
    }
}
