/*
 * Sets the status line to a string resource followed by an optional suffix; a null suffix appends
 * nothing. It touches a view, so it has to run on the UI thread.
 */
package ru.pelberia.wififilesender;

class StatusTextUpdater implements Runnable {
    final MainActivity activity;
    private final int messageResId;
    private final String suffix;

    StatusTextUpdater(MainActivity activity, int messageResId, String suffix) {
        this.activity = activity;
        this.messageResId = messageResId;
        this.suffix = suffix;
    }

    @Override
    public void run() {
        activity.statusText.setText(activity.getString(messageResId) + (suffix != null ? suffix : ""));
    }
}
