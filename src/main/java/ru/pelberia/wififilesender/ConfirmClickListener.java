package ru.pelberia.wififilesender;

import android.content.DialogInterface;

/**
 * Any button it is attached to exits the app, whichever button was pressed.
 */
class ConfirmClickListener implements DialogInterface.OnClickListener {
    final MainActivity activity;

    ConfirmClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.exitApp();
    }
}
